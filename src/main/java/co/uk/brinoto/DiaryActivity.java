/*
 * Shows the signed-in user's events. onCreate wires DiaryRecyclerAdapter to the events list and
 * asks events.php for the events, sending the token. When the reply arrives, the events are
 * appended to that same list and the adapter is told to redraw. Tapping a row rewrites the "event"
 * preferences from that event and then opens ViewEvent, which reads them.
 */
package co.uk.brinoto;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user's CPD events from the site. Tapping one opens it in ViewEvent.
 */
public class DiaryActivity extends BaseActivity implements DiaryRecyclerAdapter.ItemClickListener {

    DiaryRecyclerAdapter adapter;
    /**
     * The adapter holds this very list rather than a copy, so anything added here appears only
     * after a notify call on the adapter.
     */
    List<JSONObject> events = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_diary;
    }

    @Override
    protected int getNavigationMenuItemId() {
        return R.id.diary;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new DiaryRecyclerAdapter(this, events);
        adapter.setClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.diary_list);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        rotateAdverts();

        // the wizard's "New CPD event added" or "CPD event updated"
        if (getIntent().getStringExtra("msg") != null) {
            showMessage(getIntent().getStringExtra("msg"));
        }
        getEvents();
    }

    private void getEvents() {
        AppController.getInstance().post("events.php", AppController.getInstance().tokenParams(), obj -> {
            JSONArray list = obj.getJSONArray("events");
            // Events are appended without clearing first. getEvents runs once per onCreate, so
            // each new screen starts from an empty list.
            for (int i = 0; i < list.length(); i++) events.add(list.getJSONObject(i));
            adapter.notifyDataSetChanged();
        }, this::showMessage);
    }

    @Override
    public void onItemClick(View view, int position) {
        JSONObject event = events.get(position);

        // the "event" preferences that ViewEvent and the wizard read; nothing of an earlier event stays
        SharedPreferences.Editor e = getSharedPreferences("event", MODE_PRIVATE).edit().clear();
        // optInt and optString return 0 and "" for missing fields, so an incomplete event still
        // fills every key.
        e.putInt("ID", event.optInt("ID"));
        for (String key : new String[]{"post_title", "post_type", "post_date", "url", "categories", "duration", "leave_type", "reflections", "outcomes"}) {
            e.putString(key, event.optString(key));
        }
        // Attachments are stored as JSON array text, and "[]" when the event has none. This lets
        // FragmentAttachments always parse it.
        e.putString("attachments", event.optJSONArray("attachments") == null ? "[]" : event.optJSONArray("attachments").toString());
        e.apply();

        // The edits above were applied to memory before this call, so ViewEvent sees this event
        // and not the previous one.
        startActivity(new Intent(this, ViewEvent.class));
    }
}
