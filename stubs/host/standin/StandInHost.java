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
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInHost {
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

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
        server.createContext("/", ex -> {
            try (ex) { handle(ex, root, bytesPerSecond); } catch (IOException e) { /* client went away */ }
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
        if (n.endsWith(".xml")) return "application/xml";
        return "text/plain";
    }
}
