/*
 * Lets the user pick an event duration on three wheels for days, hours and minutes. The choice is
 * read back from the "event" preferences when the view is built and saved again whenever the
 * fragment pauses. It is stored as the comma-separated string "days,hours,minutes", where minutes
 * is the minute picker's index times ten.
 */
package co.uk.brinoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

import java.util.Arrays;
import java.util.List;

public class FragmentDuration extends Fragment  {

    View vw;
    SharedPreferences e_prefs;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_duration, container, false);

        vw = rootView;
        e_prefs = getActivity().getSharedPreferences("event", Context.MODE_PRIVATE);

        String[] days = getActivity().getResources().getStringArray(R.array.days);
        String[] hours = getActivity().getResources().getStringArray(R.array.hours);
        String[] minutes = getActivity().getResources().getStringArray(R.array.minutes);

        NumberPicker daypicker = rootView.findViewById(R.id.days);
        NumberPicker hourpicker = rootView.findViewById(R.id.hours);
        NumberPicker minutepicker = rootView.findViewById(R.id.minutes);

        // Each picker works on indexes 0 to length-1 of its string array, and setDisplayedValues
        // only changes the labels, so getValue returns the index rather than the label text.
        daypicker.setMinValue(0);
        daypicker.setMaxValue(days.length-1);
        daypicker.setDisplayedValues(days);

        hourpicker.setMinValue(0);
        hourpicker.setMaxValue(hours.length-1);
        hourpicker.setDisplayedValues(hours);

        minutepicker.setMinValue(0);
        minutepicker.setMaxValue(minutes.length-1);
        minutepicker.setDisplayedValues(minutes);

        daypicker.setWrapSelectorWheel(false);
        hourpicker.setWrapSelectorWheel(false);
        minutepicker.setWrapSelectorWheel(false);

        // An empty or missing "duration" skips restoring, which leaves all three pickers at index
        // 0.
        if(!e_prefs.getString("duration","").equalsIgnoreCase("")) {
            List<String> items = Arrays.asList(e_prefs.getString("duration","").split("\\s*,\\s*"));
            daypicker.setValue(Integer.parseInt(items.get(0)));
            hourpicker.setValue(Integer.parseInt(items.get(1)));
            // Minutes were saved as the index times ten, so dividing by ten gives the index back;
            // for example "1,3,30" selects day 1, hour 3 and minute index 3.
            minutepicker.setValue(Integer.parseInt(items.get(2))/10);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = e_prefs.edit();
        // Saves indexes 2, 5 and 4 as "2,5,40", and this is the format the restore code above
        // splits on commas.
        editor.putString("duration",((NumberPicker) vw.findViewById(R.id.days)).getValue()+","+ ((NumberPicker) vw.findViewById(R.id.hours)).getValue()+","+(((NumberPicker) vw.findViewById(R.id.minutes)).getValue()*10));
        editor.apply();
    }
}
