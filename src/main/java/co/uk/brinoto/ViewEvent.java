/*
 * Shows one diary event, one field per row, from fields saved in the "event" preferences. onCreate
 * copies those fields into a list in a fixed order, which the adapter uses to pick each row's
 * layout and formatting, then starts the advert loop. Tapping the header row opens NewCPDActivity
 * for editing, unless the event's url field marks it as a course.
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
import android.widget.ImageView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ViewEvent extends BaseActivity implements
        ViewEventRecyclerAdapter.ItemClickListener {

    public static final String KEY_APPKEY = "token";
    ViewEventRecyclerAdapter adapter;
    RecyclerView recyclerView;
    Activity thisActivity = this;
    SharedPreferences prefs, e_prefs;
    List<String> details = new ArrayList<>();
    Handler m_Handler = new Handler();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_viewevent;
    }

    @Override
    protected int getNavigationMenuItemId() {
        return R.id.diary;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("main", MODE_PRIVATE);
        e_prefs = getSharedPreferences("event", MODE_PRIVATE);

        // detail array - top level order so we know which layout to load for each row
        details.add("");
        // Index order matters: 0 header, 1 title, 2 date, 3 url, 4 categories, 5 duration, 6 leave
        // type, 7 reflections, 8 outcomes, 9 attachments. The adapter switches on these positions.
        details.add(e_prefs.getString("post_title", ""));
        details.add(e_prefs.getString("post_date", ""));
        details.add(e_prefs.getString("url", ""));
        details.add(e_prefs.getString("categories", ""));
        details.add(e_prefs.getString("duration", ""));
        details.add(e_prefs.getString("leave_type", ""));
        details.add(e_prefs.getString("reflections", ""));
        details.add(e_prefs.getString("outcomes", ""));
        details.add(e_prefs.getString("attachments", ""));

        adapter = new ViewEventRecyclerAdapter(thisActivity, details);
        // Row taps come back through onItemClick with the adapter position.
        adapter.setClickListener(ViewEvent.this);
        recyclerView = findViewById(R.id.event);
        recyclerView.addItemDecoration(new DividerItemDecoration(thisActivity, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);


        adRotate();

    }

    private void adRotate() {

        // Runs once immediately and then reposts itself every 10 seconds on m_Handler until
        // onDestroy removes it.
        Runnable ads = new Runnable(){
            public void run() {

                Log.d("MOTH", "ad view event");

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

    @Override
    public void onItemClick(View view, int position) {

        // click to edit only available on position 0 = heading row - but only for manually entered CPD events
        if (position == 0 && !e_prefs.getString("url","").equalsIgnoreCase("LearnDash Course")) {
            // The editor is started with no extras, and this screen is closed rather than left in
            // the back stack.
            Intent i = new Intent(ViewEvent.this, NewCPDActivity.class);
            startActivity(i);
            finish();
        }
    }


    // closes this screen
    public void KillMe() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending advert callbacks are removed before the handler is dropped.
        m_Handler.removeCallbacksAndMessages(null);
        m_Handler = null;
    }

}
