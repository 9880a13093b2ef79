/*
 * Logs in to an OpenSubtitles XML-RPC server and searches for subtitles off the main thread,
 * wrapping each result in a SubtitleEntry. One constructor searches by a local file, the other by
 * a given hash and size. doInBackground runs the search, and onPostExecute passes the list, or
 * null on any failure, to the callback.
 */
package tv.danmaku.ijk.media.example.subtitle;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.github.wtekiela.opensub4j.api.OpenSubtitles;
import com.github.wtekiela.opensub4j.impl.OpenSubtitlesImpl;
import com.github.wtekiela.opensub4j.response.SubtitleInfo;

import org.apache.xmlrpc.XmlRpcException;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class SubtitleSearchTask extends AsyncTask {
    private final String apiUrl;
    private final String username;
    private final String password;
    private final String language;
    private final String userAgent;
    private final String subtitleLang;
    private final String moviePath;
    private final String movieHash;
    private final long movieSize;
    private final String movieName;
    private SearchCallback listener;

    public SubtitleSearchTask(String apiUrl, String username, String password, String language, String userAgent, String subtitleLang, String moviePath, SearchCallback listener) {
        this.apiUrl = apiUrl;
        this.username = username;
        this.password = password;
        this.language = language;
        this.userAgent = userAgent;
        this.subtitleLang = subtitleLang;
        this.moviePath = moviePath;
        this.movieHash = null;
        this.movieSize = 0;
        this.movieName = null;
        this.listener = listener;
    }

    public SubtitleSearchTask(String apiUrl, String username, String password, String language, String userAgent, String subtitleLang, String movieName, String movieHash, long movieSize, SearchCallback listener) {
        this.apiUrl = apiUrl;
        this.username = username;
        this.password = password;
        this.language = language;
        this.userAgent = userAgent;
        this.subtitleLang = subtitleLang;
        this.movieHash = movieHash;
        this.movieSize = movieSize;
        this.movieName = movieName;
        // With moviePath null, searchSubtitles takes the hash branch.
        this.moviePath = null;
        this.listener = listener;
    }

    /**
     * params is unused; all search inputs come from the constructor fields.
     */
    protected final Object doInBackground(Object[] params) {
        List<SubtitleEntry> subtitles = searchSubtitles();
        return subtitles;
    }

    protected final void onPostExecute(Object list) {
        List<SubtitleEntry> subtitles = (List) list;
        super.onPostExecute(subtitles);
        // Runs on the main thread, so the listener may touch views. It is not called at all once
        // the task has been cancelled.
        this.listener.onSubtitlesFound(subtitles);
    }

    private List<SubtitleEntry> searchSubtitles() {
        List<SubtitleInfo> list = null;
        try {
            OpenSubtitles client = new OpenSubtitlesImpl(new URL(this.apiUrl));
            client.login(this.username, this.password, this.language, this.userAgent);
            // requested language, with English always added
            String str = "";
            // For "fre" the query is "fre,eng"; for "eng" it is just "eng"; for null or "" it is
            // "eng".
            if(!TextUtils.isEmpty(this.subtitleLang)) {
                str = str + this.subtitleLang;
                if(!TextUtils.equals(this.subtitleLang, "eng")) {
                    str = str + ",eng";
                }
            } else if(!TextUtils.equals(this.subtitleLang, "eng")) {
                str = str + "eng";
            }
            if(this.moviePath != null) {
                list = client.searchSubtitles(str, new File(this.moviePath));
            } else if(this.movieHash != null) {
                // The size is sent as decimal text, so 734003200 becomes "734003200".
                list = client.searchSubtitles(str, this.movieHash, String.valueOf(this.movieSize));
            }

            // A null list from the client is passed on as null, which the dialog reports as a
            // failure, while an empty list gives an empty result.
            if (list == null) return null;
            List<SubtitleEntry> entries = new ArrayList<>();
            for (SubtitleInfo info : list) entries.add(new SubtitleEntry(info));
            return entries;
        } catch(MalformedURLException e) {
            e.printStackTrace();
        } catch(XmlRpcException ex) {
            ex.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }
        // Any URL, XML-RPC or I/O error is printed and turned into a null result.
        return null;
    }

    public interface SearchCallback {
        void onSubtitlesFound(List<SubtitleEntry> list);
    }
}
