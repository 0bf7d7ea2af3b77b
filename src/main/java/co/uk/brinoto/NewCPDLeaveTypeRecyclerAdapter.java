/*
 * Shows leave types as rows, each with a label and an image marking the one currently chosen. The
 * adapter keeps no selection of its own: every bind compares the row label with "leave_type" in
 * the "event" preferences, so a change stored there shows once the row is bound again. Taps go to
 * the registered ItemClickListener with the row position.
 */
package co.uk.brinoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class NewCPDLeaveTypeRecyclerAdapter extends RecyclerView.Adapter<NewCPDLeaveTypeRecyclerAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    public List<String> leavetypes;
    private Context ctx;

    /**
     * The "event" store shared with NewCPDActivity, which refuses to save until leave_type holds a
     * value.
     */
    SharedPreferences e_prefs;

    // data is passed into the constructor
    NewCPDLeaveTypeRecyclerAdapter(Context context, List<String> leavetypes) {
        this.mInflater = LayoutInflater.from(context);
        this.ctx = context;
        this.leavetypes = leavetypes;

        e_prefs = context.getSharedPreferences("event", Context.MODE_PRIVATE);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_newcpd_leavetype, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.leave_type.setText(leavetypes.get(position));

        // Case-insensitive match against the stored leave type; when nothing is stored, no row
        // with a non-empty label is marked.
        if (e_prefs.getString("leave_type", "").equalsIgnoreCase(leavetypes.get(position))) {
            // Drawables are looked up by name at run time instead of through R.drawable.
            int id = ctx.getResources().getIdentifier("type_selected", "drawable", ctx.getPackageName());
            holder.selected.setImageResource(id);
        }
        else {
            int id = ctx.getResources().getIdentifier("type_not_selected", "drawable", ctx.getPackageName());
            holder.selected.setImageResource(id);
        }
    }



    @Override
    public int getItemCount() {
        return leavetypes.size();
    }



    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView selected;
        TextView leave_type;

        ViewHolder(View itemView) {
            super(itemView);
            selected = itemView.findViewById(R.id.selected);
            leave_type = itemView.findViewById(R.id.leave_type);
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
