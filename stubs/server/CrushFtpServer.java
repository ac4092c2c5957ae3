/*
 * Stand-in for the CrushFTP server the app uploads cases to (see CrushFtpUtility): login/logout
 * with a CrushAuth cookie and c2f check, makedir, PUT upload, delete, editKeywords (kept in a
 * "<file>.keywords" sidecar), batchComplete (a line appended to DIR/.batchComplete) and plain GET
 * of files under DIR.
 *
 * Run: java stubs/server/CrushFtpServer.java --port 8090 --root DIR --users FILE
 * FILE holds one "user:password" per line and is read again at each login.
 */
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import sun.misc.Unsafe;

public class CrushFtpServer {

    static Path root;
    static Path users;
    static final Set<String> sessions = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        int port = 8090;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[i + 1]); break;
                case "--root": root = Path.of(args[i + 1]).toAbsolutePath().normalize(); break;
                case "--users": users = Path.of(args[i + 1]); break;
            }
        }
        if (root == null || users == null) {
            System.err.println("usage: CrushFtpServer [--port P] --root DIR --users FILE");
            System.exit(2);
        }
        Files.createDirectories(root);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", CrushFtpServer::handle);
        server.start();
        System.out.println("CrushFtpServer on http://127.0.0.1:" + port + " root " + root);
    }

    static void handle(HttpExchange ex) throws IOException {
        int code;
        try {
            code = serve(ex);
        } catch (Exception e) {
            e.printStackTrace();
            code = send(ex, 500, "");
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
        ex.close();
    }

    static int serve(HttpExchange ex) throws Exception {
        String method = ex.getRequestMethod();
        byte[] body = ex.getRequestBody().readAllBytes();
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
        if (!method.equals("PUT"))
            params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        String command = params.get("command");

        if ("login".equals(command))
            return login(ex, params.get("username"), params.get("password"));

        String token = cookieToken(ex);
        if (token == null || !sessions.contains(token))
            return send(ex, 401, "");
        String c2f = params.get("c2f");
        if (c2f != null && !c2f.equals(token.substring(token.length() - 4)))
            return send(ex, 401, "");

        if (command == null) {
            Path file = resolve(path);
            if (method.equals("PUT")) {
                Files.createDirectories(file.getParent());
                Files.write(file, body);
                return send(ex, 201, "");
            }
            if (!Files.isRegularFile(file))
                return send(ex, 404, "");
            return send(ex, 200, Files.readAllBytes(file));
        }
        switch (command) {
            case "logout":
                sessions.remove(token);
                return send(ex, 200, "");
            case "makedir":
                Files.createDirectories(resolve(params.get("path")));
                return send(ex, 200, "");
            case "delete":
                return send(ex, Files.deleteIfExists(resolve(params.get("names"))) ? 200 : 404, "");
            case "editKeywords": {
                Path file = resolve(params.get("names"));
                if (!Files.isRegularFile(file))
                    return send(ex, 404, "");
                Files.writeString(file.resolveSibling(file.getFileName() + ".keywords"), params.get("keywords"));
                return send(ex, 200, "");
            }
            case "batchComplete":
                Files.writeString(root.resolve(".batchComplete"), Instant.now() + "\n",
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                return send(ex, 200, "");
            default:
                return send(ex, 400, "");
        }
    }

    /**
     * Always sets a new CrushAuth cookie; only a user/password pair listed in the users file opens
     * a session.
     */
    static int login(HttpExchange ex, String user, String password) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        boolean ok = user != null && Files.readAllLines(users).contains(user + ":" + password);
        if (ok)
            sessions.add(token);
        setCookie(ex, "CrushAuth=" + token + "; path=/");
        ex.getResponseHeaders().add("Content-Type", "text/xml");
        return send(ex, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><loginResult><response>"
                + (ok ? "success" : "failure") + "</response><message></message></loginResult>");
    }

    /**
     * Headers.add would send the name as "Set-cookie", and the JDK client the app runs on under
     * Robolectric looks up "Set-Cookie" case-sensitively, so the header goes into the map as is.
     */
    @SuppressWarnings("unchecked")
    static void setCookie(HttpExchange ex, String value) throws Exception {
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Unsafe unsafe = (Unsafe) f.get(null);
        long offset = unsafe.objectFieldOffset(Headers.class.getDeclaredField("map"));
        ((Map<String, List<String>>) unsafe.getObject(ex.getResponseHeaders(), offset)).put("Set-Cookie", List.of(value));
    }

    static String cookieToken(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null)
            return null;
        for (String part : cookie.split(";")) {
            part = part.trim();
            if (part.startsWith("CrushAuth="))
                return part.substring(10);
        }
        return null;
    }

    /**
     * Splits "k=v&k=v" and URL-decodes each value as a form body is decoded ('+' is a space). A
     * value that does not decode cleanly is kept as it is.
     */
    static Map<String, String> parse(String s) {
        Map<String, String> map = new HashMap<>();
        if (s == null || s.isEmpty())
            return map;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // not URL-encoded: keep the raw text
            }
            map.put(key, value);
        }
        return map;
    }

    /** Maps a server path ("/A/B/c.jpg") to the same path under the root. */
    static Path resolve(String serverPath) {
        return root.resolve(serverPath.replaceFirst("^/+", ""));
    }

    static int send(HttpExchange ex, int code, String body) throws IOException {
        return send(ex, code, body.getBytes(StandardCharsets.UTF_8));
    }

    static int send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0)
            ex.getResponseBody().write(body);
        return code;
    }
}
