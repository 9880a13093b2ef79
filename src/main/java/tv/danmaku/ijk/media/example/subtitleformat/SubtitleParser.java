/*
 * parse lowercases the file name and picks a format parser from its extension; an unknown
 * extension throws IOException. The text formats work on the string from read, which strips a byte
 * order mark and turns every line ending into a newline. TTML is parsed from the file itself with
 * the DOM parser. Every timestamp is converted to milliseconds through millis, clock and fraction.
 * Each parser adds its captions to a fresh SubtitleTrackSet.
 */
package tv.danmaku.ijk.media.example.subtitleformat;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the subtitle formats the player opens (.srt, .ass/.ssa, .scc, .stl, .ttml) into a
 * SubtitleTrackSet. Text files are read as UTF-8.
 */
public final class SubtitleParser {

    /**
     * Groups 1 to 4 hold the start hours, minutes, seconds and fraction; groups 5 to 8 hold the
     * same for the end. The fraction may follow a comma or a dot.
     */
    private static final Pattern SRT_TIME = Pattern.compile("(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)");

    /**
     * Groups 1 to 3 are h, m and s. Group 4 is the optional separator and group 5 the digits after
     * it; both are null when the value has no separator.
     */
    private static final Pattern CLOCK = Pattern.compile("(\\d+):(\\d+):(\\d+)(?:([.,:;])(\\d+))?");

    private SubtitleParser() {
    }

    public static SubtitleTrackSet parse(File file) throws IOException {
        // Locale.US keeps the lowercasing independent of the device language when the extension is
        // compared.
        String name = file.getName().toLowerCase(Locale.US);
        // The file is read as text before dispatch, even for TTML and for unknown extensions.
        String content = read(file);
        if (name.endsWith(".srt")) return parseSrt(content);
        if (name.endsWith(".ass") || name.endsWith(".ssa")) return parseAss(content);
        if (name.endsWith(".scc")) return parseScc(content);
        if (name.endsWith(".stl")) return parseStl(content);
        if (name.endsWith(".ttml") || name.endsWith(".xml")) return parseTtml(file);
        throw new IOException("unknown subtitle format: " + file.getName());
    }

    private static String read(File file) throws IOException {
        // The buffer is sized from the file length, and the loop fills it, since one read call may
        // return fewer bytes than asked.
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int offset = 0;
            while (offset < data.length) {
                int n = in.read(data, offset, data.length - offset);
                if (n < 0) break;
                offset += n;
            }
        } finally {
            in.close();
        }
        String text = new String(data, "UTF-8");
        if (text.startsWith("\uFEFF")) text = text.substring(1);
        // CRLF is replaced first and lone CR second, so "\r\n" becomes one newline rather than
        // two.
        return text.replace("\r\n", "\n").replace('\r', '\n');
    }

    /**
     * Blocks apart by blank lines: an optional number, "start --> end", then the text lines.
     */
    static SubtitleTrackSet parseSrt(String content) {
        SubtitleTrackSet set = new SubtitleTrackSet();
        // Blocks are split on blank lines, counting lines that hold only whitespace as blank.
        for (String block : content.split("\n\\s*\n")) {
            String[] lines = block.trim().split("\n");
            for (int i = 0; i < lines.length; i++) {
                Matcher m = SRT_TIME.matcher(lines[i]);
                // The first line that holds a timing is used, so an index line before it is
                // skipped. A block with no timing line adds nothing.
                if (!m.find()) continue;
                long start = millis(m.group(1), m.group(2), m.group(3), m.group(4));
                // Example: "00:01:02,500" gives (0*3600 + 1*60 + 2)*1000 + 500 = 62500 ms.
                long end = millis(m.group(5), m.group(6), m.group(7), m.group(8));
                StringBuilder text = new StringBuilder();
                for (int j = i + 1; j < lines.length; j++) {
                    if (text.length() > 0) text.append('\n');
                    // HTML-like tags such as <i> are stripped, and all lines after the timing line
                    // are joined with newlines.
                    text.append(lines[j].replaceAll("<[^>]*>", ""));
                }
                set.add(new SubtitleTrack(start, end, text.toString()));
                // Only one caption is taken per block.
                break;
            }
        }
        return set;
    }

    /**
     * "Dialogue:" lines of the [Events] section, fields in the order of its "Format:" line; the
     * text is the last field and may hold commas. Style overrides {...} are dropped, \N breaks.
     */
    static SubtitleTrackSet parseAss(String content) {
        SubtitleTrackSet set = new SubtitleTrackSet();
        List<String> format = new ArrayList<>();
        for (String line : content.split("\n")) {
            // Each Format line replaces the field list, so dialogue lines use the field names from
            // the nearest Format line above them.
            if (line.startsWith("Format:")) {
                format.clear();
                for (String field : line.substring(7).split(",")) format.add(field.trim().toLowerCase(Locale.US));
            } else if (line.startsWith("Dialogue:") && format.contains("text")) {
                // The split limit equal to the number of fields keeps every comma of the last
                // field, the text, inside that field. A line with fewer fields than the format
                // names is skipped.
                String[] fields = line.substring(9).split(",", format.size());
                if (fields.length < format.size()) continue;
                // Example: "0:00:01.50" gives 1000 + fraction("50") = 1500 ms. The 25 frames per
                // second applies only if a frame separator appears.
                long start = clock(fields[format.indexOf("start")].trim(), 25);
                long end = clock(fields[format.indexOf("end")].trim(), 25);
                String text = fields[format.indexOf("text")].replaceAll("\\{[^}]*\\}", "")
                        .replace("\\N", "\n").replace("\\n", "\n").replace("\\h", " ").trim();
                set.add(new SubtitleTrack(start, end, text));
            }
        }
        return set;
    }

    /**
     * Scenarist (CEA-608 pop-on): each line is a timecode and hex byte pairs. Printable bytes
     * fill a buffer, 942f (end of caption) shows it from that line's time, and 942c (erase) or the
     * next caption ends it. Timecodes are in frames at 30 per second.
     */
    static SubtitleTrackSet parseScc(String content) {
        // buffer collects the caption being built. shown and shownAt hold the caption on screen
        // and the time it appeared, until an erase, a new caption or the end of the file closes
        // it.
        SubtitleTrackSet set = new SubtitleTrackSet();
        StringBuilder buffer = new StringBuilder();
        String shown = null;
        long shownAt = 0;
        for (String line : content.split("\n")) {
            String[] parts = line.trim().split("\\s+");
            // Lines without a leading timecode, such as the header or blank lines, are skipped.
            if (parts.length < 2 || !CLOCK.matcher(parts[0]).matches()) continue;
            // Example at 30 frames per second: "00:00:01:15" gives 1000 + 15*1000/30 = 1500 ms.
            // ";" is treated like ":".
            long time = clock(parts[0], 30);
            String lastCode = null;
            for (int i = 1; i < parts.length; i++) {
                // Only four-digit hex words are used; any other token is skipped.
                if (parts[i].length() != 4) continue;
                // Masking with 0x7f7f clears the parity bit of both bytes before the codes are
                // compared.
                int word = Integer.parseInt(parts[i], 16) & 0x7f7f;
                int high = word >> 8, low = word & 0x7f;
                if (high >= 0x10 && high < 0x20) {
                    // control codes come twice; the repeat is skipped
                    if (parts[i].equals(lastCode)) continue;
                    lastCode = parts[i];
                    if (word == 0x142c || word == 0x142f) {
                        if (shown != null) set.add(new SubtitleTrack(shownAt, time, shown));
                        shown = null;
                    }
                    // End of caption moves the buffer into shown and clears it. A carriage return,
                    // or a row address (low byte 0x40 or above), adds a newline, but never as the
                    // first character and never twice in a row.
                    if (word == 0x142f) {
                        shown = buffer.toString().trim();
                        shownAt = time;
                        buffer.setLength(0);
                    } else if ((word == 0x142d || low >= 0x40) && buffer.length() > 0
                            && buffer.charAt(buffer.length() - 1) != '\n') {
                        // carriage return or a row address: a line break
                        buffer.append('\n');
                    }
                    continue;
                }
                // A printable word clears lastCode, so a later identical control code is not taken
                // as a repeat.
                lastCode = null;
                if (high >= 0x20) buffer.append((char) high);
                // Each byte from 0x20 upwards becomes one character; lower bytes, such as 0x00
                // padding, are dropped.
                if (low >= 0x20) buffer.append((char) low);
            }
        }
        // A caption still on screen at the end of the file gets a fixed 4000 ms duration.
        if (shown != null && shown.length() > 0) set.add(new SubtitleTrack(shownAt, shownAt + 4000, shown));
        return set;
    }

    /**
     * Spruce text STL: "start , end , text" with hh:mm:ss:ff timecodes (25 frames per second)
     * and | for a line break; $ lines are settings and // lines comments.
     */
    static SubtitleTrackSet parseStl(String content) {
        SubtitleTrackSet set = new SubtitleTrackSet();
        for (String line : content.split("\n")) {
            if (line.startsWith("$") || line.startsWith("//")) continue;
            // The split limit of 3 keeps commas inside the text field.
            String[] fields = line.split(",", 3);
            if (fields.length < 3 || !CLOCK.matcher(fields[0].trim()).matches()) continue;
            // Example at 25 frames per second: "00:00:02:10" gives 2000 + 10*1000/25 = 2400 ms.
            set.add(new SubtitleTrack(clock(fields[0].trim(), 25), clock(fields[1].trim(), 25),
                    fields[2].trim().replace("|", "\n")));
        }
        return set;
    }

    /**
     * TTML: each <p> with begin and end (or dur); <br/> is a line break.
     */
    static SubtitleTrackSet parseTtml(File file) throws IOException {
        SubtitleTrackSet set = new SubtitleTrackSet();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness lets getElementsByTagNameNS("*", "p") find p in any namespace,
            // and gives elements the local name that appendText compares with "br".
            factory.setNamespaceAware(true);
            NodeList paragraphs = factory.newDocumentBuilder().parse(file).getElementsByTagNameNS("*", "p");
            for (int i = 0; i < paragraphs.getLength(); i++) {
                Element p = (Element) paragraphs.item(i);
                // A paragraph without begin is skipped.
                if (p.getAttribute("begin").length() == 0) continue;
                long start = ttmlTime(p.getAttribute("begin"));
                // end wins over dur. With neither, ttmlTime("") returns 0, so the caption ends at
                // its start.
                long end = p.getAttribute("end").length() > 0 ? ttmlTime(p.getAttribute("end"))
                        : start + ttmlTime(p.getAttribute("dur"));
                StringBuilder text = new StringBuilder();
                appendText(p, text);
                set.add(new SubtitleTrack(start, end, text.toString().trim()));
            }
        } catch (Exception e) {
            // Any parser or number error is rethrown as IOException naming the file, which is the
            // only failure callers of parse see.
            throw new IOException("bad TTML: " + file.getName(), e);
        }
        return set;
    }

    private static void appendText(Node node, StringBuilder text) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            // Whitespace runs in text nodes collapse to one space, br becomes a newline, and other
            // elements such as span are searched recursively.
            if (child.getNodeType() == Node.TEXT_NODE) text.append(child.getNodeValue().replaceAll("\\s+", " "));
            else if ("br".equals(child.getLocalName())) text.append('\n');
            else appendText(child, text);
        }
    }

    /**
     * "hh:mm:ss.fff", "hh:mm:ss:ff" (30 frames), or an offset such as "1.5s" or "500ms".
     */
    private static long ttmlTime(String value) {
        value = value.trim();
        // The "ms" check must come before the "s" check, since "500ms" also ends with "s". "500ms"
        // gives 500.
        if (value.endsWith("ms")) return (long) Double.parseDouble(value.substring(0, value.length() - 2));
        // "1.5s" gives 1.5 * 1000 = 1500 ms; the cast drops anything below a whole ms.
        if (value.endsWith("s")) return (long) (Double.parseDouble(value.substring(0, value.length() - 1)) * 1000);
        return clock(value, 30);
    }

    /**
     * h:mm:ss with a fraction after '.' or ',' or frames after ':' or ';'.
     */
    private static long clock(String value, int framesPerSecond) {
        Matcher m = CLOCK.matcher(value);
        // A value that does not match, including an empty string, gives 0 instead of throwing.
        if (!m.matches()) return 0;
        long ms = (Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3))) * 1000;
        if (m.group(4) == null) return ms;
        if (m.group(4).equals(".") || m.group(4).equals(",")) return ms + fraction(m.group(5));
        // Frames are scaled by the given rate with integer division. For example, 12 frames at 25
        // per second is 12*1000/25 = 480 ms.
        return ms + Long.parseLong(m.group(5)) * 1000 / framesPerSecond;
    }

    private static long millis(String h, String m, String s, String fraction) {
        return (Long.parseLong(h) * 3600 + Long.parseLong(m) * 60 + Long.parseLong(s)) * 1000 + fraction(fraction);
    }

    /**
     * Decimal fraction of a second as ms: "5" is 500, "25" is 250, "250" is 250.
     */
    private static long fraction(String digits) {
        // Digits beyond the third are dropped, so "1234" gives 123.
        String ms = (digits + "00").substring(0, 3);
        return Long.parseLong(ms);
    }
}
