/*
 * Downloads a search-page archive, unpacks it into the app's files directory and finds its entry
 * page. ConfigFetcher calls downloadArchive, then unzipSearchPage on its result, then
 * findIndexHtml on that folder. Each step returns null on failure and accepts null from the step
 * before it.
 */
package com.dradanex;

import android.content.Context;
import android.text.TextUtils;

import com.dradanex.model.AppConfig;
import com.dradanex.util.ZipExtractor;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SearchPageLoader {

    AppConfig.SearchPage searchPage;
    Context              context;

    static final String  TAG = SearchPageLoader.class.getSimpleName();

    public SearchPageLoader(Context context, AppConfig.SearchPage searchPage) {
        this.context = context;
        this.searchPage = searchPage;
    }

    /**
     * Saves the body to search.zip in the files directory, replacing any earlier copy. Returns
     * null when the URL is malformed or any read or write fails, because saveFile is assigned only
     * after the URL and connection succeed and is cleared on IOException.
     */
    final File downloadArchive(String url) {
        File saveFile = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            String fileRoot = context.getFilesDir().getAbsolutePath();

            // set the download URL, a url that points to a file on the internet
            // this is the file to be downloaded
            URL obj = new URL(url);

            // create the new connection
            HttpURLConnection httpc = (HttpURLConnection) obj.openConnection();

            httpc.connect();
            in = httpc.getInputStream();

            // create a new file, to save the downloaded file
            saveFile = new File(fileRoot, "search.zip");
            if (saveFile.exists()) {
                saveFile.delete();
            }

            // read bytes from the input stream
            // write bytes to the output stream
            byte[] buffer = new byte[1024];
            out = new FileOutputStream(saveFile);
            int bufferLength = 0;
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((bufferLength = in.read(buffer)) != -1) {
                out.write(buffer, 0, bufferLength);
            }
            out.flush();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            saveFile = null;
        } finally {
            // close the streams when done
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return saveFile;
    }

    /**
     * Empties files/web/search or creates it, extracts the archive there and returns that folder.
     * Returns null for a null archive, or when deleting or extracting throws.
     */
    final File unzipSearchPage(File zipFile) {
        File outFile = null;
        try {
            if (zipFile != null) {
                String rootFolder = context.getFilesDir().getAbsolutePath();
                String webpageFolder = rootFolder + File.separator + "web";
                String searchpageFolder = webpageFolder + File.separator + "search";
                File searchFolder = new File(searchpageFolder);
                // Clearing the old contents first keeps a stale index page from a previous version
                // from being found.
                if (searchFolder.exists()) {
                    for (File temp : searchFolder.listFiles()) {
                        if (temp.isDirectory()) {
                            FileUtils.deleteDirectory(temp);
                        } else if (temp.isFile()) {
                            FileUtils.forceDelete(temp);
                        }
                    }
                } else {
                    searchFolder.mkdir();
                }
                // UnzipListener ignores progress, so only the completed extraction matters here.
                new ZipExtractor(zipFile.getAbsolutePath(), searchpageFolder).extract(new UnzipListener(this));
                outFile = searchFolder;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outFile;
    }

    /**
     * Depth-first search that returns the absolute path of the first index.html or index.htm in
     * listFiles order, descending into each subfolder as it is reached; e.g.
     * folder/site/index.html is found when no earlier entry matched.
     */
    public static String findIndexHtml(File folder) {
        String fileUrl = null;
        if (folder != null) {
            File[] files = folder.listFiles();
            for (File temp : files) {
                if (temp.isFile()) {
                    if (TextUtils.equals(temp.getName(), "index.html") || TextUtils.equals(temp.getName(), "index.htm")) {
                        fileUrl = temp.getAbsolutePath();
                        break;
                    }
                } else {
                    fileUrl = findIndexHtml(temp);
                    if (fileUrl != null) {
                        break;
                    }
                }
            }
        }
        return fileUrl;
    }
}
