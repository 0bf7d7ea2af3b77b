/*
 * Shows the shared event-type list from AppController in a RecyclerView and saves the tapped entry
 * under "post_type" in the "event" preferences. The fragment registers itself as the adapter's
 * click listener, so every tap comes to onItemClick with the row position.
 */
package co.uk.brinoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class FragmentType extends Fragment implements NewCPDTypeRecyclerAdapter.ItemClickListener {

    View vw;
    String selected = "";
    SharedPreferences e_prefs;
    RecyclerView recyclerView;
    NewCPDTypeRecyclerAdapter adapter;
    List<String> event_types;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_type, container, false);

        vw = rootView;
        e_prefs = getActivity().getSharedPreferences("event", Context.MODE_PRIVATE);

        // The adapter and onItemClick share this same list object, so an adapter position indexes
        // straight into it.
        event_types = AppController.getInstance().event_types;

        recyclerView = rootView.findViewById(R.id.recycler);
        adapter = new NewCPDTypeRecyclerAdapter(getActivity(), event_types);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onItemClick(View view, int position) {
        SharedPreferences.Editor editor = e_prefs.edit();
        editor.putString("post_type", event_types.get(position));
        editor.apply();
        // apply changes the in-memory preferences at once and writes to disk in the background, so
        // rows rebound here already see the new type.
        adapter.notifyDataSetChanged();
    }
}
