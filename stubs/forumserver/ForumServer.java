/*
 * Stand-in for the forum server and the app's login API, which can't be had here: a small HTTP
 * server on 127.0.0.1 whose forum (config flags, members, threads with posts, known applications)
 * is read from a data file. Sessions live in memory; every request without one opens a guest
 * session. Answers are JSON: {"success", "data", "message"}; the login API answers {"status", "session"}.
 * Run: java stubs/forumserver/ForumServer.java PORT [DATA_FILE]
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

public final class ForumServer {

    public static final String DATA_FILE = "stubs/forumserver/forum.properties";

    private final Properties forum = new Properties();
    private final Map<String, String> sessions = new HashMap<>(); // session id -> member, "" for a guest
    private final Map<String, String> tokens = new HashMap<>();   // session id -> sign-in token
    private final Set<String> activeMembers = new HashSet<>();
    private final Set<String> apiSessions = new HashSet<>();
    private final HttpServer server;

    private ForumServer(int port, String dataFile) throws IOException {
        try (InputStream in = new FileInputStream(dataFile)) {
            forum.load(in);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public static ForumServer start(int port, String dataFile) throws IOException {
        return new ForumServer(port, dataFile);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DATA_FILE);
        System.out.println("forum server on 127.0.0.1:" + args[0]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2) {
                form.put(pair[0], URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String reply;
        synchronized (this) {
            reply = path.equals("/api/login") ? login(form) : forum(path, session(exchange), form);
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    /** The session that the request's cookie names, or a new guest session that the reply sets. */
    private String session(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String id = cookie != null && cookie.startsWith("session=") ? cookie.substring("session=".length()) : null;
        if (id == null || !sessions.containsKey(id)) {
            id = UUID.randomUUID().toString();
            sessions.put(id, "");
            exchange.getResponseHeaders().add("Set-Cookie", "session=" + id + "; Path=/; HttpOnly");
        }
        return id;
    }

    private String forum(String path, String session, Map<String, String> form) {
        String member = sessions.get(session);
        switch (path) {
            case "/config":
                StringBuilder flags = new StringBuilder();
                for (String key : forum.stringPropertyNames()) {
                    if (key.startsWith("config.")) {
                        flags.append(flags.length() == 0 ? "" : ",")
                                .append(quote(key.substring("config.".length()))).append(':').append(quote(forum.getProperty(key)));
                    }
                }
                return ok("{" + flags + "}");
            case "/signin":
                String user = form.getOrDefault("user", "");
                if (form.getOrDefault("password", "").isEmpty() || !form.get("password").equals(forum.getProperty("member." + user + ".password"))) {
                    return failed("Wrong user name or password");
                }
                String token = UUID.randomUUID().toString();
                sessions.put(session, user);
                tokens.put(session, token);
                activeMembers.add(user);
                return ok("{\"token\":" + quote(token) + ",\"user\":{\"userId\":" + forum.getProperty("member." + user + ".id")
                        + ",\"userName\":" + quote(user) + ",\"avatarUrl\":" + quote(forum.getProperty("member." + user + ".avatar", ""))
                        + ",\"restricted\":" + "1".equals(forum.getProperty("member." + user + ".restricted")) + "}}");
            case "/signout":
                if (member.isEmpty() || !form.getOrDefault("token", "").equals(tokens.get(session))) {
                    return failed("You are not signed in");
                }
                sessions.remove(session);
                tokens.remove(session);
                return ok("{}");
            case "/statistics":
                if (member.isEmpty() && !"1".equals(forum.getProperty("config.guestStatisticsEnabled"))) {
                    return failed("Sign in to see the statistics");
                }
                int guests = 0;
                for (String name : sessions.values()) {
                    guests += name.isEmpty() ? 1 : 0;
                }
                return ok("{\"totalThreads\":" + count("thread\\.\\d+\\.title") + ",\"totalPosts\":" + count("thread\\.\\d+\\.post\\.\\d+")
                        + ",\"totalMembers\":" + count("member\\..+\\.password") + ",\"activeMembers\":" + activeMembers.size()
                        + ",\"totalOnline\":" + sessions.size() + ",\"guestOnline\":" + guests + "}");
            case "/signup":
                String name = form.getOrDefault("user", "");
                if (name.isEmpty() || form.getOrDefault("password", "").isEmpty()) {
                    return failed("A user name and a password are needed");
                }
                if (forum.containsKey("member." + name + ".password")) {
                    return failed("The user name " + name + " is taken");
                }
                forum.setProperty("member." + name + ".id", String.valueOf(count("member\\..+\\.password") + 1));
                forum.setProperty("member." + name + ".password", form.get("password"));
                forum.setProperty("member." + name + ".email", form.getOrDefault("email", ""));
                forum.setProperty("member." + name + ".name", form.getOrDefault("name", ""));
                return ok("{}");
            case "/help":
                String email = form.getOrDefault("email", "");
                for (String key : forum.stringPropertyNames()) {
                    if (key.matches("member\\..+\\.email") && !email.isEmpty() && forum.getProperty(key).equalsIgnoreCase(email)) {
                        return ok("{}");
                    }
                }
                return failed("No member has the e-mail address " + email);
            default:
                return null;
        }
    }

    /** The login API: a non-empty token for a known application opens a session. */
    private String login(Map<String, String> form) {
        String status;
        if (!forum.containsKey("application." + form.get("applicationId"))) {
            status = "UNKNOWN_APPLICATION";
        } else if (form.getOrDefault("token", "").isEmpty()) {
            status = "NO_TOKEN";
        } else {
            String session = UUID.randomUUID().toString();
            apiSessions.add(session);
            return "{\"status\":\"SUCCESS\",\"session\":" + quote(session) + "}";
        }
        return "{\"status\":" + quote(status) + "}";
    }

    private int count(String keyPattern) {
        int count = 0;
        for (String key : forum.stringPropertyNames()) {
            count += key.matches(keyPattern) ? 1 : 0;
        }
        return count;
    }

    private static String ok(String data) {
        return "{\"success\":true,\"data\":" + data + "}";
    }

    private static String failed(String message) {
        return "{\"success\":false,\"message\":" + quote(message) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
