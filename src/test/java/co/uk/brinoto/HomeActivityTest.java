/*
 * Runs HomeActivity under Robolectric with a WebView shadow that records postUrl instead of
 * loading anything, so each test can read the sign-in form the screen sent. The sign-in tests
 * decode that form and replay it to the test site to check the redirect and cookie. An off-site
 * url is replaced by the site root. Back uses the web history. Downloads are named, enqueued and
 * opened through the FileProvider, or met with a dialog when nothing can open them. Every test
 * shares one external storage directory, set before it runs.
 */
package co.uk.brinoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The shadow applies to every WebView created in these tests, so HomeActivity's webView is always
 * a PostingWebView.
 */
@Config(shadows = HomeActivityTest.PostingWebView.class)
public class HomeActivityTest extends SiteTestCase {

    /** Robolectric's web view, keeping what postUrl was given. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String postedUrl;
        byte[] postData;

        /**
         * Replaces postUrl entirely: the url and body are kept for the test, and no page loads.
         */
        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postData = data;
        }
    }

    // FileProvider keeps the roots it first saw, so every test has the same external storage
    private static Path storage;

    /**
     * This runs before each test, so every HomeActivity sees the same storage paths.
     */
    @Before
    public void oneExternalStorage() throws Exception {
        // as on a device: the public Downloads folder lies inside external storage
        if (storage == null) storage = Files.createTempDirectory("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
    }

    private HomeActivity home(String url) {
        // The url extra is the page HomeActivity should open after signing in; null means none.
        return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("url", url)).setup().get();
    }

    /** The login form that HomeActivity posted, read as the site reads it. */
    private Uri form(PostingWebView web) {
        // The posted body is form-encoded, so adding "?" lets Uri decode each field as the site
        // would. A password such as "p&ss=1+%" only comes back whole if &, =, + and % were
        // percent-encoded in the body.
        return Uri.parse(app.siteurl + "?" + new String(web.postData, StandardCharsets.UTF_8));
    }

    @Test
    public void signsIntoTheSiteWithRedirectToAnOnSiteUrlAndLoadsLookups() throws Exception {
        signIn();
        String page = app.siteurl + "courses/airway-skills?lesson=2&step=1";
        PostingWebView web = Shadow.extract(home(page).webView);
        Uri form = form(web);
        assertEquals(app.siteurl + "/app/wp_login_post.php", web.postedUrl);
        assertEquals("jsmith", form.getQueryParameter("username"));
        assertEquals("secret", form.getQueryParameter("password"));
        // An on-site page is kept as the redirect with its whole query, here lesson=2&step=1.
        assertEquals(page, form.getQueryParameter("redirect"));

        // the site takes that post: it signs in and goes on to the page, its query whole
        HttpURLConnection post = (HttpURLConnection) new URL(web.postedUrl).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read directly.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write(web.postData);
        assertEquals(302, post.getResponseCode());
        assertEquals(page, post.getHeaderField("Location"));
        // The site's sign-in cookie carries the token stored by signIn.
        assertTrue(post.getHeaderField("Set-Cookie").startsWith("wp_signed_in=tok-1a2b3c"));

        // HomeActivity also starts loading the lookups after signing in; four event types mean the
        // reply arrived.
        await(() -> app.event_types.size() == 4);
    }

    @Test
    public void ignoresAnOffSiteUrlAndPostsEachFieldWhole() {
        // commit writes synchronously before the activity is built. The space and the characters
        // &, =, + and % check that each field is posted whole.
        app.getSharedPreferences("main", 0).edit().putString("userlogin", "jo smith").putString("password", "p&ss=1+%").commit();
        Uri form = form(Shadow.extract(home("https://elsewhere.example.com/").webView));
        assertEquals("jo smith", form.getQueryParameter("username"));
        assertEquals("p&ss=1+%", form.getQueryParameter("password"));
        assertEquals(app.siteurl, form.getQueryParameter("redirect"));
        // Checked at once, with no wait, in a test whose preferences hold no token.
        assertTrue(app.event_types.isEmpty());
    }

    @Test
    public void backGoesBackInTheWebHistory() {
        HomeActivity home = home(null);
        // Once the shadow says there is history, back should step the web view back instead of
        // leaving the screen.
        shadowOf(home.webView).setCanGoBack(true);
        home.onBackPressed();
        assertEquals(1, shadowOf(home.webView).getGoBackInvocations());
    }

    @Test
    public void downloadGoesToDownloadsAndOpensAsPdfWhenDone() {
        HomeActivity home = home(null);
        DownloadManager dm = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(dm);
        shadowOf(home.webView).getDownloadListener().onDownloadStart(app.siteurl + "report", "UA", "", "application/pdf", 10);
        shadowOf(home.webView).getDownloadListener().onDownloadStart(app.siteurl + "other", "UA", "", "application/pdf", 10);
        // Two download starts leave exactly one request with the download manager, and enq holds
        // its id.
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(home.enq));
        // The file goes to the Download folder inside the shared storage, named download_ followed
        // by four digits and five underscore-separated pairs, with a .pdf extension.
        assertTrue(request.getDestination().getPath().matches(".*/Download/download_\\d{4}(_\\d\\d){5}\\.pdf"));

        shadowOf(home.getApplication()).checkActivities(false); // a viewer takes any intent
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // This completion broadcast carries enq, matching the request just marked successful.
        home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, home.enq));
        settle(20);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("application/pdf", open.getType());
        // The file is opened through the app's FileProvider authority with the PDF type, not
        // through a file path.
        assertEquals("co.uk.brinoto.provider", open.getData().getAuthority());
        assertTrue(open.getData().getPath().endsWith(request.getDestination().getLastPathSegment()));
    }

    @Test
    public void certificateDownloadWithNoViewerOffersOne() {
        HomeActivity home = home(null);
        shadowOf(home.webView).getDownloadListener().onDownloadStart(app.siteurl + "certificate/7", "UA", "", "application/pdf", 10);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf((DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(home.enq));
        // A certificate link gets a title beginning "certificate_" rather than the plain download
        // name.
        assertTrue(request.getTitle().toString().startsWith("certificate_"));

        // With activity checking on and no viewer registered, opening the PDF cannot resolve, so
        // HomeActivity shows a dialog instead.
        shadowOf(home.getApplication()).checkActivities(true);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, home.enq));
        settle(20);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
