package co.uk.brinoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * One row per podcast, showing its title and categories.
 */
public class PodcastsRecyclerAdapter extends RecyclerView.Adapter<PodcastsRecyclerAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private PodcastsRecyclerAdapter.ItemClickListener mClickListener;
    public List<Podcast> podcasts;
    private Context ctx;


    // data is passed into the constructor
    PodcastsRecyclerAdapter(Context c, List<Podcast> d) {
        this.mInflater = LayoutInflater.from(c);
        ctx = c;
        // Keeps the caller's list by reference, not a copy. Whoever changes that list must call a
        // notify method.
        podcasts = d;
    }


    // inflates the row layout from xml when needed
    @Override
    public PodcastsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.item_podcasts, parent, false);
        return new PodcastsRecyclerAdapter.ViewHolder(view);

    }


    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(PodcastsRecyclerAdapter.ViewHolder holder, final int position) {

        Podcast podcast = podcasts.get(position);

        holder.podcast_name.setText(podcast.getPost_title());
        holder.categories.setText(podcast.getCategories());

    }


    // total number of rows
    @Override
    public int getItemCount() {
        return podcasts.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView podcast_name;
        TextView categories;

        ViewHolder(View itemView) {
            super(itemView);

            podcast_name = itemView.findViewById(R.id.podcast_name);
            categories = itemView.findViewById(R.id.podcast_category);

            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // Clicks are ignored until setClickListener has been called.
            if (mClickListener != null) {
                // The position can be RecyclerView.NO_POSITION (-1) while the row is being removed
                // or a change is pending layout. It is passed on unchecked.
                mClickListener.onItemClick(view, getAdapterPosition());
            }

        }

    }


    // allows clicks events to be caught
    void setClickListener(PodcastsRecyclerAdapter.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }


    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

}
