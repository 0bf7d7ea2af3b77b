/*
 * Shows the signed-in user's stored name, login and email, rotates an advert every 10 seconds, and
 * logs the user out on request. Logging out removes the user keys from the "main" preferences,
 * clears the app controller's lookups and sends HomeActivity to the site's log-off page.
 */
package co.uk.brinoto;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ProfileActivity extends BaseActivity {

    Activity thisActivity = this;

    SharedPreferences prefs;

    Handler m_Handler = new Handler();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_profile;
    }

    @Override
    protected int getNavigationMenuItemId() {
        return R.id.account;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The same file that LogOut clears.
        prefs = getSharedPreferences("main", MODE_PRIVATE);

        TextView txt2 = findViewById(R.id.txt2);
        // Missing keys show as blank text rather than failing.
        txt2.setText(prefs.getString("realname", ""));
        TextView txt4 = findViewById(R.id.txt4);
        txt4.setText(prefs.getString("userlogin", ""));
        TextView txt6 = findViewById(R.id.txt6);
        txt6.setText(prefs.getString("email", ""));

        adRotate();

        Button btnLogout = findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LogOut();
            }
        });

    }

    private void adRotate() {

        // Runs once immediately and then reposts itself every 10 seconds until onDestroy removes
        // it.
        Runnable ads = new Runnable(){
            public void run() {

                Log.d("MOTH", "ad profile");

                ImageView ad = findViewById(R.id.advert);
                ad.setImageBitmap(AppController.getInstance().serveBitmapAd());

                m_Handler.postDelayed(this, 10000);

                ad = findViewById(R.id.advert);
                ad.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppController.getInstance().adlink()));
                        startActivity(intent);
                    }
                });

            }
        };
        ads.run();

    }


    // clear stored user details and open the site's log off page
    private void LogOut() {

        SharedPreferences.Editor e = prefs.edit();
        e.remove("userid");
        e.remove("realname");
        e.remove("userlogin");
        e.remove("email");
        e.remove("token");
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next screen already sees the keys gone.
        e.apply();

        AppController.getInstance().clearLookups();

        Intent i = new Intent(thisActivity, HomeActivity.class);
        // HomeActivity receives the log-off page under the same "url" extra that the other screens
        // use.
        i.putExtra("url", AppController.getInstance().siteurl + "app/wp_logoff.php");
        startActivity(i);
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Callbacks are removed before the handler is dropped, so no advert cycle outlives the
        // activity.
        m_Handler.removeCallbacksAndMessages(null);
        m_Handler = null;
    }

}
