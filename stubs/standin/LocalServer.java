// Stand-in for every server the code calls (install tracker, Google Analytics' collect endpoint,
// stats tracker, notification config host, ad server, SafeDK's event and crash report endpoints).
// One small HTTP server on 127.0.0.1: start() points the JVM's http.proxyHost/http.proxyPort at it,
// so the code's own URLs reach it unchanged. A GET is answered with the file kept for that host and
// path under stubs/standin/files/<host>/<path> (404 when there is none); every other request is
// accepted with 200. Each request is recorded (method, full URL, body as text and as bytes) for the
// caller to read.
// A stand-in joined to it (AdServer) answers its own paths' GETs through answer(..) instead of files.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalServer {

    /** One request as it reached the server. */
    public static class Request {
        public final String method;
        public final String url;
        public final String body;
        public final byte[] bytes;

        Request(String method, String url, byte[] bytes) {
            this.method = method;
            this.url = url;
            this.body = new String(bytes, StandardCharsets.UTF_8);
            this.bytes = bytes;
        }

        @Override
        public String toString() {
            return method + " " + url + (body.isEmpty() ? "" : " " + body);
        }
    }

    /** Makes the body of a GET from its URL, in place of a kept file. */
    public interface Answer {
        byte[] answer(URI uri) throws IOException;
    }

    public final List<Request> requests = new CopyOnWriteArrayList<Request>();
    private final Map<String, Answer> answers = new ConcurrentHashMap<String, Answer>();
    private final File files;
    private HttpServer server;

    public LocalServer() {
        this(new File("stubs/standin/files"));
    }

    public LocalServer(File files) {
        this.files = files;
        AdServer.join(this);
    }

    /** Starts on a free port of 127.0.0.1 and sends the JVM's HTTP traffic to it. */
    public LocalServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops answering while the JVM's HTTP traffic still goes to its port: down until start(). */
    public void down() {
        server.stop(0);
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** The file kept for that host and path, whose GET the server answers. */
    public File file(String host, String path) {
        return new File(new File(files, host), path);
    }

    /** Answers each GET to this host whose path starts with pathPrefix; a later call for the same prefix replaces it. */
    public void answer(String host, String pathPrefix, Answer answer) {
        answers.put(host + pathPrefix, answer);
    }

    /** The requests whose URL holds the given text. */
    public List<Request> requestsTo(String urlPart) {
        List<Request> found = new CopyOnWriteArrayList<Request>();
        for (Request request : requests) {
            if (request.url.contains(urlPart)) {
                found.add(request);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
        String url = uri.isAbsolute() ? uri.toString() : "http://" + host + uri;
        requests.add(new Request(exchange.getRequestMethod(), url, readAll(exchange.getRequestBody())));

        int status = 200;
        byte[] answer = new byte[0];
        if ("GET".equals(exchange.getRequestMethod())) {
            File file = file(host, uri.getPath());
            Answer dynamic = answerFor(host + uri.getPath());
            if (dynamic != null) {
                answer = dynamic.answer(uri);
            } else if (file.isFile()) {
                answer = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
            }
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private Answer answerFor(String hostAndPath) {
        for (Map.Entry<String, Answer> entry : answers.entrySet()) {
            if (hostAndPath.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
