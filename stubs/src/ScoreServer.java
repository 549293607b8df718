/*
 * Stand-in for the game's online score service (api.scores.example), which is not reachable here.
 * The emulated phone reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT),
 * so requests carry absolute URIs and only their path is matched.
 *
 * Usage: java -cp stubs.jar ScoreServer PORT [LATEST_VERSION [SCORES_FILE]]
 *   PORT            port to listen on, on 127.0.0.1 only
 *   LATEST_VERSION  dotted version, e.g. 1.2.0; a /display request whose ver parameter is older
 *                   gets the download link instead of the scores ("-" or absent: never)
 *   SCORES_FILE     file the scores are loaded from at start and appended to on each upload, one
 *                   "score TAB level TAB URL-encoded name" line each (absent: kept in memory only)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** HTTP server that keeps the high scores and tells outdated clients where the new version is. */
public final class ScoreServer {
    private static final String DISPLAY_PATH = "/display/tank.aspx";
    private static final String UPLOAD_PATH = "/upscore/tank.aspx";

    private final int port;
    private final String latestVersion;
    private final File scoresFile;
    /** Kept highest score first; equal scores in upload order. */
    private final List<Entry> entries = new ArrayList<>();

    /** One uploaded score. */
    private static final class Entry {
        final String name;
        final int level;
        final int score;

        Entry(String name, int level, int score) {
            this.name = name;
            this.level = level;
            this.score = score;
        }
    }

    /** A reply: status, content type and body. */
    private static final class Reply {
        final int status;
        final String contentType;
        final String body;

        Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private ScoreServer(int port, String latestVersion, File scoresFile) {
        this.port = port;
        this.latestVersion = latestVersion;
        this.scoresFile = scoresFile;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1 || args.length > 3) {
            System.err.println("usage: java ScoreServer PORT [LATEST_VERSION [SCORES_FILE]]");
            System.exit(2);
        }
        final int port = Integer.parseInt(args[0]);
        final String latestVersion = args.length > 1 && !"-".equals(args[1]) ? args[1] : null;
        final File scoresFile = args.length > 2 ? new File(args[2]) : null;
        final ScoreServer server = new ScoreServer(port, latestVersion, scoresFile);
        server.load();
        server.start();
    }

    private void start() throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("ScoreServer listening on 127.0.0.1:" + port
                + (latestVersion != null ? ", latest version " + latestVersion : "")
                + (scoresFile != null ? ", scores in " + scoresFile : ""));
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery());
        } catch (IllegalArgumentException e) {
            reply = new Reply(400, "text/plain; charset=UTF-8", "Bad request: " + e.getMessage());
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + reply.status);
        final byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Reply answer(String path, String rawQuery) throws IOException {
        final Map<String, String> query = parseQuery(rawQuery);
        if (DISPLAY_PATH.equals(path)) {
            final String version = query.get("ver");
            if (latestVersion != null && version != null && compareVersions(latestVersion, version) > 0) {
                return new Reply(200, "text/plain; charset=UTF-8",
                        "http://127.0.0.1:" + port + "/download/Stalingrad.jad");
            }
            return new Reply(200, "text/xml; charset=UTF-8", scoresXml());
        }
        if (UPLOAD_PATH.equals(path)) {
            final String name = query.get("name");
            if (name == null) {
                throw new IllegalArgumentException("name missing");
            }
            add(new Entry(name, parseCount(query, "level"), parseCount(query, "score")), true);
            return new Reply(200, "text/plain; charset=UTF-8", "OK");
        }
        return new Reply(404, "text/plain; charset=UTF-8", "Not found");
    }

    /** Decodes name=value pairs as UTF-8; a malformed escape throws IllegalArgumentException. */
    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        final Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            final int equals = pair.indexOf('=');
            final String name = equals < 0 ? pair : pair.substring(0, equals);
            final String value = equals < 0 ? "" : pair.substring(equals + 1);
            query.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return query;
    }

    private static int parseCount(Map<String, String> query, String name) {
        final String text = query.get(name);
        final int value;
        try {
            value = Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name + " is not a number: " + text);
        }
        if (value < 0) {
            throw new IllegalArgumentException(name + " is negative: " + value);
        }
        return value;
    }

    /** Compares dotted numbers part by part; a missing or non-numeric part counts as 0. */
    static int compareVersions(String first, String second) {
        final String[] firstParts = first.trim().split("\\.");
        final String[] secondParts = second.trim().split("\\.");
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            final int difference = Long.compare(versionPart(firstParts, i), versionPart(secondParts, i));
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        try {
            return Long.parseLong(parts[index].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private synchronized String scoresXml() {
        final StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Scores>\n");
        for (Entry entry : entries) {
            xml.append("<Tank90><msisdn>").append(escapeXml(entry.name)).append("</msisdn><score>")
                    .append(entry.score).append("</score></Tank90>\n");
        }
        return xml.append("</Scores>\n").toString();
    }

    private static String escapeXml(String text) {
        final StringBuilder escaped = new StringBuilder();
        for (char c : text.toCharArray()) {
            switch (c) {
            case '<':
                escaped.append("&lt;");
                break;
            case '>':
                escaped.append("&gt;");
                break;
            case '&':
                escaped.append("&amp;");
                break;
            case '"':
                escaped.append("&quot;");
                break;
            case '\'':
                escaped.append("&apos;");
                break;
            default:
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /** Inserts after all entries with the same or a higher score; saves it to the file when asked. */
    private synchronized void add(Entry entry, boolean save) throws IOException {
        int index = 0;
        while (index < entries.size() && entries.get(index).score >= entry.score) {
            index++;
        }
        entries.add(index, entry);
        if (save && scoresFile != null) {
            try (Writer out = new OutputStreamWriter(new FileOutputStream(scoresFile, true), StandardCharsets.UTF_8)) {
                out.write(entry.score + "\t" + entry.level + "\t" + URLEncoder.encode(entry.name, "UTF-8") + "\n");
            }
        }
    }

    private void load() throws IOException {
        if (scoresFile == null || !scoresFile.exists()) {
            return;
        }
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(new FileInputStream(scoresFile), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                final String[] fields = line.split("\t", 3);
                if (fields.length == 3) {
                    add(new Entry(URLDecoder.decode(fields[2], "UTF-8"), Integer.parseInt(fields[1]),
                            Integer.parseInt(fields[0])), false);
                }
            }
        }
    }
}
