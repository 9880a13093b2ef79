/*
 * Uploads stored analytics files. It collects files whose names start with "upload" from the
 * EventStore directory and posts each one to the stat endpoint, gzip-compressed when compression
 * succeeds. DomainManager supplies the host, and a failed response moves it on to the next domain.
 */
package com.dradanex;

import com.dradanex.analytics.EventStore;
import com.dradanex.http.HttpClient;
import com.dradanex.util.DomainManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public final class StatUploader implements Runnable {

    final XApplication application;

    public StatUploader(XApplication application) {
        this.application = application;
    }

    @SuppressWarnings("unused")
    @Override
    public final void run() {
        EventStore st = EventStore.getInstance(application.getApplicationContext());
        File dir = new File(st.directory);
        List<File> files = new ArrayList<>();

        if (dir.exists()) {
            final String prefix = "upload";
            for (File f : dir.listFiles()) {
                if (f.getName().startsWith(prefix)) {
                    files.add(f);
                }
            }
        }

        // A file is deleted only after an HTTP 200. If every domain fails or an IOException is
        // thrown, it stays on disk for a later run.
        for (File f : files) {
            try {
                org.apache.commons.io.FileUtils.readFileToString(f, Charset.defaultCharset());
                byte[] bytes = org.apache.commons.io.FileUtils.readFileToByteArray(f);
                byte[] zipBytes = EventStore.compress(bytes);

                DomainManager domainManager = DomainManager.getInstance(XApplication.getInstance().getApplicationContext());
                // Tries at most getDomainCount hosts. currentDomain is read again on each pass
                // because switchToNextDomain changes it; with three domains and failures on the
                // first two, the third is tried.
                for (int i = 0; i < domainManager.getDomainCount(); ++i) {
                    String url = domainManager.currentDomain + "/xplayer/zstat";
                    HttpClient.HttpRequest r = new HttpClient.HttpRequest(url);
                    // A null result from compress means the raw bytes are sent without the gzip
                    // header.
                    if (zipBytes != null) {
                        r.setBody(zipBytes);
                        r.headers.put("Content-Encoding", "gzip");
                    } else {
                        r.setBody(bytes);
                    }
                    HttpClient.HttpResponse response = r.execute();
                    if (response.statusCode == HttpURLConnection.HTTP_OK) {
                        domainManager.saveAvailableUrl();
                        f.delete();
                        break;
                    } else {
                        domainManager.switchToNextDomain();
                        continue;
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
