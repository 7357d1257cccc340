// Stand-in for the app's feedback server (see the class comment).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stands in for the app's feedback server (where LocalService sends the feedback form). It takes
 * the multipart POST on 127.0.0.1, keeps each feedback in its own folder under the given
 * directory (one file per text field, name.txt, and the pictures under their own names) and
 * answers {"code":0}; a feedback without content is not kept and gets {"code":1}.
 * By hand: java stubs.FeedbackServer [port] [dir] (default 48621, "feedback"), the port that the
 * app's string feedback_server_url names.
 */
public class FeedbackServer {

    private final HttpServer server;
    private final File dir;
    private int count;

    public FeedbackServer(int port, File dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] answer = keep(exchange).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** Parses the multipart body; the ISO-8859-1 string keeps each byte as one char. */
    private synchronized String keep(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> files = new LinkedHashMap<String, String>();
        for (String part : at < 0 ? new String[0] : body.split("--" + type.substring(at + 9))) {
            int end = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (end < 0 || name < 0 || name > end) {
                continue;
            }
            int file = part.lastIndexOf("filename=\"", end);
            String fileName = file < 0 ? part.substring(name + 6, part.indexOf('"', name + 6)) + ".txt"
                    : new File(part.substring(file + 10, part.indexOf('"', file + 10))).getName();
            files.put(fileName, part.substring(end + 4, part.length() - 2));
        }
        String content = files.get("content.txt");
        if (content == null || content.trim().isEmpty()) {
            return "{\"code\":1}";
        }
        File folder = new File(dir, "feedback-" + (++count) + "-" + System.currentTimeMillis());
        folder.mkdirs();
        for (Map.Entry<String, String> file : files.entrySet()) {
            Files.write(new File(folder, file.getKey()).toPath(),
                    file.getValue().getBytes(StandardCharsets.ISO_8859_1));
        }
        System.out.println("feedback kept in " + folder);
        return "{\"code\":0}";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 48621;
        File dir = new File(args.length > 1 ? args[1] : "feedback");
        new FeedbackServer(port, dir).start();
        System.out.println("feedback server on http://127.0.0.1:" + port + "/ keeping feedback in "
                + dir.getAbsolutePath());
    }
}
