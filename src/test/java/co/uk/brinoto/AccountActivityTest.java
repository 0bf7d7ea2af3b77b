/*
 * Robolectric tests that fill in and submit the sign-in form against the test site. The first
 * checks what lands in the "main" preferences and the lookups after a good sign-in. The second
 * checks that a refused password and an unreachable site each show a message and store nothing.
 */
package co.uk.brinoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountActivityTest extends SiteTestCase {

    /**
     * Each call builds a fresh AccountActivity with the same username and the given password, then
     * taps sign in.
     */
    private AccountActivity signIn(String password) {
        AccountActivity screen = Robolectric.setupActivity(AccountActivity.class);
        ((EditText) screen.findViewById(R.id.username)).setText("jsmith");
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(R.id.btnSignIn).performClick();
        return screen;
    }

    @Test
    public void signingInStoresTheUserAndLoadsTheLookups() {
        AccountActivity screen = signIn("secret");
        // The wait covers both requests, because the lookups come from a second call made after
        // the login reply; the screen finishing alone does not mean they have arrived.
        await(() -> screen.isFinishing() && app.cat_names.size() == 3);

        SharedPreferences prefs = app.getSharedPreferences("main", 0);
        assertEquals("1", prefs.getString("userid", ""));
        assertEquals("Jo Smith", prefs.getString("realname", ""));
        assertEquals("jsmith", prefs.getString("userlogin", ""));
        assertEquals("jo.smith@example.org", prefs.getString("email", ""));
        assertEquals("tok-1a2b3c", prefs.getString("token", ""));
        assertEquals("secret", prefs.getString("password", ""));
        assertEquals(4, app.event_types.size());
        assertEquals(3, app.leave_types.size());
        // The lookup lists run in parallel, so the index of term id "7" finds its parents.
        assertEquals("0,3", app.cat_parents.get(app.cat_termid.indexOf("7")));
        next(screen, HomeActivity.class);
    }

    @Test
    public void wrongPasswordOrAnUnreachableSiteShowsWhyAndStoresNothing() {
        AccountActivity screen = signIn("guess");
        await(() -> "Incorrect username or password".equals(snackbar(screen)));
        // The preferences stay empty because the editor is only created on a successful reply.
        assertTrue(app.getSharedPreferences("main", 0).getAll().isEmpty());

        // With the site stopped, Volley cannot connect, and its error's text, containing
        // NoConnectionError, is what showMessage receives.
        site.stop();
        AccountActivity offline = signIn("secret");
        // String.valueOf guards against a null text before any snackbar shows.
        await(() -> String.valueOf(snackbar(offline)).contains("NoConnectionError"));
        assertTrue(app.getSharedPreferences("main", 0).getAll().isEmpty());
    }
}
