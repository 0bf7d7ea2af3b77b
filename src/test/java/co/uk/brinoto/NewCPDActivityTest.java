/*
 * Walks the new-event wizard NewCPDActivity against the local site. The tests fill pages 0 to 9
 * and save, edit an event opened from ViewEvent, jump back to a page whose required field is
 * empty, report a save that cannot reach the site, and lock the wizard when signed out. Each page
 * is reached by clicking btnNextSave, which moves the ViewPager2 on and saves from the last page.
 * Page views are found through the fragment manager.
 */
package co.uk.brinoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;
import java.util.Map;

public class NewCPDActivityTest extends SiteTestCase {

    private NewCPDActivity wizard;

    private NewCPDActivity open(Intent intent) {
        // setup takes the wizard to resumed. The 100 ms then lets the pager lay out and attach its
        // first fragment before page(0) is read.
        wizard = Robolectric.buildActivity(NewCPDActivity.class, intent).setup().get();
        settle(100);
        return wizard;
    }

    /** The view of the wizard's page, as its pager adapter tags the fragments. */
    private View page(int position) {
        // A page whose fragment has not been created yet gives null here, and getView then throws.
        return wizard.getSupportFragmentManager().findFragmentByTag("f" + position).getView();
    }

    private void nextPage() {
        wizard.findViewById(R.id.btnNextSave).performClick();
        // The 500 ms lets the page change finish and the next fragment attach before the test
        // reads it.
        settle(500);
    }

    private void tapRow(int position, int row) {
        row(page(position).findViewById(R.id.recycler), row).performClick();
    }

    private void signedInWithLookups() {
        signIn();
        app.getLookups();
        // The local site serves three categories. getLookups fills all five lists in one reply
        // callback, so once the count is three every list the wizard reads is ready.
        await(() -> app.cat_names.size() == 3);
    }

    @Test
    public void newEventFilledPageByPageIsSavedToTheSite() {
        signedInWithLookups();
        open(new Intent());
        ((EditText) page(0).findViewById(R.id.title)).setText("Sepsis study day");
        nextPage();
        // Page 1 lists event types; its second row is saved below as post_type "Course".
        tapRow(1, 1);
        nextPage();
        ((DatePicker) page(2).findViewById(R.id.date)).updateDate(2026, 10, 5);
        // DatePicker months count from 0, so the month of 10 set above is November, saved below as
        // "2026-11-05 00:00:00".
        nextPage();
        ((EditText) page(3).findViewById(R.id.url)).setText("https://example.org/sepsis");
        nextPage();
        // Rows 0 and 2 of the category page are both picked, and the save joins their term ids
        // with commas as "3,9".
        tapRow(4, 0);
        tapRow(4, 2);
        nextPage();
        ((NumberPicker) page(5).findViewById(R.id.hours)).setValue(3);
        ((NumberPicker) page(5).findViewById(R.id.minutes)).setValue(3);
        // Hours set to 3 and the minutes picker set to 3 are saved as duration "0,3,30". Days stay
        // 0, hours are 3, and the minutes picker's value 3 becomes 30 minutes.
        nextPage();
        // Page 6 lists leave types; its first row is saved as leave_type "Study leave".
        tapRow(6, 0);
        nextPage();
        ((EditText) page(7).findViewById(R.id.reflections)).setText("Earlier antibiotics");
        nextPage();
        ((EditText) page(8).findViewById(R.id.outcomes)).setText("Updated the ward protocol");
        nextPage();

        // the attachment: picked, uploaded, listed
        Uri file = Uri.parse("content://files/notes.pdf");
        // The content resolver's shadow serves these bytes for the picked uri. The site stores the
        // uploaded bytes under id 100, which is checked at the end.
        shadowOf(wizard.getContentResolver()).registerInputStream(file, new ByteArrayInputStream("%PDF-1".getBytes()));
        tapRow(9, 0);
        // Tapping row 0 of the attachments page starts an ACTION_GET_CONTENT pick for a result.
        Intent pick = shadowOf(wizard).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returning the uri as if the user had chosen the file is what starts the upload.
        shadowOf(wizard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        RecyclerView attachments = page(9).findViewById(R.id.recycler);
        // Row 0 is the row tapped to pick. The uploaded file appears as row 1 once the site's
        // reply arrives.
        await(() -> attachments.getAdapter().getItemCount() == 2);
        assertEquals("notes.pdf", text(row(attachments, 1), R.id.attachment));

        // From the last page btnNextSave saves. The wizard then finishes and starts DiaryActivity
        // with a msg extra.
        nextPage();
        await(() -> wizard.isFinishing());
        assertEquals("New CPD event added", next(wizard, DiaryActivity.class).getIntent().getStringExtra("msg"));
        // site.events is keyed by event id, and a new event gets 101 in this test.
        Map<String, Object> saved = site.events.get(101);
        assertEquals("Sepsis study day", saved.get("post_title"));
        assertEquals("Course", saved.get("post_type"));
        assertEquals("2026-11-05 00:00:00", saved.get("post_date"));
        assertEquals("https://example.org/sepsis", saved.get("url"));
        assertEquals("3,9", saved.get("categories"));
        assertEquals("0,3,30", saved.get("duration"));
        assertEquals("Study leave", saved.get("leave_type"));
        assertEquals("Earlier antibiotics", saved.get("reflections"));
        assertEquals("Updated the ward protocol", saved.get("outcomes"));
        assertEquals("[{attachmentID=100, filename=notes.pdf}]", saved.get("attachments").toString());
        assertEquals("%PDF-1", new String(site.files.get("100")));
    }

    @Test
    public void editingAnEventFromViewEventUpdatesIt() {
        signedInWithLookups();
        // Prefills the "event" prefs that ViewEvent shows. ID 21 makes the save update that event
        // instead of adding a new one.
        app.getSharedPreferences("event", 0).edit().putInt("ID", 21).putString("post_title", "ALS").putString("post_type", "Course")
                .putString("post_date", "2026-03-14 09:00:00").putString("url", "").putString("categories", "7")
                .putString("duration", "1,0,0").putString("leave_type", "Study leave").putString("attachments", "[]").commit();
        ViewEvent view = Robolectric.setupActivity(ViewEvent.class);
        RecyclerView rows = view.findViewById(R.id.event);
        // An empty url shows as "No URL" in the fourth row.
        assertEquals("No URL", text(row(rows, 3), R.id.plaintext));
        // Tapping the first row starts the wizard on this event, and that intent is passed to
        // open.
        row(rows, 0).performClick();

        open(shadowOf(view).getNextStartedActivity());
        assertEquals("ALS", ((EditText) page(0).findViewById(R.id.title)).getText().toString());
        ((EditText) page(0).findViewById(R.id.title)).setText("ALS provider");
        // Nine clicks reach page 9 and the tenth saves, leaving every field but the title as it
        // was prefilled.
        for (int i = 0; i < 10; i++) nextPage();
        await(() -> wizard.isFinishing());
        assertEquals("CPD event updated", next(wizard, DiaryActivity.class).getIntent().getStringExtra("msg"));
        assertEquals("ALS provider", site.events.get(21).get("post_title"));
        // The time of day is not kept: 09:00:00 comes back as 00:00:00 on the same day.
        assertEquals("2026-03-14 00:00:00", site.events.get(21).get("post_date"));
        assertEquals("7", site.events.get(21).get("categories"));
    }

    @Test
    public void missingRequiredFieldsJumpToTheirPages() {
        signedInWithLookups();
        open(new Intent());
        ViewPager2 pager = wizard.findViewById(R.id.pager);
        // The pager jumps straight to the last page with nothing filled. The save then moves the
        // pager to the first page whose field is missing, here the title on page 0.
        pager.setCurrentItem(9, false);
        settle(100);
        nextPage();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Event title must be entered", snackbar(wizard));

        ((EditText) page(0).findViewById(R.id.title)).setText("T");
        // Title, event type and category are now set, so the first missing field is the leave type
        // on page 6.
        app.getSharedPreferences("event", 0).edit().putString("post_type", "Course").putString("categories", "3").commit();
        pager.setCurrentItem(9, false);
        settle(100);
        nextPage();
        assertEquals(6, pager.getCurrentItem());
        assertEquals("Leave type must be selected", snackbar(wizard));
    }

    @Test
    public void aSaveThatCannotReachTheSiteSaysSo() {
        signedInWithLookups();
        // Every field the save checks is prefilled, so the save gets past the checks and goes to
        // the site.
        app.getSharedPreferences("event", 0).edit().putString("post_title", "T").putString("post_type", "Course")
                .putString("post_date", "2026-03-14 00:00:00").putString("categories", "3").putString("leave_type", "Study leave").commit();
        open(new Intent());
        ((ViewPager2) wizard.findViewById(R.id.pager)).setCurrentItem(9, false);
        settle(100);
        // With the site stopped, Volley cannot connect. AppController.post passes the error's text
        // to the wizard, which shows it after "Unable to save event - " and stays open.
        site.stop();
        nextPage();
        await(() -> String.valueOf(snackbar(wizard)).startsWith("Unable to save event - com.android.volley.NoConnectionError"));
        assertFalse(wizard.isFinishing());
    }

    @Test
    public void signedOutTheWizardIsLocked() {
        // There is no signIn here, so the pager gets no pages and the next button is hidden.
        open(new Intent());
        assertEquals(0, ((ViewPager2) wizard.findViewById(R.id.pager)).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, wizard.findViewById(R.id.btnNextSave).getVisibility());
        assertEquals(wizard.getString(R.string.msg_signin_add_event), snackbar(wizard));
        // The snackbar's action starts AccountActivity and finishes the wizard.
        wizard.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(wizard.isFinishing());
        assertEquals(AccountActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
    }
}
