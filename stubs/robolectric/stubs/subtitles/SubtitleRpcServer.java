/*
 * Stand-in for the subtitle search service's XML-RPC server (a partner service of the app's
 * maker, not reachable here), as the opensub4j 0.1.2 client calls it: LogIn, SearchSubtitles by
 * movie hash and byte size, DownloadSubtitles by subtitle file id. It serves the real subtitle
 * files of one folder: a subtitle belongs to the video of the same base name in that folder
 * ("movie.srt" to "movie.mp4"), and each video's hash is computed from its bytes with opensub4j's
 * own hash calculator. Listens on 127.0.0.1 only. Run alone: java stubs.subtitles.SubtitleRpcServer
 * FOLDER [PORT]; the app reaches it through the subtitle URL preference
 * ("pref.opensubtitles_url" = http://127.0.0.1:PORT/xml-rpc).
 */
package stubs.subtitles;

import com.github.wtekiela.opensub4j.file.OpenSubtitlesFileHashCalculator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public final class SubtitleRpcServer {

    private static final String[] SUBTITLE_EXTENSIONS = {"srt", "ass", "ssa", "scc", "stl", "ttml"};

    /**
     * One subtitle file and the hash and size of its video.
     */
    static final class Entry {
        int fileId;
        File subtitle;
        String movieHash;
        long movieSize;
    }

    private final List<Entry> entries = new ArrayList<>();
    private final HttpServer server;

    public SubtitleRpcServer(File folder, int port) throws IOException {
        File[] files = folder.listFiles();
        int nextId = 1;
        if (files != null) {
            for (File video : files) {
                if (video.isDirectory() || isSubtitle(video)) continue;
                String hash = new OpenSubtitlesFileHashCalculator().calculateHash(video);
                for (File subtitle : files) {
                    if (isSubtitle(subtitle) && baseName(subtitle).equals(baseName(video))) {
                        Entry entry = new Entry();
                        entry.fileId = nextId++;
                        entry.subtitle = subtitle;
                        entry.movieHash = hash;
                        entry.movieSize = video.length();
                        entries.add(entry);
                    }
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * The URL to put in the subtitle URL preference.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/xml-rpc";
    }

    private static boolean isSubtitle(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        for (String extension : SUBTITLE_EXTENSIONS) {
            if (name.endsWith("." + extension)) return true;
        }
        return false;
    }

    private static String baseName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] response;
        try {
            Element call = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(exchange.getRequestBody()).getDocumentElement();
            String method = text(child(call, "methodName"));
            List<Object> params = new ArrayList<>();
            Element paramsElement = child(call, "params");
            if (paramsElement != null) {
                for (Node n = paramsElement.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) params.add(parseValue(child((Element) n, "value")));
                }
            }
            response = ("<?xml version=\"1.0\"?><methodResponse><params><param>"
                    + value(call(method, params)) + "</param></params></methodResponse>").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            Map<String, Object> fault = new LinkedHashMap<>();
            fault.put("faultCode", 1);
            fault.put("faultString", String.valueOf(e));
            response = ("<?xml version=\"1.0\"?><methodResponse><fault>" + value(fault)
                    + "</fault></methodResponse>").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(200, response.length);
        OutputStream out = exchange.getResponseBody();
        out.write(response);
        out.close();
    }

    private Map<String, Object> call(String method, List<Object> params) throws IOException {
        Map<String, Object> result = reply("200 OK");
        switch (method) {
            case "LogIn":
                result.put("token", UUID.randomUUID().toString());
                return result;
            case "LogOut":
            case "NoOperation":
                return result;
            case "SearchSubtitles": {
                List<Object> data = new ArrayList<>();
                for (Object query : (List<?>) params.get(1)) {
                    Map<?, ?> q = (Map<?, ?>) query;
                    for (Entry entry : entries) {
                        if (entry.movieHash.equalsIgnoreCase(String.valueOf(q.get("moviehash")))
                                && String.valueOf(entry.movieSize).equals(String.valueOf(q.get("moviebytesize")))) {
                            data.add(subtitleInfo(entry));
                        }
                    }
                }
                result.put("data", data);
                return result;
            }
            case "DownloadSubtitles": {
                List<Object> data = new ArrayList<>();
                for (Object id : (List<?>) params.get(1)) {
                    for (Entry entry : entries) {
                        if (String.valueOf(entry.fileId).equals(String.valueOf(id))) {
                            Map<String, Object> file = new LinkedHashMap<>();
                            file.put("idsubtitlefile", String.valueOf(entry.fileId));
                            file.put("data", gzipBase64(Files.readAllBytes(entry.subtitle.toPath())));
                            data.add(file);
                        }
                    }
                }
                result.put("data", data);
                return result;
            }
            default:
                throw new IOException("unknown method " + method);
        }
    }

    private static Map<String, Object> reply(String status) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("status", status);
        result.put("seconds", 0.01);
        return result;
    }

    private static Map<String, Object> subtitleInfo(Entry entry) {
        Map<String, Object> info = new LinkedHashMap<>();
        String name = entry.subtitle.getName();
        info.put("IDSubtitle", String.valueOf(entry.fileId));
        info.put("IDSubtitleFile", String.valueOf(entry.fileId));
        info.put("SubDownloadsCnt", "0");
        info.put("LanguageName", "English");
        info.put("SubFileName", name);
        info.put("SubFormat", name.substring(name.lastIndexOf('.') + 1));
        info.put("SubtitlesLink", "");
        info.put("SubDownloadLink", "");
        info.put("ZipDownloadLink", "");
        return info;
    }

    private static String gzipBase64(byte[] bytes) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(buffer);
        gzip.write(bytes);
        gzip.close();
        return Base64.getEncoder().encodeToString(buffer.toByteArray());
    }

    private static Element child(Element parent, String name) {
        if (parent == null) return null;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) return (Element) n;
        }
        return null;
    }

    private static String text(Element element) {
        return element == null ? "" : element.getTextContent().trim();
    }

    /**
     * XML-RPC value to String / Integer / Double / Boolean / List / Map (a bare value is a string).
     */
    private static Object parseValue(Element value) {
        for (Node n = value.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) continue;
            Element typed = (Element) n;
            switch (typed.getNodeName()) {
                case "int":
                case "i4":
                    return Integer.valueOf(text(typed));
                case "double":
                    return Double.valueOf(text(typed));
                case "boolean":
                    return "1".equals(text(typed));
                case "array": {
                    List<Object> list = new ArrayList<>();
                    Element data = child(typed, "data");
                    for (Node v = data == null ? null : data.getFirstChild(); v != null; v = v.getNextSibling()) {
                        if (v instanceof Element) list.add(parseValue((Element) v));
                    }
                    return list;
                }
                case "struct": {
                    Map<String, Object> map = new LinkedHashMap<>();
                    for (Node m = typed.getFirstChild(); m != null; m = m.getNextSibling()) {
                        if (m instanceof Element) map.put(text(child((Element) m, "name")), parseValue(child((Element) m, "value")));
                    }
                    return map;
                }
                default:
                    return typed.getTextContent();
            }
        }
        return value.getTextContent();
    }

    private static String value(Object object) {
        StringBuilder sb = new StringBuilder("<value>");
        if (object instanceof Double) {
            sb.append("<double>").append(object).append("</double>");
        } else if (object instanceof Integer) {
            sb.append("<int>").append(object).append("</int>");
        } else if (object instanceof List) {
            sb.append("<array><data>");
            for (Object item : (List<?>) object) sb.append(value(item));
            sb.append("</data></array>");
        } else if (object instanceof Map) {
            sb.append("<struct>");
            for (Map.Entry<?, ?> member : ((Map<?, ?>) object).entrySet()) {
                sb.append("<member><name>").append(member.getKey()).append("</name>").append(value(member.getValue())).append("</member>");
            }
            sb.append("</struct>");
        } else {
            sb.append("<string>").append(escape(String.valueOf(object))).append("</string>");
        }
        return sb.append("</value>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException {
        SubtitleRpcServer server = new SubtitleRpcServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        server.start();
        System.out.println(server.getUrl());
    }
}
