/*
 * A request is made with a url, given headers and perhaps a body, and then execute sends it.
 * execute opens one connection, writes the body, reads only the status code and disconnects. No
 * response body or headers are returned.
 */
package com.dradanex.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A plain HTTP client over HttpURLConnection: a request with a body, or with form params, is
 * POSTed; one without is a GET.
 */
public final class HttpClient {

    public static final class HttpRequest {
        private final String url;
        /**
         * A public map that execute copies into request properties. params puts a Content-Type
         * entry here, and a later put can replace it.
         */
        public final Map<String, String> headers = new HashMap<>();
        private byte[] body;

        public HttpRequest(String url) {
            this.url = url;
        }

        public void setBody(byte[] body) {
            this.body = body;
        }

        /** Sends the params as an url-encoded form body. */
        public HttpRequest params(Map<String, String> params) throws UnsupportedEncodingException {
            // Pairs are joined with '&' in the map's iteration order, and each key and value is
            // URL-encoded as UTF-8. A null value becomes an empty string, so {q=a b, x=null} gives
            // q=a+b&x= in some order.
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            // This replaces any body set before. An empty map gives an empty but non-null body,
            // which still makes the request a POST.
            body = sb.toString().getBytes("UTF-8");
            return this;
        }

        public HttpResponse execute() throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Fifteen seconds each for connecting and for reading. A timeout surfaces as an
                // IOException from execute.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
                if (body != null) {
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    // Fixed-length mode sends the exact byte count up front instead of buffering
                    // the whole body.
                    conn.setFixedLengthStreamingMode(body.length);
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();
                }
                HttpResponse response = new HttpResponse();
                // getResponseCode completes the exchange. An HTTP error status such as 404 comes
                // back as this value, not as an exception.
                response.statusCode = conn.getResponseCode();
                return response;
            } finally {
                // The disconnect runs on the success path and the exception path alike.
                conn.disconnect();
            }
        }
    }

    public static final class HttpResponse {
        public int statusCode;
    }
}
