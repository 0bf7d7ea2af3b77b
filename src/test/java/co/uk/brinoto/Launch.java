package co.uk.brinoto;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: runs the app on its host here, Robolectric, with the site stand-in running and the
 * app's site setting pointed at it (see SiteTestCase). Starts the manifest's launcher activity as
 * the host does and prints it and the texts on its screen. Not one of the tests:
 * mvn -q test -Dtest=Launch
 */
public class Launch extends SiteTestCase {

    @Test
    public void start() throws Exception {
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup().get();
        settle(1000);
        System.out.println("Site stand-in: " + app.siteurl);
        System.out.println("Started: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
