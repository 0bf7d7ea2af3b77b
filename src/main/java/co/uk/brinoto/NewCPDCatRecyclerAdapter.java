/*
 * Binds a list of CPD categories to rows, each with a name and a selection image that is shifted
 * right according to how many comma-separated parents the category has. Names and parents are
 * parallel lists indexed by row position, and selection state comes from the owning
 * FragmentCategories' cat_selected list at the same position. Row taps go to the registered
 * ItemClickListener with the adapter position.
 */
package co.uk.brinoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

public class NewCPDCatRecyclerAdapter extends RecyclerView.Adapter<NewCPDCatRecyclerAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    public List<String> cat_names;
    public List<String> cat_parents;
    private Context ctx;

    /**
     * The owning fragment; its cat_selected list must hold at least as many entries as cat_names,
     * because every bind reads it at the row position.
     */
    private FragmentCategories frag;

    SharedPreferences e_prefs;

    // data is passed into the constructor
    NewCPDCatRecyclerAdapter(Context context, FragmentCategories frag, List<String> names, List<String> parents) {
        this.mInflater = LayoutInflater.from(context);
        this.ctx = context;
        this.frag = frag;
        this.cat_names = names;
        this.cat_parents = parents;

        e_prefs = context.getSharedPreferences("event", Context.MODE_PRIVATE);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_newcpd_cats, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.cat_name.setText(cat_names.get(position));

        // Splits the parent string on commas and drops the spaces around them; a string without a
        // comma, even an empty one, gives one element.
        List<String> cats = Arrays.asList(cat_parents.get(position).split("\\s*,\\s*"));



        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.selected.getLayoutParams();
        // The left margin is half the image width times the parent count, with integer division
        // first, e.g. width 40 and parents "A, B" give 20 × 2 = 40.
        params.setMargins((int) params.width / 2 * cats.size(), 0, 0, 0);
        holder.selected.setLayoutParams(params);


        if (frag.cat_selected.get(position)) {
            // The image is chosen on every bind, so rebinding a row after cat_selected changes
            // shows the new state; drawables are looked up by name at run time.
            int id = ctx.getResources().getIdentifier("type_selected", "drawable", ctx.getPackageName());
            holder.selected.setImageResource(id);
        } else {
            int id = ctx.getResources().getIdentifier("type_not_selected", "drawable", ctx.getPackageName());
            holder.selected.setImageResource(id);
        }

    }

    @Override
    public int getItemCount() {
        return cat_names.size();
    }



    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView selected;
        TextView cat_name;

        ViewHolder(View itemView) {
            super(itemView);
            selected = itemView.findViewById(R.id.selected);
            cat_name = itemView.findViewById(R.id.cat_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports the row's adapter position, which is -1 (NO_POSITION) when the row is no
            // longer bound.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


}
