/*
 * Provides the attachments page of the event wizard. It lists the file names held in the event's
 * "attachments" JSON array, with a first row for adding a file. Tapping that row opens the system
 * content picker. The picked file is read whole, Base64-encoded and posted with the token to
 * upload_attachment.php. When the site accepts it, the returned attachmentID and the file name are
 * appended both to the stored array and to the visible list.
 */
package co.uk.brinoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAttachments extends Fragment implements NewCPDAttachRecyclerAdapter.ItemClickListener {

    View vw;
    SharedPreferences e_prefs;
    RecyclerView recyclerView;
    NewCPDAttachRecyclerAdapter adapter;
    // row 0 is the "add attachment" entry, the file names follow
    List<String> attachments = new ArrayList<>();

    /**
     * The launcher is registered as a field, so registration happens when the fragment is built,
     * before it starts, as registerForActivityResult requires. The uri is null when the user
     * leaves the picker without choosing.
     */
    ActivityResultLauncher<String> picker = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
        if (uri != null) upload(uri);
    });

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_attachments, container, false);

        vw = rootView;
        e_prefs = getActivity().getSharedPreferences("event", Context.MODE_PRIVATE);

        // The list is rebuilt from the preferences each time the view is created, so returning to
        // this page does not duplicate rows. The empty first entry is the add row.
        attachments.clear();
        attachments.add("");
        try {
            JSONArray saved = stored();
            for (int i = 0; i < saved.length(); i++) {
                // Each stored entry must have a "filename". A malformed one stops the loop at that
                // point, keeping the rows already added.
                attachments.add(saved.getJSONObject(i).getString("filename"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        recyclerView = rootView.findViewById(R.id.recycler);
        adapter = new NewCPDAttachRecyclerAdapter(getActivity(), attachments);
        adapter.setClickListener(this);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    private JSONArray stored() throws JSONException {
        String saved = e_prefs.getString("attachments", "");
        // An empty or missing value gives an empty array, so a new event starts with only the add
        // row.
        return saved.equalsIgnoreCase("") ? new JSONArray() : new JSONArray(saved);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only the add row reacts to taps; file rows do nothing.
        if (position == 0) {
            picker.launch("*/*");
        }
    }

    // sends the picked file to the site and adds it to the event's attachments
    private void upload(Uri uri) {
        // The last path segment is the name used when the provider gives no display name column.
        String filename = uri.getLastPathSegment();
        // The cursor may be null; try-with-resources skips closing a null resource.
        try (Cursor c = getActivity().getContentResolver().query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getColumnIndex(OpenableColumns.DISPLAY_NAME) != -1) {
                filename = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            }
        }
        final String name = filename;
        Map<String, String> params = AppController.getInstance().tokenParams();
        params.put("filename", name);
        try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // The file is read in 8 KB chunks until read returns -1. The whole file is held in
            // memory, and Base64 makes the text about a third larger, so a 3 MB file is sent as
            // about 4 MB.
            for (int n; (n = in.read(buf)) != -1; ) bytes.write(buf, 0, n);
            // NO_WRAP keeps line breaks out of the form field.
            params.put("file", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            showMessage(e.toString());
            return;
        }

        AppController.getInstance().post("upload_attachment.php", params, obj -> {
            JSONObject attachment = new JSONObject();
            attachment.put("attachmentID", obj.getString("attachmentID"));
            attachment.put("filename", name);
            // The array is re-read from the preferences at reply time and the new entry is
            // appended to it. A JSONException here goes to showMessage through AppController.post.
            e_prefs.edit().putString("attachments", stored().put(attachment).toString()).apply();

            attachments.add(name);
            // The new name is the last entry, so only that row is inserted.
            adapter.notifyItemInserted(attachments.size() - 1);
        }, this::showMessage);
    }

    private void showMessage(String msg) {
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.parentview), msg, Snackbar.LENGTH_LONG);
        snackbar.setAnchorView(R.id.linearLayout);
        snackbar.show();
    }
}
