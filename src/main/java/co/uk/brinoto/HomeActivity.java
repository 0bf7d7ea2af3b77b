/*
 * Shows the member website in a WebView after logging in with credentials from the "main"
 * preferences, then sends the user to a chosen page on the same site. The page stays hidden while
 * a logo flips between two animations; the first finished page load stops the flipping, injects a
 * script that trims the page, and shows the WebView. A download started by the page goes through
 * DownloadManager, and a broadcast receiver opens the finished file as a PDF through a
 * FileProvider URI. An advert image rotates every ten seconds, and lookups are fetched when they
 * have not been loaded yet.
 */
package co.uk.brinoto;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HomeActivity extends BaseActivity {

    ImageView advert;
    WebView webView;
    String url;
    SharedPreferences prefs;
    Activity thisActivity = this;
    Long enq;
    String dest;
    BroadcastReceiver receiver;
    /**
     * Set once the first download is queued and never reset, so later downloads started by the
     * page are ignored while this activity lives.
     */
    Boolean doneload = false;
    /**
     * Keeps the two flip animations handing off to each other; once it is false, the running flip
     * ends and no next flip starts.
     */
    boolean spinnit = true;
    /**
     * Runs the advert rotation on the main thread; onDestroy removes its callbacks before setting
     * it to null.
     */
    Handler m_Handler = new Handler();
    static final int PERMISSIONS_REQ_EXTERNAL_STORAGE = 51;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("main",MODE_PRIVATE);

        final ImageView logoflip = findViewById(R.id.spinnything);
        final ObjectAnimator anim1 =
                (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.flipstage1);
        final ObjectAnimator anim2 =
                (ObjectAnimator) AnimatorInflater.loadAnimator(this, R.animator.flipstage2);
        anim1.setTarget(logoflip);
        anim2.setTarget(logoflip);
        // Camera distance is scaled by screen density so the 3D flip looks alike on all screens; a
        // density of 2.0 gives 5800.
        int distance = 2900;
        float scale = getResources().getDisplayMetrics().density * distance;
        logoflip.setCameraDistance(scale);
        anim1.setDuration(1000L);
        anim2.setDuration(1000L);

        anim1.start();

        // Each animation's end starts the other one and swaps the logo image, so the pair loops
        // until spinnit is cleared; this listener is added just after start but before the first
        // end fires.
        anim1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if(spinnit) {
                    anim2.start();
                    logoflip.setImageDrawable(getResources().getDrawable(R.drawable.logoflip));
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        anim2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if(spinnit) {
                    anim1.start();
                    logoflip.setImageDrawable(getResources().getDrawable(R.drawable.logo));
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        // Runtime permission requests exist only from API 23, and the request is asynchronous, so
        // onCreate carries on without waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSIONS_REQ_EXTERNAL_STORAGE);
            }
        }

        adRotate();
        // A url extra, such as one from a notification, is used as the redirect only when its
        // scheme and host match the site; otherwise the site root is used.
        if(getIntent().getStringExtra("url") != null && isSiteUrl(getIntent().getStringExtra("url"))) {
            dest = getIntent().getStringExtra("url");
        }
        else {
            dest = AppController.getInstance().siteurl;
        }
        // Each value is Uri-encoded, so symbols such as & or = in the password can't break the
        // query.
        url = AppController.getInstance().siteurl+"app/wp_login_post.php?username="+Uri.encode(prefs.getString("userlogin",""))+"&password="+Uri.encode(prefs.getString("password",""))+"&redirect="+Uri.encode(dest);

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Handles every download-complete broadcast by looking up that download's row by id, and
        // opens it only when the status is successful.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)){
                    // A broadcast without an id gives 0, which matches no row, so moveToFirst
                    // fails and nothing opens.
                    long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    Cursor c = manager.query(query);
                    if(c.moveToFirst()){
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if(DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)){
                            int columnIndexUri = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

                            String downloadedUriString = c.getString(columnIndexUri);
                            if(downloadedUriString.substring(0, 7).matches("file://"))
                                downloadedUriString = downloadedUriString.substring(7);
                            // getUriForFile throws IllegalArgumentException when the path is
                            // outside the provider's configured roots; that case is ignored and no
                            // viewer opens.
                            try {
                                openPdf(FileProvider.getUriForFile(context,
                                        "co.uk.brinoto.provider", new File(downloadedUriString)));
                            } catch (IllegalArgumentException e) { }
                        }
                    }
                    // The cursor is closed whether or not a row matched.
                    c.close();
                }
            }
        };
        // Registered for the life of the activity and unregistered in onDestroy.
        registerReceiver(receiver, filter);

        webView = findViewById(R.id.webview);
        // Hidden until onPageFinished, so the login redirect and the untrimmed page are never
        // shown.
        webView.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // LOAD_NO_CACHE makes every page load come from the network.
        webView.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);

        // Cookies must be accepted so the session from the login POST carries over to later pages
        // and to downloads.
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);
        cm.setAcceptThirdPartyCookies(webView, true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every page load, not only the first, so the cookie settings and the
                // trimming script are applied again on each page.
                spinnit = false;
                CookieManager.getInstance().setAcceptCookie(true);
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                // flush writes the session cookies to storage so the download request below can
                // read them.
                CookieManager.getInstance().flush();
                // Strip the site header, admin bar and ads, then trigger the report button
                webView.loadUrl("javascript:(function() {document.querySelector('header').remove();jQuery('div[role=main]').attr('style', 'margin-top: 0px !important');jQuery('#wpadminbar').remove();jQuery('.zoll_ad').remove();jQuery('.generate-cpd-report-btn').click()})()");
                webView.setVisibility(View.VISIBLE);
            }
        });


        webView.setDownloadListener(new DownloadListener() {
                   @Override
                   public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                       // The file is named download_ followed by a yyyy_MM_dd_HH_mm_ss stamp, or
                       // certificate_ followed by the stamp when the URL contains "certificate";
                       // both end in .pdf whatever the mime type.
                       if(!doneload) {
                           DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                           String filename = "download_";
                           SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss",Locale.UK);
                           Date today = new Date();
                           filename += sdf.format(today) + ".pdf";
                           if (url.contains("certificate")) {
                               filename = "certificate_" + sdf.format(today) + ".pdf";
                           }
                           request.setDescription("requested " + url + " downloading");
                           request.setTitle(filename);
                           // Sends the WebView's cookies and user agent so the download is made
                           // with the same logged-in session as the page.
                           request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
                           request.addRequestHeader("User-Agent", userAgent);
                           request.allowScanningByMediaScanner();
                           request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                           // Saves into the public Downloads folder; the receiver later turns this
                           // file path into a FileProvider URI.
                           request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                           request.setVisibleInDownloadsUi(true);
                           request.setMimeType(mimetype);

                           DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                           enq = manager.enqueue(request);
                           doneload = true;

                       }
                   }
               }
        );

        // url is built above around wp_login_post, so it is split here into its path and its
        // encoded query, and the query is posted as the request body, which keeps the credentials
        // out of the loaded URL.
        if(url.contains("wp_login_post")) {
            Uri uri = Uri.parse(url);
            Log.d("MOTH", uri.getPath());
            webView.postUrl(AppController.getInstance().siteurl+uri.getPath(), uri.getEncodedQuery().getBytes(Charset.forName("UTF-8")));
        }
        else {
            webView.loadUrl(url);
        }

        // Lookups are fetched only for a stored user id whose event types have not been loaded
        // yet.
        if(AppController.getInstance().event_types.size()==0 && !prefs.getString("userid","").equals("")) {
            AppController.getInstance().getLookups();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Compares scheme and host without regard to case and ignores port and path; if the site URL
     * has no host or scheme, every link is rejected.
     */
    private boolean isSiteUrl(String link) {
        Uri site = Uri.parse(AppController.getInstance().siteurl);
        Uri target = Uri.parse(link);
        return site.getHost() != null && site.getHost().equalsIgnoreCase(target.getHost())
                && site.getScheme() != null && site.getScheme().equalsIgnoreCase(target.getScheme());
    }

    /**
     * Runs once right away and then reposts itself every ten seconds, each time showing the next
     * bitmap from AppController; the click handler asks for the ad link only when the image is
     * tapped.
     */
    private void adRotate() {
        final Runnable m_Runnable = new Runnable()
        {
            public void run()
            {
                Log.d("MOTH", "ad home");
                ((ImageView) findViewById(R.id.advert)).setImageBitmap(AppController.getInstance().serveBitmapAd());
                m_Handler.postDelayed(this, 10 * 1000);
                ((ImageView) findViewById(R.id.advert)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AppController.getInstance().adlink()));
                        startActivity(i);
                    }
                });
            }
        };
        m_Runnable.run();
    }

    @Override
    public void onBackPressed() {
        // Back only moves through WebView history; on the first page it does nothing, so the back
        // key never leaves this activity.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending ad callbacks are removed before the handler is set to null, so the runnable
        // can't fire on a destroyed activity.
        m_Handler.removeCallbacksAndMessages(null);
        m_Handler = null;
        unregisterReceiver(receiver);
    }

    /**
     * Asks any installed app to show the URI as a PDF, with temporary read permission. If none
     * can, it offers a store link for a PDF viewer, and a failure to open that link is shown in a
     * snackbar.
     */
    private void openPdf(Uri filename) {
        Intent intent = new Intent();
        intent.setDataAndType(filename, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (Exception e) {
            new AlertDialog.Builder(thisActivity)
                    .setTitle("PDF Viewer")
                    .setMessage("No compatible PDF viewer found, would you like to install Google PDF Viewer?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.pdfviewer&hl=en&gl=US")));
                            } catch (Exception e) {
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.parentview), e.getMessage(), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null);
                                snackbar.setAnchorView(R.id.webview);
                                snackbar.show();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();

        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_home;
    }

    @Override
    protected int getNavigationMenuItemId() {
        return R.id.home;
    }


}
