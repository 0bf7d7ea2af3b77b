/*
 * Edits the event title. The text is restored from the "post_title" key of the "event" preferences
 * when the view is created and saved back on every pause, so the title survives moving between
 * steps.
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

public class FragmentTitle extends Fragment {

    View vw;
    SharedPreferences e_prefs;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_title, container, false);

        vw = rootView;
        e_prefs = getActivity().getSharedPreferences("event", Context.MODE_PRIVATE);

        // A missing or empty stored value leaves the field as inflated.
        if(!e_prefs.getString("post_title","").equalsIgnoreCase("")) {
            ((EditText)rootView.findViewById(R.id.title)).setText(e_prefs.getString("post_title",""));
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // An empty field is still saved, which clears any earlier title.
        String title = ((EditText) vw.findViewById(R.id.title)).getText().toString();
        SharedPreferences.Editor editor = e_prefs.edit();
        editor.putString("post_title", title);
        editor.apply();
    }


}
