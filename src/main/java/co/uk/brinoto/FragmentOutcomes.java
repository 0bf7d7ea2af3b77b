/*
 * Edits free-text learning outcomes for the event being built. The text is loaded from the
 * "outcomes" key of the "event" preferences when the view is created and saved back on every
 * pause, so moving between steps keeps what was typed.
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

public class FragmentOutcomes extends Fragment {

    View vw;
    SharedPreferences e_prefs;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_outcomes, container, false);

        vw = rootView;
        e_prefs = getActivity().getSharedPreferences("event", Context.MODE_PRIVATE);

        // A missing or empty stored value leaves the field as inflated.
        if(!e_prefs.getString("outcomes","").equalsIgnoreCase("")) {
            ((EditText)rootView.findViewById(R.id.outcomes)).setText(e_prefs.getString("outcomes", ""));
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // An empty field is still saved, which clears any earlier value.
        String outcomes = ((EditText) vw.findViewById(R.id.outcomes)).getText().toString();
        SharedPreferences.Editor editor = e_prefs.edit();
        editor.putString("outcomes", outcomes);
        editor.apply();
    }

}
