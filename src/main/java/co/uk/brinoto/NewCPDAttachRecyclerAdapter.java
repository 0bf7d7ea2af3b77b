package co.uk.brinoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * List of attachment rows for the wizard. Row 0 is always the "add attachment" entry.
 */
public class NewCPDAttachRecyclerAdapter extends RecyclerView.Adapter<NewCPDAttachRecyclerAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    public List<String> attachments;
    private Context ctx;

    SharedPreferences e_prefs;

    // data is passed into the constructor
    NewCPDAttachRecyclerAdapter(Context context, List<String> attachments) {
        this.mInflater = LayoutInflater.from(context);
        this.ctx = context;
        this.attachments = attachments;

        e_prefs = context.getSharedPreferences("event", Context.MODE_PRIVATE);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_newcpd_attachment, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Position 0 always shows the add-attachment label, so the list's first element is a
        // placeholder and real names start at index 1.
        if (position > 0)
            holder.attachment.setText(attachments.get(position));
        else
            holder.attachment.setText(ctx.getResources().getString(R.string.btn_add_attach));

    }


    // total number of rows
    @Override
    public int getItemCount() {
        return attachments.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView attachment;

        ViewHolder(View itemView) {
            super(itemView);
            attachment = itemView.findViewById(R.id.attachment);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION (-1) while a row is being removed, and it is
            // passed on unchanged.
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
