/*
 * Drives the bottom bar of BaseActivity screens. Each tap goes through onNavigationItemSelected,
 * settle runs its 100 ms delayed post, and the test reads which activity was started. The tests
 * cover each destination, tapping the current screen's own item, the account item choosing by
 * sign-in state, and the new-event item clearing the "event" prefs.
 */
package co.uk.brinoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NavigationTest extends SiteTestCase {

    /** Taps the bar item on a fresh screen of the given class and returns what it started. */
    private Intent tap(Class<? extends Activity> on, int item) {
        Activity screen = Robolectric.setupActivity(on);
        BottomNavigationView bar = screen.findViewById(R.id.bottom_navigation);
        bar.setSelectedItemId(item);
        // The 200 ms covers the 100 ms postDelayed in BaseActivity, so the switch has run before
        // the started intent is read.
        settle(200);
        Intent started = shadowOf(screen).getNextStartedActivity();
        // BaseActivity finishes the screen exactly when it starts another, so a started intent and
        // isFinishing must agree. Tapping the screen's own item gives null and no finish.
        assertEquals(started != null, screen.isFinishing());
        return started;
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void eachItemOpensItsScreen() {
        assertEquals(PodcastsActivity.class.getName(), screen(tap(ProfileActivity.class, R.id.podcasts)));
        assertEquals(DiaryActivity.class.getName(), screen(tap(PodcastsActivity.class, R.id.diary)));
        assertEquals(HomeActivity.class.getName(), screen(tap(PodcastsActivity.class, R.id.home)));
        // This is PodcastsActivity's own item, so the delayed handler returns early and nothing is
        // started.
        assertNull(tap(PodcastsActivity.class, R.id.podcasts));
    }

    @Test
    public void accountOpensSignInOrProfileBySignedInState() {
        // With no userid in the "main" prefs the account item leads to sign-in. After signIn puts
        // userid "1", the same tap gives ProfileActivity.
        assertEquals(AccountActivity.class.getName(), screen(tap(HomeActivity.class, R.id.account)));
        signIn();
        assertEquals(ProfileActivity.class.getName(), screen(tap(HomeActivity.class, R.id.account)));
    }

    @Test
    public void newCpdFromTheBarStartsAnEmptyEvent() {
        // commit writes the old event before the tap. The check after the tap shows that the whole
        // "event" file was emptied.
        app.getSharedPreferences("event", 0).edit().putInt("ID", 21).putString("post_title", "Old").commit();
        assertEquals(NewCPDActivity.class.getName(), screen(tap(HomeActivity.class, R.id.newcpd)));
        assertTrue(app.getSharedPreferences("event", 0).getAll().isEmpty());
    }
}
