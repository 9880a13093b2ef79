package tv.danmaku.ijk.media.example.subtitle;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.b.n;
import android.support.v7.a.o;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;

import com.github.wtekiela.opensub4j.d.g;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.example.R;

public final class SubtitleListDialog extends n {
    ArrayList<g> subtitles;
    g selectedSubtitle;
    SubtitleSelectListener listener;
    private ListAdapter adapter;
    private List<Map<String, String>> items = new ArrayList<>();

    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SubtitleSelectListener) {
            this.listener = (SubtitleSelectListener) activity;
        }
    }

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.subtitles = getArguments().getParcelableArrayList("extra.subtitles");

        for (g subtitle: this.subtitles) {
            Map<String, String> item = new HashMap<>();
            item.put("name", subtitle.c);
            item.put("lang", subtitle.b);
            this.items.add(item);
        }

        this.adapter = new SimpleAdapter(getContext(), items, R.layout.listitem_subtitle,
                new String[]{"name", "lang"}, new int[]{android.R.id.text1, android.R.id.text2});
    }

    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return new o.a_2(getActivity())
                .a(R.string.subtitle)
                .a(this.adapter, -1, new SubtitleItemClickListener(this))
                .a(R.string.subtitles_list_download, new DownloadClickListener(this))
                .b(R.string.subtitles_list_cancel, null)
                .b();
    }

    public interface SubtitleSelectListener {
        void onSubtitleSelected(g subtitle);
    }
}
