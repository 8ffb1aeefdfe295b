// Stand-in (see README) for outside servers that cannot be reached from here: a content
// repository's HTTP API (/repository), a sign-in (SSO/OAuth) server (/sso), Box's API and token
// endpoint (/box), Google Drive's API and token endpoint (/google) and an embedded-login endpoint
// (/login). It lists what a sample folder really holds and issues random codes, tokens and secrets,
// kept in memory, accepting only those it issued.
// Run: java stubs/servers/ContentServices.java [port] [folder] [user:password ...]
// (port 8091 and folder stubs/servers/files by default; tokens last 3600 s, or -DexpiresIn=<s>).

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ContentServices {

    static final long EXPIRES_IN = Long.getLong("expiresIn", 3600);
    static final SecureRandom RANDOM = new SecureRandom();
    static final Map<String, String> USERS = new HashMap<>();
    static final Set<String> LOGIN_SECRETS = ConcurrentHashMap.newKeySet();
    static final Issuer SSO = new Issuer();
    static final Issuer BOX = new Issuer();
    static final Issuer GOOGLE = new Issuer();
    static Path root;

    /** The codes and tokens one sign-in server has issued. */
    static class Issuer {
        final Set<String> codes = ConcurrentHashMap.newKeySet();
        final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
        final Map<String, Long> accessTokens = new ConcurrentHashMap<>();

        /**
         * Issues a code for any request that has a redirect_uri and ignores client_id,
         * response_type and scope. The real Box and Google authorization pages require a
         * registered client, a registered redirect URI and the user's consent before they
         * redirect.
         */
        void authorize(HttpExchange ex, boolean sessionState) throws IOException {
            Map<String, String> query = params(ex.getRequestURI().getRawQuery());
            String redirect = query.get("redirect_uri");
            if (redirect == null) {
                send(ex, 400, "text/plain", "redirect_uri missing");
                return;
            }
            String code = random();
            codes.add(code);
            String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                    + (sessionState ? "&session_state=" + random() : "")
                    + (query.containsKey("state") ? "&state=" + URLEncoder.encode(query.get("state"), UTF_8) : "");
            ex.getResponseHeaders().set("Location", location);
            send(ex, 302, null, "");
        }

        /**
         * Accepts a grant without the client_id, client_secret or redirect_uri that the Box and
         * Google token endpoints require. Every refresh also consumes the refresh token and
         * returns a new one. Box does the same, but Google keeps a refresh token usable across
         * refreshes and does not return a new one.
         */
        void token(HttpExchange ex) throws IOException {
            Map<String, String> form = form(ex);
            String grant = form.getOrDefault("grant_type", "");
            if (!(grant.equals("authorization_code") && codes.remove(form.getOrDefault("code", ""))
                    || grant.equals("refresh_token") && refreshTokens.remove(form.getOrDefault("refresh_token", "")))) {
                sendJson(ex, 400, map("error", "invalid_grant"));
                return;
            }
            String access = random();
            String refresh = random();
            accessTokens.put(access, System.currentTimeMillis() + EXPIRES_IN * 1000);
            refreshTokens.add(refresh);
            sendJson(ex, 200, map("access_token", access, "refresh_token", refresh, "token_type", "Bearer",
                    "expires_in", EXPIRES_IN));
        }

        boolean accepts(HttpExchange ex) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Long expiry = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
            return expiry != null && expiry > System.currentTimeMillis();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        root = Paths.get(args.length > 1 ? args[1] : "stubs/servers/files").toAbsolutePath().normalize();
        for (int i = 2; i < args.length; i++) {
            String[] pair = args[i].split(":", 2);
            USERS.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            switch (path) {
                case "/sso/auth" -> SSO.authorize(ex, true);
                case "/sso/token" -> SSO.token(ex);
                case "/box/authorize" -> BOX.authorize(ex, false);
                case "/box/oauth2/token" -> BOX.token(ex);
                case "/google/auth" -> GOOGLE.authorize(ex, false);
                case "/google/token" -> GOOGLE.token(ex);
                case "/login/secret" -> secret(ex);
                case "/login/verify" -> verify(ex);
                default -> {
                    if (path.startsWith("/repository/")) {
                        repository(ex);
                    } else if (path.startsWith("/box/")) {
                        box(ex);
                    } else if (path.startsWith("/google/")) {
                        drive(ex);
                    } else {
                        send(ex, 404, "text/plain", "Not found");
                    }
                }
            }
        });
        server.start();
        System.out.println("Serving " + root + " on port " + port);
    }

    static void repository(HttpExchange ex) throws IOException {
        if (!basicAuth(ex) && !SSO.accepts(ex)) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"repository\"");
            sendJson(ex, 401, map("error", "unauthorized"));
            return;
        }
        String path = ex.getRequestURI().getPath();
        Matcher m;
        Path dir = null;
        if (path.equals("/repository/sites")) {
            sendJson(ex, 200, list(root, false).filter(Files::isDirectory)
                    .map(p -> map("id", name(p), "title", name(p), "description", "")).toList());
            return;
        } else if ((m = match("/repository/sites/([^/]+)/content", path)) != null) {
            dir = resolve(m.group(1));
        } else if ((m = match("/repository/folders/([^/]+)/content", path)) != null) {
            dir = item(m.group(1));
        } else if ((m = match("/repository/sites/([^/]+)/folderpath/(.+)/content", path)) != null) {
            dir = resolve(m.group(1) + "/" + m.group(2));
        }
        if (dir == null || !Files.isDirectory(dir)) {
            sendJson(ex, 404, map("error", "not found"));
            return;
        }
        sendJson(ex, 200, list(dir, false).map(p -> map("id", id(p), "name", name(p), "folder", Files.isDirectory(p),
                "mimeType", Files.isDirectory(p) ? null : mimeType(p), "size", size(p), "modifiedAt", modified(p))).toList());
    }

    static void box(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = params(ex.getRequestURI().getRawQuery());
        Matcher m = match("/box/2.0/folders/([^/]+)/items/?", path);
        Path dir = m != null ? boxItem(m.group(1)) : null;
        if (!BOX.accepts(ex)) {
            sendJson(ex, 401, map("type", "error", "status", 401, "code", "unauthorized"));
        } else if (dir != null && Files.isDirectory(dir)) {
            List<Map<String, Object>> entries = list(dir, false).map(ContentServices::boxInfo).toList();
            // Returns every entry of the folder in one response and ignores offset, limit and
            // fields, whereas Box pages folder items, 100 per page by default.
            sendJson(ex, 200, map("total_count", entries.size(), "entries", entries, "offset", 0, "limit", entries.size()));
        } else if (path.equals("/box/2.0/search")) {
            String text = query.getOrDefault("query", "").toLowerCase();
            long offset = Long.parseLong(query.getOrDefault("offset", "0"));
            long limit = Long.parseLong(query.getOrDefault("limit", "30"));
            List<Path> found = list(root, true).filter(p -> name(p).toLowerCase().contains(text)).toList();
            sendJson(ex, 200, map("total_count", found.size(), "entries", found.stream().skip(offset).limit(limit)
                    .map(ContentServices::boxInfo).toList(), "offset", offset, "limit", limit));
        } else {
            sendJson(ex, 404, map("type", "error", "status", 404, "code", "not_found"));
        }
    }

    static Map<String, Object> boxInfo(Path p) {
        return map("type", Files.isDirectory(p) ? "folder" : "file", "id", boxId(p), "name", name(p),
                "size", size(p), "modified_at", modified(p), "content_modified_at", modified(p));
    }

    static void drive(HttpExchange ex) throws IOException {
        if (!GOOGLE.accepts(ex)) {
            sendJson(ex, 401, map("error", map("code", 401, "message", "Invalid Credentials")));
            return;
        } else if (!ex.getRequestURI().getPath().equals("/google/drive/v3/files")) {
            sendJson(ex, 404, map("error", map("code", 404, "message", "Not Found")));
            return;
        }
        Path parent = null;
        String contains = "";
        // Understands only clauses joined by ' and ': a parent, a name-contains and trashed =
        // false, and answers 400 for anything else. Drive's q accepts many more terms and
        // operators, such as or, not and mimeType tests.
        for (String clause : params(ex.getRequestURI().getRawQuery()).getOrDefault("q", "").split(" and ")) {
            Matcher m;
            if ((m = match("'(.*)' in parents", clause.trim())) != null) {
                String id = m.group(1).replace("\\'", "'");
                parent = id.equals("root") ? root : item(id);
                if (parent == null || !Files.isDirectory(parent)) {
                    sendJson(ex, 404, map("error", map("code", 404, "message", "File not found: " + id)));
                    return;
                }
            } else if ((m = match("name contains '(.*)'", clause.trim())) != null) {
                contains = m.group(1).replace("\\'", "'").toLowerCase();
            } else if (!clause.isBlank() && !clause.trim().matches("trashed\\s*=\\s*false")) {
                sendJson(ex, 400, map("error", map("code", 400, "message", "Invalid Value: " + clause)));
                return;
            }
        }
        String text = contains;
        // Returns all matches in one response with no nextPageToken and ignores pageSize and
        // fields, whereas Drive pages results, 100 per page by default.
        sendJson(ex, 200, map("files", (parent != null ? list(parent, false) : list(root, true))
                .filter(p -> name(p).toLowerCase().contains(text))
                .map(p -> map("id", id(p), "name", name(p), "modifiedTime", modified(p),
                        "mimeType", Files.isDirectory(p) ? "application/vnd.google-apps.folder" : mimeType(p)))
                .toList()));
    }

    static void secret(HttpExchange ex) throws IOException {
        String username = params(ex.getRequestURI().getRawQuery()).get("username");
        if (username == null) {
            send(ex, 400, "text/plain", "username missing");
            return;
        }
        String secret = random();
        LOGIN_SECRETS.add(username + "\n" + secret);
        send(ex, 200, "text/plain", secret);
    }

    static void verify(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        boolean valid = LOGIN_SECRETS.contains(form.get("username") + "\n" + form.get("secret"));
        send(ex, valid ? 200 : 401, "text/plain", valid ? "OK" : "Unauthorized");
    }

    static boolean basicAuth(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return false;
        }
        String[] pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), UTF_8).split(":", 2);
        return pair.length == 2 && pair[1].equals(USERS.get(pair[0]));
    }

    static String relative(Path p) {
        return root.relativize(p).toString().replace(File.separatorChar, '/');
    }

    static String id(Path p) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(relative(p).getBytes(UTF_8));
    }

    static Path item(String id) {
        try {
            return resolve(new String(Base64.getUrlDecoder().decode(id), UTF_8));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Box ids must be numeric: the relative path's bytes read as one number ("0" is the root). */
    static String boxId(Path p) {
        // Unlike Box, whose ids are fixed numbers assigned by the service, this id changes
        // whenever the item is renamed or moved.
        return new BigInteger(1, relative(p).getBytes(UTF_8)).toString();
    }

    static Path boxItem(String id) {
        if (!id.matches("[0-9]+")) {
            return null;
        }
        byte[] bytes = new BigInteger(id).toByteArray();
        int skip = bytes[0] == 0 ? 1 : 0;
        return resolve(new String(bytes, skip, bytes.length - skip, UTF_8));
    }

    static Path resolve(String relative) {
        Path p = root.resolve(relative).normalize();
        return p.startsWith(root) && Files.exists(p) ? p : null;
    }

    /** The items in a folder, or below it at any depth when deep. */
    static Stream<Path> list(Path dir, boolean deep) {
        return io(() -> {
            try (Stream<Path> all = Files.walk(dir, deep ? Integer.MAX_VALUE : 1)) {
                return all.filter(p -> !p.equals(dir)).sorted().toList();
            }
        }).stream();
    }

    static String name(Path p) {
        return p.getFileName().toString();
    }

    static long size(Path p) {
        return Files.isDirectory(p) ? 0 : io(() -> Files.size(p));
    }

    static String modified(Path p) {
        return io(() -> Files.getLastModifiedTime(p)).toInstant().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    static String mimeType(Path p) {
        String type = io(() -> Files.probeContentType(p));
        return type != null ? type : "application/octet-stream";
    }

    static <T> T io(Callable<T> action) {
        try {
            return action.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String random() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    static Matcher match(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.matches() ? m : null;
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        return params(new String(ex.getRequestBody().readAllBytes(), UTF_8));
    }

    static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return params;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                map.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return map;
    }

    static String json(Object value) {
        if (value instanceof Map<?, ?> m) {
            return m.entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue()))
                    .collect(Collectors.joining(",", "{", "}"));
        } else if (value instanceof List<?> l) {
            return l.stream().map(ContentServices::json).collect(Collectors.joining(",", "[", "]"));
        } else if (value instanceof String s) {
            StringBuilder out = new StringBuilder("\"");
            for (char c : s.toCharArray()) {
                out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
            }
            return out.append('"').toString();
        }
        return String.valueOf(value);
    }

    static void sendJson(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json(body));
    }

    static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
