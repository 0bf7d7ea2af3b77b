package co.uk.brinoto;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The application: the site's addresses and app key, the lookup lists the wizard and the diary
 * read, and the adverts every screen shows.
 */
public class AppController extends Application {

    private static AppController mInstance;

    public String siteurl;
    public String baseURL;
    public String appkey;
    // one queue for the whole app, so that no screen leaves dispatcher threads behind
    public RequestQueue queue;

    public List<String> event_types = new ArrayList<>();
    public List<String> leave_types = new ArrayList<>();
    public List<String> cat_names = new ArrayList<>();
    public List<String> cat_termid = new ArrayList<>();
    public List<String> cat_parents = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        siteurl = getString(R.string.siteurl);
        baseURL = siteurl + "app/";
        appkey = getString(R.string.appkey);
        queue = Volley.newRequestQueue(this);
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /** What a caller does with the site's reply: the JSON when "error" is 0, else its msg. */
    public interface SiteReply {
        void onReply(JSONObject obj) throws Exception;
    }

    public interface SiteError {
        void onError(String msg);
    }

    /**
     * POSTs params as a form to baseURL + endpoint. A reply whose "error" is 0 goes to reply; the
     * site's msg, the failure to read the reply, or the failure to reach the site goes to failed.
     */
    public void post(String endpoint, final Map<String, String> params, SiteReply reply, SiteError failed) {
        StringRequest strReq = new StringRequest(Request.Method.POST, baseURL + endpoint, response -> {
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.getInt("error") == 0) {
                    reply.onReply(obj);
                } else {
                    failed.onError(obj.getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                failed.onError(e.toString());
            }
        }, error -> failed.onError(error.toString())) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        queue.add(strReq);
    }

    /** The signed-in user's token as the site takes it: the app key, then the user's token. */
    public Map<String, String> tokenParams() {
        SharedPreferences prefs = getSharedPreferences("main", MODE_PRIVATE);
        Map<String, String> params = new HashMap<>();
        params.put("token", appkey + prefs.getString("token", "").trim());
        return params;
    }

    // event types, leave types and categories for the wizard and the diary
    public void getLookups() {
        post("lookups.php", tokenParams(), obj -> {
            clearLookups();
            JSONArray types = obj.getJSONArray("event_types");
            for (int i = 0; i < types.length(); i++) event_types.add(types.getString(i));
            JSONArray leave = obj.getJSONArray("leave_types");
            for (int i = 0; i < leave.length(); i++) leave_types.add(leave.getString(i));
            JSONArray cats = obj.getJSONArray("categories");
            for (int i = 0; i < cats.length(); i++) {
                JSONObject cat = cats.getJSONObject(i);
                cat_termid.add(cat.getString("term_id"));
                cat_names.add(cat.getString("name"));
                cat_parents.add(cat.getString("parents"));
            }
        }, msg -> Log.d("MOTH", msg));
    }

    public void clearLookups() {
        event_types.clear();
        leave_types.clear();
        cat_names.clear();
        cat_termid.clear();
        cat_parents.clear();
    }

    // Stand-in for the advert service, which is not rebuilt here: a placeholder advert image
    // from the app's resources.
    public Bitmap serveBitmapAd() {
        return BitmapFactory.decodeResource(getResources(), R.drawable.advert);
    }

    // Stand-in for the advert service: the advert links to the site.
    public String adlink() {
        return siteurl;
    }
}
