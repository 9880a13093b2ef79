/*
 * Lists found subtitles in a single-choice dialog built from the "extra.subtitles" argument. A tap
 * stores the row in selectedSubtitle through SubtitleItemClickListener. The download button then
 * hands that entry to the host through DownloadClickListener, and cancel just closes the dialog.
 */
package tv.danmaku.ijk.media.example.subtitle;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.example.R;

public final class SubtitleListDialog extends DialogFragment {
    ArrayList<SubtitleEntry> subtitles;
    SubtitleEntry selectedSubtitle;
    SubtitleSelectListener listener;
    private ListAdapter adapter;
    private List<Map<String, String>> items = new ArrayList<>();

    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without the listener is still accepted; the download button then does nothing.
        if (activity instanceof SubtitleSelectListener) {
            this.listener = (SubtitleSelectListener) activity;
        }
    }

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.subtitles = getArguments().getParcelableArrayList("extra.subtitles");

        // Rows are added in list order, so the dialog's row index points straight into subtitles.
        for (SubtitleEntry subtitle: this.subtitles) {
            Map<String, String> item = new HashMap<>();
            item.put("name", subtitle.fileName);
            item.put("lang", subtitle.language);
            this.items.add(item);
        }

        this.adapter = new SimpleAdapter(getContext(), items, R.layout.listitem_subtitle,
                new String[]{"name", "lang"}, new int[]{android.R.id.text1, android.R.id.text2});
    }

    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.subtitle)
                .setSingleChoiceItems(this.adapter, -1, new SubtitleItemClickListener(this))
                .setPositiveButton(R.string.subtitles_list_download, new DownloadClickListener(this))
                .setNegativeButton(R.string.subtitles_list_cancel, null)
                .create();
    }

    public interface SubtitleSelectListener {
        void onSubtitleSelected(SubtitleEntry subtitle);
    }
}
