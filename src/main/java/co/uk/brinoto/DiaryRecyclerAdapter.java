package co.uk.brinoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.json.JSONObject;

/**
 * One row per diary event, showing its title and date.
 */
public class DiaryRecyclerAdapter extends RecyclerView.Adapter<DiaryRecyclerAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private DiaryRecyclerAdapter.ItemClickListener mClickListener;
    public List<JSONObject> events;

    // data is passed into the constructor
    DiaryRecyclerAdapter(Context c, List<JSONObject> d) {
        this.mInflater = LayoutInflater.from(c);
        events = d;
    }

    // inflates the row layout from xml when needed
    @Override
    public DiaryRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_diary, parent, false);
        return new DiaryRecyclerAdapter.ViewHolder(view);
    }

    // binds the data to the TextViews in each row
    @Override
    public void onBindViewHolder(DiaryRecyclerAdapter.ViewHolder holder, final int position) {
        JSONObject event = events.get(position);
        holder.title.setText(event.optString("post_title"));
        holder.date.setText(Utils.dateTo(event.optString("post_date"), "dd-MM-yyyy"));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return events.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView date;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    void setClickListener(DiaryRecyclerAdapter.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
