/*
 * Edits free-text reflections for the event being built. The text is loaded from the "reflections"
 * key of the "event" preferences when the view is created and written back on every pause, so
 * switching between steps keeps what was entered.
 */
package co.uk.brinoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

public class FragmentReflections extends Fragment {

    View vw;
    SharedPreferences e_prefs;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_reflections, container, false);

        vw = rootView;
        e_prefs = getActivity().getSharedPreferences("event", Context.MODE_PRIVATE);

        // A missing or empty stored value leaves the field as inflated.
        if(!e_prefs.getString("reflections","").equalsIgnoreCase("")) {
            ((EditText)rootView.findViewById(R.id.reflections)).setText(e_prefs.getString("reflections", ""));
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // An empty field is still saved, which clears any earlier value.
        String reflections = ((EditText) vw.findViewById(R.id.reflections)).getText().toString();
        SharedPreferences.Editor editor = e_prefs.edit();
        editor.putString("reflections", reflections);
        editor.apply();
    }

}
