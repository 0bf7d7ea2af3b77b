/*
 * Provides the date page of the event wizard. It seeds a DatePicker from the event's post_date
 * and, whenever the page pauses, writes the picked day back as a datetime at midnight.
 */
package co.uk.brinoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.fragment.app.Fragment;

import java.util.Locale;

public class FragmentDate extends Fragment {

    View vw;
    SharedPreferences e_prefs;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_date, container, false);

        vw = rootView;
        e_prefs = getActivity().getSharedPreferences("event", Context.MODE_PRIVATE);

        // post_date is a mysql datetime (yyyy-MM-dd HH:mm:ss)
        String date = e_prefs.getString("post_date","");
        // A post_date shorter than 10 characters leaves the picker unchanged. DatePicker months
        // start at 0, so "2026-03-14 …" sets year 2026, month 2 and day 14.
        if(date.length() >= 10) {
            ((DatePicker) rootView.findViewById(R.id.date)).updateDate(Integer.parseInt(date.substring(0, 4)),
                    Integer.parseInt(date.substring(5, 7)) - 1, Integer.parseInt(date.substring(8, 10)));
        }

        return rootView;
    }

    @Override
    public void onPause() {
        // Saving on pause captures the date when the wizard moves to another page or screen, with
        // no save button.
        super.onPause();
        DatePicker picker = vw.findViewById(R.id.date);
        SharedPreferences.Editor editor = e_prefs.edit();
        // Locale.UK keeps the digits ASCII. The picked day 2026, month index 2, day 14 becomes
        // "2026-03-14 00:00:00", so any earlier time of day is dropped.
        editor.putString("post_date", String.format(Locale.UK, "%04d-%02d-%02d 00:00:00",
                picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
        editor.apply();
    }
}
