/*
 * The setting that points the program's servers at this machine: a URLStreamHandlerFactory that
 * sends every http and https URL to the server stand-in on 127.0.0.1, path and query kept, with
 * the original host as the first path segment and the original scheme in a header. The connection
 * is an HttpURLConnection carried by java.net.http.HttpClient, which does not go through URL handlers.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;

final class Redirect {

    private static final String PORT = "stubserver.port";
    /** The header that tells the server stand-in the scheme the program asked for (http or https). */
    static final String SCHEME = "X-Forwarded-Proto";

    private Redirect() {
    }

    /** Installs the factory once per JVM; the port is read at each connection. */
    static synchronized void install(int port) {
        boolean first = System.getProperty(PORT) == null;
        System.setProperty(PORT, String.valueOf(port));
        if (!first) {
            return;
        }
        final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
        URL.setURLStreamHandlerFactory(protocol -> {
            if (!"http".equals(protocol) && !"https".equals(protocol)) {
                return null;
            }
            return new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) {
                    return new Connection(u, client);
                }
            };
        });
    }

    private static final class Connection extends HttpURLConnection {
        private final HttpClient client;
        private final ByteArrayOutputStream output = new ByteArrayOutputStream();
        private HttpResponse<byte[]> response;

        Connection(URL url, HttpClient client) {
            super(url);
            this.client = client;
        }

        @Override
        public void connect() {
            // Only marks the connection as connected and opens no socket, unlike the JDK's
            // HttpURLConnection; the request goes out on the first call that needs the response.
            connected = true;
        }

        /**
         * Does nothing here, whereas the JDK's HttpURLConnection closes the underlying connection.
         */
        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            // Fixed false whatever proxy settings are in force.
            return false;
        }

        @Override
        public OutputStream getOutputStream() {
            // Turns output on itself, where the JDK's HttpURLConnection throws a ProtocolException
            // if doOutput is false.
            doOutput = true;
            return output;
        }

        private HttpResponse<byte[]> send() throws IOException {
            if (response != null) {
                return response;
            }
            String target = "http://127.0.0.1:" + System.getProperty(PORT) + "/" + url.getHost()
                    + (url.getPath().isEmpty() ? "/" : url.getPath())
                    + (url.getQuery() == null ? "" : "?" + url.getQuery());
            byte[] body = output.toByteArray();
            String m = doOutput && "GET".equals(method) ? "POST" : method;
            HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(target))
                    .timeout(Duration.ofSeconds(20))
                    .method(m, body.length > 0 || "POST".equals(m)
                            ? HttpRequest.BodyPublishers.ofByteArray(body)
                            : HttpRequest.BodyPublishers.noBody())
                    .header(SCHEME, url.getProtocol());
            for (Map.Entry<String, List<String>> h : getRequestProperties().entrySet()) {
                String name = h.getKey();
                if (name == null || name.equalsIgnoreCase("Content-Length") || name.equalsIgnoreCase("Host")
                        || name.equalsIgnoreCase("Connection")) {
                    continue;
                }
                for (String v : h.getValue()) {
                    b.header(name, v);
                }
            }
            try {
                response = client.send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException(e);
            }
            responseCode = response.statusCode();
            return response;
        }

        @Override
        public int getResponseCode() throws IOException {
            return send().statusCode();
        }

        @Override
        public InputStream getInputStream() throws IOException {
            HttpResponse<byte[]> r = send();
            if (r.statusCode() >= 400) {
                throw new IOException("HTTP " + r.statusCode() + " for " + url);
            }
            return new ByteArrayInputStream(r.body());
        }

        @Override
        public InputStream getErrorStream() {
            return response != null && response.statusCode() >= 400 ? new ByteArrayInputStream(response.body()) : null;
        }

        @Override
        public String getHeaderField(String name) {
            try {
                return send().headers().firstValue(name).orElse(null);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            try {
                return send().headers().map();
            } catch (IOException e) {
                return Map.of();
            }
        }
    }
}
