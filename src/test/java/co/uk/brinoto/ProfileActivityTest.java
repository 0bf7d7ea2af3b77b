/*
 * Shows that ProfileActivity fills its name, login and email fields from the "main" prefs that
 * signIn wrote. It also checks that logout removes the user's keys, empties AppController's five
 * lookup lists and sends HomeActivity to the site's logoff page.
 */
package co.uk.brinoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileActivityTest extends SiteTestCase {

    @Test
    public void showsTheUserAndLogoutClearsKeysAndLookups() {
        signIn();
        app.getLookups();
        // The lookups are loaded first, so any empty list after logout must come from the logout
        // and not from a list that was never filled.
        await(() -> app.event_types.size() > 0);

        ProfileActivity screen = Robolectric.setupActivity(ProfileActivity.class);
        assertEquals("Jo Smith", ((TextView) screen.findViewById(R.id.txt2)).getText().toString());
        assertEquals("jsmith", ((TextView) screen.findViewById(R.id.txt4)).getText().toString());
        assertEquals("jo.smith@example.org", ((TextView) screen.findViewById(R.id.txt6)).getText().toString());

        screen.findViewById(R.id.btnLogout).performClick();
        SharedPreferences prefs = app.getSharedPreferences("main", 0);
        for (String key : new String[]{"userid", "realname", "userlogin", "email", "token"}) {
            assertFalse(key, prefs.contains(key));
        }
        assertTrue(app.event_types.isEmpty() && app.leave_types.isEmpty() && app.cat_names.isEmpty()
                && app.cat_termid.isEmpty() && app.cat_parents.isEmpty());
        // The logout intent must name HomeActivity, and once started, its dest is baseURL plus
        // wp_logoff.php.
        HomeActivity home = next(screen, HomeActivity.class);
        assertEquals(app.siteurl + "app/wp_logoff.php", home.dest);
    }
}
