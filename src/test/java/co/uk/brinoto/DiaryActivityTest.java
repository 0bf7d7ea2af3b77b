/*
 * Robolectric tests of the diary. After signing in, one test checks the passed message, the single
 * listed event and its formatted date, then taps the event and follows it into ViewEvent's rows
 * and controls. The other shows the site's error when no one is signed in.
 */
package co.uk.brinoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DiaryActivityTest extends SiteTestCase {

    @Test
    public void listsTheUsersEventsAndOpensOneInViewEvent() {
        signIn();
        // The lookups are requested here, and the wait below also covers them, so they have
        // arrived before ViewEvent opens.
        app.getLookups();
        DiaryActivity diary = Robolectric.buildActivity(DiaryActivity.class, new Intent().putExtra("msg", "CPD event updated")).setup().get();
        // The msg extra is shown in onCreate, before the events reply arrives.
        assertEquals("CPD event updated", snackbar(diary));
        RecyclerView list = diary.findViewById(R.id.diary_list);
        await(() -> list.getAdapter().getItemCount() == 1 && app.cat_names.size() == 3);
        assertEquals("ALS recertification", text(row(list, 0), R.id.title));
        // post_date is shown through Utils.dateTo in dd-MM-yyyy form.
        assertEquals("14-03-2026", text(row(list, 0), R.id.date));

        row(list, 0).performClick();
        SharedPreferences event = app.getSharedPreferences("event", 0);
        assertEquals(21, event.getInt("ID", 0));
        // "[]" is what DiaryActivity stores when the event has no attachments array.
        assertEquals("[]", event.getString("attachments", ""));

        ViewEvent view = next(diary, ViewEvent.class);
        RecyclerView rows = view.findViewById(R.id.event);
        assertEquals("ALS recertification", text(row(rows, 1), R.id.plaintext));
        assertEquals("14-03-2026", text(row(rows, 2), R.id.plaintext));
        assertEquals("LearnDash Course", text(row(rows, 3), R.id.plaintext));
        assertEquals("Resuscitation", text(row(rows, 4), R.id.list).trim());
        assertEquals("1 day", text(row(rows, 5), R.id.plaintext));
        assertEquals("Study leave", text(row(rows, 6), R.id.plaintext));
        assertEquals("None", text(row(rows, 9), R.id.list));

        // an imported course cannot be edited: no edit icon, and the header does not open the wizard
        assertEquals(View.INVISIBLE, row(rows, 0).findViewById(R.id.edit_icon).getVisibility());
        row(rows, 0).performClick();
        // No activity is started and the screen stays open; only the back control below closes it.
        assertNull(shadowOf(view).getNextStartedActivity());
        assertFalse(view.isFinishing());
        row(rows, 0).findViewById(R.id.back).performClick();
        assertTrue(view.isFinishing());
    }

    @Test
    public void siteErrorShowsItsMessage() {
        DiaryActivity diary = Robolectric.setupActivity(DiaryActivity.class);
        await(() -> "Please sign in again".equals(snackbar(diary)));
    }
}
