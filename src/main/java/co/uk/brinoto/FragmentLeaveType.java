/*
 * Shows the shared leave-type list from AppController in a RecyclerView and stores the tapped
 * entry under "leave_type" in the "event" preferences. The fragment registers itself as the
 * adapter's click listener, so each tap arrives at onItemClick with the row position.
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

public class FragmentLeaveType extends Fragment implements NewCPDLeaveTypeRecyclerAdapter.ItemClickListener {

    View vw;
    SharedPreferences e_prefs;
    RecyclerView recyclerView;
    NewCPDLeaveTypeRecyclerAdapter adapter;
    List<String> leave_types;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_leave_type, container, false);

        vw = rootView;
        e_prefs = getActivity().getSharedPreferences("event", Context.MODE_PRIVATE);

        // The adapter and onItemClick both use this same list object, so an adapter position
        // indexes straight into it.
        leave_types = AppController.getInstance().leave_types;

        recyclerView = rootView.findViewById(R.id.recycler);
        adapter = new NewCPDLeaveTypeRecyclerAdapter(getActivity(), leave_types);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onItemClick(View view, int position) {
        SharedPreferences.Editor editor = e_prefs.edit();
        editor.putString("leave_type", leave_types.get(position));
        editor.apply();
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so rows rebound here already see the new value.
        adapter.notifyDataSetChanged();
    }

}
