/*
 * Runs a ten-page swipe form for creating or editing a CPD event and posts it to the server. Each
 * ViewPager2 page is a fragment chosen by position in ScreenSlidePagerAdapter. The activity keeps
 * no form data in fields: when the button on the last page is pressed it reads the draft from the
 * "event" preferences, checks four required values and sends everything through saveEvent on the
 * shared Volley queue. Without a stored token the pager gets zero pages and input is disabled. A
 * bottom navigation bar switches to other screens, and a self-reposting runnable changes the
 * advert image every ten seconds until onDestroy.
 */
package co.uk.brinoto;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own bottom bar listener, so taps on the bar arrive in
 * onNavigationItemSelected.
 */
public class NewCPDActivity extends FragmentActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * The form pager; its current item decides what the shared Next/Save button does and what Back
     * does.
     */
    private ViewPager2 viewPager;

    /**
     * Names of the POST parameters that getParams sends to save_event.php; note that KEY_GMC
     * carries the stored categories value.
     */
    public static final String KEY_APPKEY = "token";
    public static final String KEY_ID = "ID";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TYPE = "type";
    public static final String KEY_GMC = "gmc";
    public static final String KEY_URL = "url";
    public static final String KEY_LEAVETYPE = "leavetype";
    public static final String KEY_DATEFROM = "datefrom";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_OUTCOMES = "outcomes";
    public static final String KEY_REFLECTIONS = "reflections";
    public static final String KEY_ATTACHMENTS = "attachments";


    private ProgressDialog pDialog;

    /**
     * prefs is the "main" store holding the sign-in token and user id; e_prefs is the "event"
     * store holding the draft, which the type and leave-type adapters also read to mark the chosen
     * row.
     */
    SharedPreferences prefs;
    SharedPreferences e_prefs;

    /**
     * Page count the adapter reports: ten normally, set to zero in onCreate before the adapter is
     * attached when no token is stored.
     */
    private int numpages = 10;

    /**
     * Runs the advert loop started in adRotate; onDestroy clears its queue so the loop stops with
     * the activity.
     */
    Handler m_Handler = new Handler();

    protected BottomNavigationView navigationView;

    private FragmentStateAdapter pagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_newcpd);

        prefs = getSharedPreferences("main", MODE_PRIVATE);
        e_prefs = getSharedPreferences("event", MODE_PRIVATE);


        navigationView = findViewById(R.id.bottom_navigation);
        navigationView.setOnNavigationItemSelectedListener(this);

        adRotate();

        viewPager =  findViewById(R.id.pager);

        TabLayout tabLayout =  findViewById(R.id.tab_layout);

        // An empty stored token means the user is not signed in; this branch must run before the
        // adapter is created because getItemCount returns numpages.
        if (prefs.getString("token", "").equalsIgnoreCase("")) {

            Snackbar snackbar = Snackbar.make(findViewById(R.id.parentview), getString(R.string.msg_signin_add_event), Snackbar.LENGTH_LONG)
                    .setAction("OK ", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The snackbar action sends the user to sign in and closes this form,
                            // so the empty form is not left behind.
                            startActivity(new Intent(getApplicationContext(), AccountActivity.class));
                            finish();
                        }
                    });
            snackbar.setAnchorView(R.id.linearLayout);
            snackbar.show();

            viewPager.setUserInputEnabled(false);

            final Button nextbutton = findViewById(R.id.btnNextSave);
            nextbutton.setVisibility(View.INVISIBLE);

            tabLayout.setEnabled(false);
            numpages = 0;
        }

        // The adapter reads numpages on each count query, so its value set above takes effect
        // here.
        pagerAdapter = new NewCPDActivity.ScreenSlidePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Position 9 is the attachments page, the last one, so the shared button reads
                // Save there and Next on every other page.
                if (position == 9) {
                    NewCPDActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Button myButton = findViewById(R.id.btnNextSave);
                            myButton.setText(getResources().getString(R.string.btn_save));
                        }
                    });
                } else {
                    NewCPDActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Button myButton = findViewById(R.id.btnNextSave);
                            myButton.setText(getResources().getString(R.string.btn_next));
                        }
                    });
                }
            }
        });

        // Creates one tab per page; the strategy leaves every tab without text, so the tabs act
        // only as page markers.
        new TabLayoutMediator(tabLayout, viewPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
            @Override public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) { }
        }).attach();

        final Button nextSave = findViewById(R.id.btnNextSave);
        nextSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // On the last page the button saves; on any other page it only moves forward one
                // page.
                if (viewPager.getCurrentItem() == 9) {

                    // Required values are checked in this order and only the first missing one is
                    // reported. The number passed to invalid is the page holding that value, e.g.
                    // missing categories jump to page 4, FragmentCategories.
                    if (e_prefs.getString("post_title", "").equalsIgnoreCase("")) {
                        invalid("Event title must be entered", 0);
                    }
                    else if (e_prefs.getString("post_type", "").equalsIgnoreCase("")) {
                        invalid("Event type must be selected",1);
                    }
                    else if (e_prefs.getString("categories", "").equalsIgnoreCase("")) {
                        invalid("One or more categories must be selected",4);
                    }
                    else if (e_prefs.getString("leave_type","").equalsIgnoreCase("")) {
                        invalid("Leave type must be selected",6);
                    }
                    else {

                        // The stored attachments value is a JSON array of objects whose
                        // attachmentID values are joined with commas, e.g.
                        // [{"attachmentID":"12"},{"attachmentID":"15"}] gives "12,15"; an empty
                        // stored value leaves the array empty and the result "".
                        JSONArray attachments = new JSONArray();
                        String attachmentIDs = "";

                        try {
                            if (!e_prefs.getString("attachments","").equalsIgnoreCase(""))
                                attachments = new JSONArray(e_prefs.getString("attachments", ""));
                            if (attachments.length() > 0) {
                                for (int i = 0; i < attachments.length(); i++) {
                                    JSONObject attachment = (JSONObject) attachments.get(i);
                                    if (!attachmentIDs.equalsIgnoreCase("")) attachmentIDs = attachmentIDs + ",";
                                    attachmentIDs = attachmentIDs + attachment.getString("attachmentID");
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure is only logged. saveEvent still runs with the IDs
                            // joined before the failure, which is "" if the array itself could not
                            // be parsed.
                            e.printStackTrace();
                        }
                        saveEvent(attachmentIDs);
                    }
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });
    }


    /**
     * Shows the validation message above the bottom area and moves the pager to page frag, so the
     * user lands on the page that needs the missing value.
     */
    private void invalid(String msg, int frag) {
        Snackbar snackbar =  Snackbar.make(findViewById(R.id.parentview), msg, Snackbar.LENGTH_LONG)
                .setAction("Action", null);
        snackbar.setAnchorView(R.id.linearLayout);
        snackbar.show();

        viewPager.setCurrentItem(frag);
    }



    /**
     * Maps each pager position to a new form fragment; these positions are the page numbers used
     * by the required-value checks and by the Save label on page 9.
     */
    private class ScreenSlidePagerAdapter extends FragmentStateAdapter {
        public ScreenSlidePagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        @Override
        public Fragment createFragment(int position) {

            switch(position) {
                case 0:
                    return new FragmentTitle();
                case 1:
                    return new FragmentType();
                case 2:
                    return new FragmentDate();
                case 3:
                    return new FragmentURL();
                case 4:
                    return new FragmentCategories();
                case 5:
                    return new FragmentDuration();
                case 6:
                    return new FragmentLeaveType();
                case 7:
                    return new FragmentReflections();
                case 8:
                    return new FragmentOutcomes();
                case 9:
                    return new FragmentAttachments();
            }

            // Fallback for any position outside 0 to 9.
            return new FragmentTitle();
        }

        @Override
        public int getItemCount() {
            // Returns numpages, so a user without a token sees an empty pager.
            return numpages;
        }
    }

    @Override
    public void onBackPressed() {

        // Back steps one page at a time and leaves the activity only from the first page.
        if(viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }

    }


    /**
     * Starts the advert loop. The anonymous runnable is run once right away, then reposts itself
     * on m_Handler so a new bitmap from AppController is shown every 10000 ms. The click handler
     * is set again on each run and opens the current ad link from AppController in a browser.
     */
    private void adRotate() {

        new Runnable() {
            @Override
            public void run() {
                Log.d("MOTH","ad newcpd");
                ((ImageView)findViewById(R.id.advert)).setImageBitmap(AppController.getInstance().serveBitmapAd());

                m_Handler.postDelayed(this, 10000);

                ((ImageView)findViewById(R.id.advert)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppController.getInstance().adlink()));
                        startActivity(browserIntent);
                    }
                });
            }
        }.run();


    }


    /**
     * Marks the item with the given id as checked in the bottom bar.
     */
    void selectBottomNavigationBarItem(int itemId) {
        MenuItem item = navigationView.getMenu().findItem(itemId);
        item.setChecked(true);
    }

    private void updateNavigationBarState() {
        selectBottomNavigationBarItem(R.id.newcpd);
    }


    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Navigation waits 100 ms before it starts the chosen screen; choosing this screen's own
        // item does nothing.
        navigationView.postDelayed(() -> {

            int actionId = item.getItemId();

            SharedPreferences prefs = getSharedPreferences("main", MODE_PRIVATE);
            if (actionId == R.id.home) {

                Intent startIntent = new Intent(this, HomeActivity.class);
                startActivity(startIntent);

            } else if (actionId == R.id.podcasts) {

                Intent startIntent = new Intent(this, PodcastsActivity.class);
                startActivity(startIntent);

            } else if (actionId == R.id.diary) {

                Intent startIntent = new Intent(this, DiaryActivity.class);
                startActivity(startIntent);

            } else if (actionId == R.id.newcpd) {

            } else if (actionId == R.id.account) {

                // An empty stored user id opens the sign-in screen, otherwise the profile screen
                // opens.
                if (prefs.getString("userid","").equalsIgnoreCase("")) {
                    Intent startIntent = new Intent(this, AccountActivity.class);
                    startActivity(startIntent);
                } else {
                    Intent startIntent = new Intent(this, ProfileActivity.class);
                    startActivity(startIntent);
                }
            }
            // Every other choice closes this form, so it is not left under the new screen.
            if (actionId != R.id.newcpd)
                finish();
        }, 100);

        // Returning true lets the bar show the tapped item as selected.
        return true;
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so the bar marks this screen again when the user comes back from
        // another one.
        updateNavigationBarState();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Passing zero for both animations turns off the transition when this screen is left.
        overridePendingTransition(0, 0);

    }

    /**
     * Posts the event to save_event.php. A JSON reply whose "error" is 0 counts as saved. Any
     * other value, an unparseable reply, or a failure to reach the site is shown in a snackbar.
     */
    private void saveEvent(final String attachments) {

        String url = AppController.getInstance().baseURL + "save_event.php";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {

                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("error") == 0) {
                        Log.d("MOTH", response);

                        String message = "New CPD event added";
                        // A nonzero stored ID means an existing event was edited, so the message
                        // says updated instead of added.
                        if (e_prefs.getInt("ID",0) != 0) {
                            message = "CPD event updated";
                        }

                        Intent intent = new Intent(getApplicationContext(), DiaryActivity.class);
                        // With CLEAR_TOP, an existing diary screen in the task has the screens
                        // above it removed; the message goes along as the "msg" extra.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("msg", message);

                        startActivity(intent);

                        finish();

                    } else {
                        // A nonzero error value from the server is shown on a yellow snackbar and
                        // the form stays open, so the user can change the draft and press Save
                        // again.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.parentview), "Unable to save event - error " + obj.getString("error"), Snackbar.LENGTH_LONG)
                                .setAction("Action", null);
                        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.resus_yellow));
                        snackbar.setAnchorView(R.id.linearLayout);
                        snackbar.show();
                    }

                } catch (Exception e) {
                    // Reached when the reply is not JSON or has no readable "error" value; the
                    // exception text is shown to the user.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.parentview), "Unable to save event - " + e.toString(), Snackbar.LENGTH_LONG)
                            .setAction("Action", null);
                    snackbar.setAnchorView(R.id.linearLayout);
                    snackbar.show();
                }
            }
        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {

                // Network and HTTP failures end here and are shown as the other failures are.
                Log.d("MOTH", error.toString());
                Snackbar snackbar = Snackbar.make(findViewById(R.id.parentview), "Unable to save event - " + error.toString(), Snackbar.LENGTH_LONG)
                        .setAction("Action", null);
                snackbar.setAnchorView(R.id.linearLayout);
                snackbar.show();

            }
        }) {



            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to save event url
                Map<String, String> params = new HashMap<String, String>();
                // The token parameter is the app key with the trimmed user token appended, e.g.
                // key "K" and token " abc " give "Kabc".
                params.put(KEY_APPKEY, AppController.getInstance().appkey + prefs.getString("token","").trim());
                int ID = e_prefs.getInt("ID",0);
                // Only a positive stored ID is sent; 0 or below goes as an empty string.
                params.put(KEY_ID, (ID>0?String.valueOf(ID):""));
                params.put(KEY_TITLE,e_prefs.getString("post_title",""));
                params.put(KEY_TYPE,e_prefs.getString("post_type",""));
                params.put(KEY_URL, e_prefs.getString("url",""));
                params.put(KEY_GMC, e_prefs.getString("categories",""));
                params.put(KEY_LEAVETYPE, e_prefs.getString("leave_type",""));
                // Only the first ten characters of the stored date are sent; a stored date shorter
                // than ten characters makes substring throw.
                params.put(KEY_DATEFROM, e_prefs.getString("post_date","").substring(0, 10));
                params.put(KEY_DURATION, e_prefs.getString("duration",""));
                params.put(KEY_OUTCOMES, e_prefs.getString("outcomes",""));
                params.put(KEY_REFLECTIONS, e_prefs.getString("reflections",""));
                // The comma-joined attachment IDs built by the Save click handler in onCreate.
                params.put(KEY_ATTACHMENTS, attachments);



                return params;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new
                DefaultRetryPolicy(60000,1,1.0f));
        // The request waits up to 60 seconds and is retried once. With multiplier 1.0 the retry
        // waits 120 seconds.
        AppController.getInstance().queue.add(strReq);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing every pending callback stops the advert loop before the handler is dropped.
        m_Handler.removeCallbacksAndMessages(null);
        m_Handler = null;

    }

}
