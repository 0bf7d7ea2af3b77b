/*
 * Provides the category page of the event wizard. It shows one row per category from the lookups
 * in AppController, with ticks restored from the comma-separated term ids under "categories" in
 * the event preferences. Each tap flips one flag and writes the whole selected list back.
 */
package co.uk.brinoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentCategories extends Fragment implements NewCPDCatRecyclerAdapter.ItemClickListener {

    View vw;
    SharedPreferences e_prefs;
    RecyclerView recyclerView;
    NewCPDCatRecyclerAdapter adapter;
    /**
     * This refers to AppController's own list, and cat_selected is built in the same order.
     */
    List<String> cat_termid;
    // one entry per category, indexed as cat_names
    public List<Boolean> cat_selected = new ArrayList<>();

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_categories, container, false);

        vw = rootView;
        e_prefs = getActivity().getSharedPreferences("event", Context.MODE_PRIVATE);

        cat_termid = AppController.getInstance().cat_termid;
        // The split allows spaces around commas, so "3, 7" gives "3" and "7".
        List<String> chosen = Arrays.asList(e_prefs.getString("categories","").split("\\s*,\\s*"));
        cat_selected.clear();
        for (String termid : cat_termid) {
            // The flags follow cat_termid's order. getLookups adds to cat_names, cat_termid and
            // cat_parents together, so one index means the same category in all of them.
            cat_selected.add(chosen.contains(termid));
        }

        recyclerView = rootView.findViewById(R.id.recycler);
        adapter = new NewCPDCatRecyclerAdapter(getActivity(), this, AppController.getInstance().cat_names, AppController.getInstance().cat_parents);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes cat_selected directly, so this relies on the adapter's rows being in
        // lookup order.
        cat_selected.set(position, !cat_selected.get(position));

        List<String> termids = new ArrayList<>();
        for (int i = 0; i < cat_selected.size(); i++) {
            if (cat_selected.get(i)) termids.add(cat_termid.get(i));
        }
        SharedPreferences.Editor editor = e_prefs.edit();
        // Term ids are joined in list order. With flags true, false, true for ids 3, 5 and 7, this
        // stores "3,7".
        editor.putString("categories", TextUtils.join(",", termids));
        editor.apply();
        // Only the tapped row changes, so only it is redrawn.
        adapter.notifyItemChanged(position);
    }
}
