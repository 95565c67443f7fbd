/*
 * Stand-in for the app's remote servers, which can't be had here: a small HTTPS server on
 * 127.0.0.1:443 for the hosts in stubs/server/hosts, with the certificate in keystore.p12
 * (trusted through truststore.p12).
 *   GET  /gvwaiot/voxxant/models.txt  the model list, from models.txt beside this file
 *   POST /prod/subsid                 the login record
 *   POST /prod/sigsrch                the search record
 * Each upload must be a JSON object with the fields the app sends: it is kept and answered
 * with 200, anything else with 400. A GET on an upload path lists the kept records, one a line.
 * Start, from the project's root: java stubs/server/StubServer.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the model list from a file and keeps each upload in memory per path, taking a body once
 * it parses as one flat JSON object holding every listed key, whatever the values' types.
 */
public class StubServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final List<String> LOGIN_FIELDS = Arrays.asList("email", "model", "timestamp", "ver");
    private static final List<String> SEARCH_FIELDS =
            Arrays.asList("email", "model", "timestamp", "ver", "loc_lat", "loc_lng", "addr");

    public static void main(String[] args) throws Exception {
        Path dir = Paths.get("stubs", "server");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("keystore.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/gvwaiot/voxxant/models.txt",
                exchange -> reply(exchange, 200, new String(Files.readAllBytes(dir.resolve("models.txt")), StandardCharsets.UTF_8)));
        server.createContext("/prod/subsid", new Uploads(LOGIN_FIELDS)::handle);
        server.createContext("/prod/sigsrch", new Uploads(SEARCH_FIELDS)::handle);
        server.start();
        System.out.println("Stand-in server listening on https://127.0.0.1:443");
    }

    static class Uploads {
        private final List<String> fields;
        private final List<String> kept = new ArrayList<>();

        Uploads(List<String> fields) {
            this.fields = fields;
        }

        synchronized void handle(HttpExchange exchange) throws IOException {
            if (exchange.getRequestMethod().equals("GET")) {
                reply(exchange, 200, String.join("\n", kept));
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, Object> record;
            try {
                record = new JsonReader(body).object();
            } catch (IllegalArgumentException e) {
                reply(exchange, 400, e.getMessage());
                return;
            }
            if (!record.keySet().containsAll(fields)) {
                reply(exchange, 400, "missing fields: needs " + fields);
                return;
            }
            kept.add(body);
            reply(exchange, 200, "{\"status\":\"ok\"}");
        }
    }

    static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Reads one flat JSON object: string, number, true, false and null values.
     */
    static class JsonReader {
        private final String text;
        private int at;

        JsonReader(String text) {
            this.text = text;
        }

        Map<String, Object> object() {
            Map<String, Object> values = new LinkedHashMap<>();
            expect('{');
            if (peek() == '}') {
                at++;
            } else {
                do {
                    String key = string();
                    expect(':');
                    values.put(key, value());
                } while (next() == ',');
                at--;
                expect('}');
            }
            if (peek() != 0) {
                throw new IllegalArgumentException("text after the object at " + at);
            }
            return values;
        }

        private Object value() {
            char c = peek();
            if (c == '"') {
                return string();
            }
            int start = at;
            // A nested object or array is read as one bare word that no case matches, so it fails
            // with 400, unlike JSON, which allows both as values.
            while (at < text.length() && ",}] \t\r\n".indexOf(text.charAt(at)) < 0) {
                at++;
            }
            String word = text.substring(start, at);
            switch (word) {
                case "true": return true;
                case "false": return false;
                case "null": return null;
                default:
                    try {
                        // Double.parseDouble also takes NaN, Infinity, hex forms and a trailing d
                        // or f, which JSON numbers exclude.
                        return Double.parseDouble(word);
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException("not a JSON value: " + word);
                    }
            }
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (true) {
                if (at >= text.length()) {
                    throw new IllegalArgumentException("unterminated string");
                }
                char c = text.charAt(at++);
                if (c == '"') {
                    return out.toString();
                }
                if (c == '\\') {
                    char e = text.charAt(at++);
                    switch (e) {
                        case 'n': out.append('\n'); break;
                        case 't': out.append('\t'); break;
                        case 'r': out.append('\r'); break;
                        case 'b': out.append('\b'); break;
                        case 'f': out.append('\f'); break;
                        case 'u': out.append((char) Integer.parseInt(text.substring(at, at + 4), 16)); at += 4; break;
                        // An undefined escape such as \x gives the bare character here, whereas
                        // JSON rejects it.
                        default: out.append(e);
                    }
                } else {
                    out.append(c);
                }
            }
        }

        private void expect(char c) {
            if (next() != c) {
                throw new IllegalArgumentException("expected '" + c + "' at " + at);
            }
        }

        /**
         * The next character that isn't white space, consumed; 0 at the end.
         */
        private char next() {
            char c = peek();
            at++;
            return c;
        }

        private char peek() {
            while (at < text.length() && Character.isWhitespace(text.charAt(at))) {
                at++;
            }
            return at < text.length() ? text.charAt(at) : 0;
        }
    }
}
