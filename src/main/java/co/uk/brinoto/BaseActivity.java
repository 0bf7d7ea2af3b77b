package co.uk.brinoto;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

/**
 * A screen with the bottom navigation bar. Each subclass names its layout and its own bar item.
 */
public abstract class BaseActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    protected BottomNavigationView navigationView;

    private Handler adHandler = new Handler();

    protected abstract int getContentViewId();

    protected abstract int getNavigationMenuItemId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());

        navigationView = findViewById(R.id.bottom_navigation);
        navigationView.setOnNavigationItemSelectedListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        navigationView.getMenu().findItem(getNavigationMenuItemId()).setChecked(true);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // As in NewCPDActivity: the item shows as selected at once, the screen switches 100 ms
        // later, and this screen finishes unless its own item was chosen.
        navigationView.postDelayed(() -> {

            int actionId = item.getItemId();
            if (actionId == getNavigationMenuItemId()) return;

            Class<?> screen = HomeActivity.class;
            if (actionId == R.id.podcasts) {
                screen = PodcastsActivity.class;
            } else if (actionId == R.id.diary) {
                screen = DiaryActivity.class;
            } else if (actionId == R.id.newcpd) {
                // a new event starts empty; ViewEvent's edit keeps the event it shows
                getSharedPreferences("event", MODE_PRIVATE).edit().clear().apply();
                screen = NewCPDActivity.class;
            } else if (actionId == R.id.account) {
                boolean signedOut = getSharedPreferences("main", MODE_PRIVATE).getString("userid", "").equalsIgnoreCase("");
                screen = signedOut ? AccountActivity.class : ProfileActivity.class;
            }
            startActivity(new Intent(this, screen));
            finish();
        }, 100);

        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    /**
     * The advert rotation of the other screens, for the screens that have none of their own: an
     * advert at once, then every 10 s until onDestroy.
     */
    protected void rotateAdverts() {
        ImageView ad = findViewById(R.id.advert);
        ad.setImageBitmap(AppController.getInstance().serveBitmapAd());
        ad.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppController.getInstance().adlink()))));
        adHandler.postDelayed(this::rotateAdverts, 10000);
    }

    // shows msg in a snackbar above the bar, as the other screens show the site's messages
    protected void showMessage(String msg) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.parentview), msg, Snackbar.LENGTH_LONG).setAction("Action", null);
        snackbar.setAnchorView(R.id.linearLayout);
        snackbar.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adHandler.removeCallbacksAndMessages(null);
    }
}
