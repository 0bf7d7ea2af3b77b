package co.uk.brinoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import site.SiteStub;

/** Runs each test against a fresh site stand-in, with the app's site setting pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTestCase {

    protected SiteStub site;
    protected AppController app;

    @Before
    public void startSite() throws Exception {
        // as if the user had allowed HomeActivity's storage permissions before
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // vsync only as the clock is moved: HomeActivity's logo flips on until its page loads
        ShadowChoreographer.setPaused(true);
        site = new SiteStub(0);
        app = AppController.getInstance();
        app.siteurl = "http://localhost:" + site.port() + "/";
        app.baseURL = app.siteurl + "app/";
    }

    @After
    public void stopSite() {
        site.stop();
    }

    /** The "main" prefs as AccountActivity leaves them after signing in as the stand-in's user. */
    protected void signIn() {
        app.getSharedPreferences("main", 0).edit().putString("userid", "1").putString("realname", "Jo Smith")
                .putString("userlogin", "jsmith").putString("email", "jo.smith@example.org")
                .putString("token", "tok-1a2b3c").putString("password", "secret").commit();
    }

    /**
     * Moves the clock on by ms in frame-sized steps, so that frames run, and with them the posts
     * that a pending layout holds back.
     */
    protected static void settle(int ms) {
        for (int t = 0; t < ms; t += 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Runs the main looper until done holds: site replies arrive there from Volley's thread. */
    protected static void await(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            settle(20);
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    protected static String snackbar(Activity activity) {
        settle(20);
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Starts the activity that from started last, checking that it is of the given class. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T started = Robolectric.buildActivity(screen, intent).setup().get();
        settle(20);
        return started;
    }

    protected static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
