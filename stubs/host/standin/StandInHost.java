/*
 * StandInHost: a stand-in for the web hosts the app reads from (the podcast host and the feeds'
 * hosts), which can't be had here. It serves the files of one folder (default: stubs/www) over
 * HTTP on 127.0.0.1 only, so the download, streaming and feed code can run for real.
 *
 * Run, from the project folder:  java stubs/host/standin/StandInHost.java [port] [folder] [bytes per second]
 *   (default port 8375; with a rate, bodies are sent that slowly, so a download can be watched or cancelled)
 * Test: HttpServer s = StandInHost.start(0, folder); int port = s.getAddress().getPort(); ... s.stop(0);
 *
 * GET and HEAD, Content-Length, Content-Type by extension, 404 for missing files,
 * no directory listing, no ".." paths, and Range "bytes=N-" / "bytes=N-M" (206).
 *
 * It also stands in for a live stream's station (a Shoutcast-style server): a file under live/
 * is served as a live stream, its audio (past any ID3v2 tag) looped without end at its bitrate,
 * to at most MAX_LISTENERS listeners at a time. "/7.html" answers the station's status line,
 * "current,status,peak,max,unique,bitrate,song", computed from what is served: status 1 while
 * live/ holds a file (the station is the first by name), the listeners of the live streams now
 * (unique by address) and at most since start, the bitrate of the station's first MPEG-1 Layer III frame
 * and the song: its ID3v2 title, else its file name.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInHost {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
    public static final int MAX_LISTENERS = 32;
    /** MPEG-1 Layer III bitrates in kbps by the frame header's bitrate index. */
    private static final int[] KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8375;
        Path folder = args.length > 1 ? Paths.get(args[1]) : defaultFolder();
        HttpServer server = start(port, folder, args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("serving " + folder.toAbsolutePath().normalize()
                + " on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    private static Path defaultFolder() {
        return Paths.get("stubs", "www");
    }

    /** Starts serving folder on 127.0.0.1:port (0 = any free port). Stop it with server.stop(0). */
    public static HttpServer start(int port, Path folder) throws IOException {
        return start(port, folder, 0);
    }

    /** As start(port, folder), sending bodies at about bytesPerSecond (0 = at full speed). */
    public static HttpServer start(int port, Path folder, int bytesPerSecond) throws IOException {
        Path root = folder.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Station station = new Station();
        server.createContext("/", ex -> {
            try (ex) {
                String path = ex.getRequestURI().getPath();
                if (path.equals("/7.html")) station.status(ex, root);
                else if (path.startsWith("/live/")) station.stream(ex, root);
                else handle(ex, root, bytesPerSecond);
            } catch (IOException e) { /* client went away */ }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-host"); t.setDaemon(true); return t;
        }));
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex, Path root, int bytesPerSecond) throws IOException {
        String method = ex.getRequestMethod();
        boolean head = method.equals("HEAD");
        if (!head && !method.equals("GET")) { send(ex, 405, "method not allowed\n", head); return; }
        String rel = ex.getRequestURI().getPath();
        rel = rel.startsWith("/") ? rel.substring(1) : rel;
        if (rel.contains("..") || rel.contains("\\")) { send(ex, 403, "forbidden\n", head); return; }
        Path file = root.resolve(rel).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) { send(ex, 404, "not found\n", head); return; }

        long size = Files.size(file), from = 0, to = size - 1;
        int status = 200;
        ex.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null) {
            Matcher m = RANGE.matcher(range.trim());
            if (m.matches()) {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
                if (from >= size || from > to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                    send(ex, 416, "", head);
                    return;
                }
                status = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
            }
        }
        long length = to - from + 1;
        ex.getResponseHeaders().set("Content-Length", Long.toString(length));
        ex.sendResponseHeaders(status, head ? -1 : (length == 0 ? -1 : length));
        if (head || length == 0) return;
        try (InputStream in = Files.newInputStream(file); OutputStream out = ex.getResponseBody()) {
            in.skipNBytes(from);
            // With a rate, a tenth of a second's worth is sent every tenth of a second.
            byte[] buf = new byte[bytesPerSecond > 0 ? Math.max(1, bytesPerSecond / 10) : 8192];
            for (long left = length; left > 0; ) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (n < 0) break;
                out.write(buf, 0, n);
                left -= n;
                if (bytesPerSecond > 0) {
                    out.flush();
                    try { Thread.sleep(100); } catch (InterruptedException e) { return; }
                }
            }
        }
    }

    /** The live streams' listeners, counted per server. */
    private static final class Station {
        private final Map<String, AtomicInteger> listeners = new ConcurrentHashMap<>();
        private final AtomicInteger current = new AtomicInteger();
        private volatile int peak;

        void status(HttpExchange ex, Path root) throws IOException {
            Path file = stationFile(root);
            byte[] bytes = file == null ? new byte[0] : Files.readAllBytes(file);
            int audio = audioStart(bytes);
            String song = file == null ? "" : id3Title(bytes);
            if (file != null && song.isEmpty()) song = file.getFileName().toString();
            String line = current.get() + "," + (file == null ? 0 : 1) + "," + peak + "," + MAX_LISTENERS + ","
                    + listeners.size() + "," + bitrate(bytes, audio) + ","
                    + song.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            byte[] body = ("<html><body>" + line + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            boolean head = ex.getRequestMethod().equals("HEAD");
            ex.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) ex.getResponseBody().write(body);
        }

        void stream(HttpExchange ex, Path root) throws IOException {
            String rel = ex.getRequestURI().getPath().substring(1);
            Path file = root.resolve(rel).normalize();
            if (rel.contains("..") || !file.startsWith(root) || !Files.isRegularFile(file)) { send(ex, 404, "not found\n", false); return; }
            if (current.get() >= MAX_LISTENERS) { send(ex, 503, "server full\n", false); return; }
            byte[] bytes = Files.readAllBytes(file);
            int from = audioStart(bytes), kbps = bitrate(bytes, from);
            ex.getResponseHeaders().set("Content-Type", contentType(file.getFileName().toString()));
            if (ex.getRequestMethod().equals("HEAD") || from >= bytes.length || kbps == 0) {
                ex.sendResponseHeaders(200, -1);
                return;
            }
            String address = ex.getRemoteAddress().getAddress().getHostAddress();
            listeners.computeIfAbsent(address, a -> new AtomicInteger()).incrementAndGet();
            peak = Math.max(peak, current.incrementAndGet());
            try {
                ex.sendResponseHeaders(200, 0);
                OutputStream out = ex.getResponseBody();
                int quarter = kbps * 1000 / 8 / 4, at = from;
                while (true) { // a quarter second of audio every quarter second, until the listener leaves
                    for (int left = quarter; left > 0; ) {
                        int n = Math.min(left, bytes.length - at);
                        out.write(bytes, at, n);
                        left -= n;
                        at = at + n == bytes.length ? from : at + n;
                    }
                    out.flush();
                    Thread.sleep(250);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                current.decrementAndGet();
                listeners.computeIfPresent(address, (a, n) -> n.decrementAndGet() == 0 ? null : n);
            }
        }
    }

    /** The first file of live/ by name, or null. */
    private static Path stationFile(Path root) throws IOException {
        Path live = root.resolve("live");
        if (!Files.isDirectory(live)) return null;
        try (java.util.stream.Stream<Path> files = Files.list(live)) {
            return files.filter(Files::isRegularFile).sorted().findFirst().orElse(null);
        }
    }

    /** Where the audio starts: past an ID3v2 tag, if there is one. */
    private static int audioStart(byte[] b) {
        if (b.length < 10 || b[0] != 'I' || b[1] != 'D' || b[2] != '3') return 0;
        return 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
    }

    /** The kbps of the first MPEG-1 Layer III frame at or after from; 0 if none. */
    private static int bitrate(byte[] b, int from) {
        for (int i = from; i + 2 < b.length; i++) {
            if ((b[i] & 0xff) == 0xff && (b[i + 1] & 0xfe) == 0xfa) return KBPS[(b[i + 2] & 0xf0) >> 4];
        }
        return 0;
    }

    /** The TIT2 text of an ID3v2.3 tag, or "". */
    private static String id3Title(byte[] b) {
        int end = Math.min(audioStart(b), b.length);
        for (int i = 10; i + 10 < end; ) {
            String id = new String(b, i, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
            int size = (b[i + 4] & 0xff) << 24 | (b[i + 5] & 0xff) << 16 | (b[i + 6] & 0xff) << 8 | (b[i + 7] & 0xff);
            if (size <= 0 || i + 10 + size > end) break;
            if (id.equals("TIT2")) {
                java.nio.charset.Charset cs = b[i + 10] == 0 ? java.nio.charset.StandardCharsets.ISO_8859_1
                        : b[i + 10] == 3 ? java.nio.charset.StandardCharsets.UTF_8 : java.nio.charset.StandardCharsets.UTF_16;
                return new String(b, i + 11, size - 1, cs).replace("\0", "").trim();
            }
            i += 10 + size;
        }
        return "";
    }

    private static void send(HttpExchange ex, int status, String body, boolean head) throws IOException {
        byte[] bytes = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.getResponseHeaders().set("Content-Length", Integer.toString(bytes.length));
        ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) ex.getResponseBody().write(bytes);
    }

    static String contentType(String name) {
        String n = name.toLowerCase(java.util.Locale.ROOT);
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".m3u")) return "audio/x-mpegurl";
        if (n.endsWith(".pls")) return "audio/x-scpls";
        if (n.endsWith(".asx")) return "video/x-ms-asf";
        if (n.endsWith(".xspf")) return "application/xspf+xml";
        if (n.endsWith(".xml")) return "application/xml";
        return "text/plain";
    }
}
