/*
 * Checks PodcastsActivity against the local site: the list it fetches, the url each row opens in
 * HomeActivity, the site's message for a wrong app key, and the advert from AppController. Replies
 * arrive on the main looper, so the tests wait with await before reading rows or snackbars.
 */
package co.uk.brinoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PodcastsActivityTest extends SiteTestCase {

    @Test
    public void listsPodcastsAndOpensTheirPagesInHome() {
        PodcastsActivity screen = Robolectric.setupActivity(PodcastsActivity.class);
        RecyclerView list = screen.findViewById(R.id.podcast_list);
        // The local site serves two podcasts, and the rows appear only after its reply has reached
        // the main looper.
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Cardiac arrest update", text(row(list, 0), R.id.podcast_name));
        assertEquals("Clinical", text(row(list, 1), R.id.podcast_category));

        // a post sits at the site root, other types under courses/
        row(list, 0).performClick();
        // The first item is a post, so its url is siteurl plus its slug. The second has another
        // type and gets courses/ before its slug.
        assertEquals(app.siteurl + "cardiac-arrest-update", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
        row(list, 1).performClick();
        assertEquals(app.siteurl + "courses/airway-skills", next(screen, HomeActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void wrongAppkeyShowsTheSitesMessage() {
        // tokenParams puts appkey in front of the user's token. With a wrong key the site answers
        // with a non-zero error, and the screen shows its msg in a snackbar.
        app.appkey = "not-the-key";
        PodcastsActivity screen = Robolectric.setupActivity(PodcastsActivity.class);
        await(() -> "Invalid app key".equals(snackbar(screen)));
    }

    @Test
    public void advertShowsAndOpensItsLink() {
        PodcastsActivity screen = Robolectric.setupActivity(PodcastsActivity.class);
        ImageView advert = screen.findViewById(R.id.advert);
        // serveBitmapAd decodes the advert image from resources. Clicking the image opens adlink,
        // the site url, with ACTION_VIEW.
        assertNotNull(advert.getDrawable());
        advert.performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(app.adlink(), opened.getDataString());
    }
}
