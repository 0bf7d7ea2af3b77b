/*
 * Lists podcasts fetched from the server and opens a chosen one in HomeActivity. onCreate hands
 * the adapter the same podcasts list that this activity fills. It then starts the advert loop and
 * sends a POST whose JSON reply is parsed straight into that list before the adapter is told to
 * redraw. Tapping a row builds a site URL from the podcast's type and slug, passes it to
 * HomeActivity and closes this screen. The advert loop runs on m_Handler until onDestroy removes
 * its callbacks.
 */
package co.uk.brinoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PodcastsActivity extends BaseActivity implements PodcastsRecyclerAdapter.ItemClickListener {

    PodcastsRecyclerAdapter adapter;
    RecyclerView recyclerView;
    Activity thisActivity = this;
    /**
     * Shared by reference with the adapter, so rows appear only after items are added here and
     * notifyDataSetChanged is called.
     */
    List<Podcast> podcasts = new ArrayList<>();
    /**
     * Created on the main thread, so the advert runnable posted to it runs there.
     */
    Handler m_Handler = new Handler();
    /**
     * Form field name under which the app key is posted.
     */
    public static final String KEY_APPKEY = "appkey";


    @Override
    protected int getContentViewId() {
        return R.layout.activity_podcasts;
    }

    @Override
    protected int getNavigationMenuItemId() {
        return R.id.podcasts;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        adapter = new PodcastsRecyclerAdapter(thisActivity, podcasts);
        adapter.setClickListener(this);
        recyclerView = findViewById(R.id.podcast_list);
        recyclerView.addItemDecoration(new DividerItemDecoration(thisActivity, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        adRotate();
        // The list starts empty and fills only when the response arrives.
        getPodcasts();

    }

    @Override
    public void onItemClick(View view, int position) {

        Podcast podcast = podcasts.get(position);


        // open the podcast page in home activity
        String posttype;
        // Type "post" in any case maps to the site root, and every other type gets the courses
        // path. For example, slug "intro" gives siteurl + "intro" for a post and siteurl +
        // "courses/intro" otherwise.
        if (podcast.getPost_type().equalsIgnoreCase("post")) {
            posttype = "";
        } else {
            posttype = "courses/";
        }
        String permalink_url = AppController.getInstance().siteurl + posttype + podcast.getPost_name();


        Intent i = new Intent(thisActivity, HomeActivity.class);
        i.putExtra("url", permalink_url);
        startActivity(i);
        // finish removes this screen from the back stack, so Back from HomeActivity does not
        // return here.
        finish();
    }


    private void adRotate() {

        // Runs once immediately, then reschedules itself every 10 seconds on m_Handler until
        // onDestroy removes it.
        Runnable ads = new Runnable(){
            public void run() {

                Log.d("MOTH", "ad podcasts");

                ImageView ad = findViewById(R.id.advert);
                ad.setImageBitmap(AppController.getInstance().serveBitmapAd());

                // Reposting keeps the cycle going. Each cycle also replaces the click listener,
                // which reads adlink only when the advert is tapped.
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


    private void getPodcasts() {

        String urlJsonObj = AppController.getInstance().baseURL + "podcasts.php";

        // Volley delivers both callbacks on the main thread, so they can touch views and the list
        // directly.
        StringRequest strReq = new StringRequest(Request.Method.POST, urlJsonObj, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {

                    JSONObject mainobj = new JSONObject(response);
                    // getInt throws if error is missing or not a number, and that lands in the
                    // catch below.
                    int error = mainobj.getInt("error");

                    if (error == 0) {

                        // An error of 0 without a podcasts array is treated as a server message
                        // and shown in a dialog.
                        if (mainobj.has("podcasts")) {

                            JSONArray podcast_list = mainobj.getJSONArray("podcasts");

                            for (int i = 0; i < podcast_list.length(); i++) {

                                JSONObject pod_obj = podcast_list.getJSONObject(i);

                                Podcast podcast = new Podcast(
                                        pod_obj.getInt("ID"),
                                        pod_obj.getString("post_name"),
                                        pod_obj.getString("post_title"),
                                        pod_obj.getString("post_type"),
                                        pod_obj.getString("categories")
                                );

                                // Appends without clearing first; getPodcasts runs once per
                                // onCreate.
                                podcasts.add(podcast);

                            }

                            adapter.notifyDataSetChanged();

                        } else {

                            new AlertDialog.Builder(thisActivity)
                                    .setMessage ( mainobj.getString("msg") )
                                    .setPositiveButton("OK", null)
                                    .show();

                        }

                    } else {

                        // A non-zero error shows the server's msg in a Snackbar anchored to
                        // linearLayout.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.parentview), mainobj.getString("msg"), Snackbar.LENGTH_LONG).setAction("Action", null);
                        snackbar.setAnchorView(R.id.linearLayout);
                        snackbar.show();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure, including a missing field on one podcast, ends here with
                    // the exception text shown.
                    Toast.makeText(thisActivity, e.toString(), Toast.LENGTH_LONG).show();

                }

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are shown as a parse failure is, and the list stays empty.
                Log.d("MOTH", error.toString());
                Toast.makeText(thisActivity, error.toString(), Toast.LENGTH_LONG).show();
            }

        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                // Sent as a form field because getBodyContentType declares URL-encoded form data.
                params.put(KEY_APPKEY, AppController.getInstance().appkey);

                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // 60 s timeout with one retry. With multiplier 1.0 the retry's timeout doubles to 120 s,
        // so a dead server takes about 3 minutes to report. The app's one request queue sends it.
        AppController.getInstance().queue.add(strReq);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending callbacks are removed before the handler is dropped, so no advert cycle runs
        // after the activity is destroyed.
        m_Handler.removeCallbacksAndMessages(null);
        m_Handler = null;
    }

}
