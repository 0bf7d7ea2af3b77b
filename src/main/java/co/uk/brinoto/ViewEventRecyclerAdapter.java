/*
 * Renders the ten-entry event detail list built by ViewEvent as rows of three kinds.
 * getItemViewType maps each position to a header, plain-text or titled-list type, and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder then fills each row by
 * position rather than by type. Categories and attachments are rebuilt from the raw "event"
 * preferences: category ids are looked up in the app controller's parallel id and name lists, and
 * attachments are parsed from a JSON array. Row taps go to the registered listener, and the
 * header's back button closes the hosting activity.
 */
package co.uk.brinoto;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewEventRecyclerAdapter extends RecyclerView.Adapter<ViewEventRecyclerAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Positions are fixed by ViewEvent: for example index 2 is the date, 3 the url and 5 the
     * duration.
     */
    public List<String> details;
    private Context ctx;
    SharedPreferences e_prefs;
    List<String> cat_names, cat_termid, cat_parents;


    // data is passed into the constructor
    ViewEventRecyclerAdapter(Context c, List<String> d) {
        this.mInflater = LayoutInflater.from(c);
        ctx = c;
        details = d;
        // This is the same file ViewEvent reads; getCats and getAttach take their values from it
        // rather than from details.
        e_prefs = c.getSharedPreferences("event", Context.MODE_PRIVATE);

        // category lookup lists held by the app controller
        cat_names = AppController.getInstance().cat_names;
        // cat_termid and cat_names are indexed in step, so the position of an id in cat_termid
        // selects its name in cat_names.
        cat_termid = AppController.getInstance().cat_termid;
        cat_parents = AppController.getInstance().cat_parents;

    }


    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        int resid;

        // Types come from getItemViewType, and any other value falls back to the header layout.
        switch (viewType) {

            case 1:
                resid = R.layout.item_viewevent_header;
                break;
            case 2:
                resid = R.layout.item_viewevent_plain;
                break;
            case 3:
                resid = R.layout.item_viewevent_list;
                break;
            default:
                resid = R.layout.item_viewevent_header;
                break;

        }

        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        view = mInflater.inflate(resid, parent, false);
        return new ViewHolder(view);

    }


    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Each case may touch only the holder fields its layout has, because findViewById left the
        // rest null. Position 0 uses the header views, positions 4, 7, 8 and 9 use title and list,
        // and the rest use plaintext.
        switch (position) {

           case 0:

               // close button clicked - returns back to view events page
               holder.back.setOnClickListener(new View.OnClickListener() {
                   // Casting the context to Activity requires the adapter to be built with an
                   // activity, as ViewEvent does.
                   @Override
                   public void onClick(View v) {
                       ((Activity)ctx).finish();
                   }
               });

               // no edit icon for labelled courses
               if (details.get(3).equalsIgnoreCase("LearnDash Course")) {
                   // Index 3 is the url field, and the same case-insensitive test in
                   // ViewEvent.onItemClick blocks editing, so the icons are hidden exactly when a
                   // tap would not edit. INVISIBLE keeps their space in the layout.
                   holder.edit_icon.setVisibility(View.INVISIBLE);
                   holder.edit_events.setVisibility(View.INVISIBLE);
               }
               break;

            case 1:
                holder.plaintext.setText(details.get(position));
                break;

            case 2:
                // dateTo expects yyyy-MM-dd HH:mm:ss and returns an empty string, giving a blank
                // row, if the value does not parse.
                holder.plaintext.setText(Utils.dateTo(details.get(position), "dd-MM-yyyy"));
                break;

            case 3:

                // An empty url shows "No URL" instead of a blank row.
                if (details.get(position).equalsIgnoreCase("")) {
                    holder.plaintext.setText("No URL");
                } else {
                    holder.plaintext.setText(details.get(position));
                }

                break;

            case 4:
                holder.title.setText(ctx.getResources().getString(R.string.heading_categories_diary));
                holder.list.setText(getCats());
                break;

            case 5:
                // Duration is stored as days,hours,minutes, so "0,1,30" shows "1 hour, 30
                // minutes".
                holder.plaintext.setText(Utils.niceDuration(details.get(position)));
                break;

            case 6:
                holder.plaintext.setText(details.get(position));
                break;

            case 7:
                holder.title.setText("Reflections");
                holder.list.setText(details.get(position));
                break;

            case 8:
                holder.title.setText("Outcomes");
                holder.list.setText(details.get(position));
                break;

            case 9:
                holder.title.setText(ctx.getResources().getString(R.string.heading_attachments_diary));
                holder.list.setText(getAttach());
                break;

       }

    }


    // merge categories into a single string for display
    private Spanned getCats() {

        String bodylist = "";

        // The split trims spaces around each comma, so "12, 7 ,3" gives 12, 7 and 3. Ids missing
        // from cat_termid are skipped, and each found name becomes its own paragraph.
        List<String> cats_list = Arrays.asList(e_prefs.getString("categories", "").split("\\s*,\\s*"));

        for (int i=0; i<cats_list.size(); i++) {
            int idx = cat_termid.indexOf(cats_list.get(i));
            if (idx != -1) {
                bodylist = bodylist + "<p>" + cat_names.get(idx) + "</p>";
            }
        }

        // FROM_HTML_MODE_COMPACT exists from API 24; older devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(bodylist, Html.FROM_HTML_MODE_COMPACT);
        } else {
            //noinspection deprecation
            return Html.fromHtml(bodylist);
        }

    }


    // merge attachments into a single string for viewing
    private Spanned getAttach() {

        String bodylist = "";

        try {

            // An empty or malformed stored value throws JSONException, which leaves bodylist empty
            // and the row blank. A valid empty array shows "None".
            JSONArray mainAtt = new JSONArray(e_prefs.getString("attachments", ""));

            if (mainAtt.length() > 0) {
                for(int i=0; i < mainAtt.length(); i++){
                    JSONObject aObj = (JSONObject) mainAtt.get(i);
                    // Each element must be an object with a filename key.
                    bodylist = bodylist + "<p>" + aObj.getString("filename") + "</p>";
                }
            } else {
                bodylist = "None";
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(bodylist, Html.FROM_HTML_MODE_COMPACT);
        } else {
            //noinspection deprecation
            return Html.fromHtml(bodylist);
        }

    }



    // total number of rows
    @Override
    public int getItemCount() {
        // ViewEvent passes ten entries, one for each case in onBindViewHolder.
        return details.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Only views present in the inflated layout are found; the others stay null.
         */
        TextView plaintext, title, list, edit_events;
        ImageButton back;
        ImageView edit_icon;

        ViewHolder(View itemView) {
            super(itemView);
            plaintext = itemView.findViewById(R.id.plaintext);
            title = itemView.findViewById(R.id.title);
            list = itemView.findViewById(R.id.list);
            edit_events = itemView.findViewById(R.id.edit_events);
            back = itemView.findViewById(R.id.back);
            edit_icon = itemView.findViewById(R.id.edit_icon);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if (mClickListener != null) {
                // getAdapterPosition gives the row's current position, which the listener uses as
                // an index into the details order.
                mClickListener.onItemClick(view, getAdapterPosition());
            }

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

    // need to return one of the ints from list above
    @Override
    public int getItemViewType(int position) {

        // Position 0 is the header (type 1); 1, 2, 3, 5 and 6 are plain text (type 2); 4 and every
        // later position use the titled list (type 3).
        switch (position) {

            case 0:
                return 1;
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
                return 2;
            default:
                return 3;

        }
    }

}
