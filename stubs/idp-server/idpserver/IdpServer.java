/*
 * Stand-in for the company's IDP server, which cannot be had here. It is a small working server
 * on 127.0.0.1 with the calls the app makes, computed from what it holds (clients, tokens, device
 * bindings, pending second-factor requests); it is not the real server.
 *
 *   java stubs/idp-server/idpserver/IdpServer.java PORT CLIENT_ID:CLIENT_SECRET [...]
 *
 * Calls of the app: POST /oauth/token, /api/developer/otp/mobile/bind_device, .../remove_otp_user,
 * .../verify/push/confirm. Calls for a developer or a test: POST /stub/push?applicationId=&username=
 * makes a pending second-factor request for a bound user and answers the push message to deliver;
 * GET /stub/push?verifyCode= tells its outcome; GET /stub/bindings lists the bindings.
 */
package idpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class IdpServer {

    /** The key the app's SecretCipher encrypts the bound OTP secret with. */
    private static final String BIND_KEY = "meltera-otp-bind";
    private static final long PUSH_TIMEOUT_MILLIS = 30000;
    private static final Pattern JSON_FIELD =
            Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(true|false|null|-?\\d+))");

    /** A device bound to one user of one application. */
    public static class Binding {
        public String deviceId;
        public String deviceName;
        public String otpSecret;
    }

    /** A second-factor request waiting for the device's answer. */
    public static class PushRequest {
        public String applicationId;
        public String username;
        public long created = System.currentTimeMillis();
        /** "pending", "agreed" or "refused". */
        public volatile String outcome = "pending";
    }

    private final Map<String, String> clients;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Binding> bindings = new ConcurrentHashMap<>();
    private final Map<String, PushRequest> pushes = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;

    public IdpServer(int port, Map<String, String> clients) throws IOException {
        this.clients = clients;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public Map<String, Binding> bindings() {
        return bindings;
    }

    public Map<String, PushRequest> pushes() {
        return pushes;
    }

    public int tokensIssued() {
        return tokens.size();
    }

    private static String key(String applicationId, String username) {
        return applicationId + "/" + username;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/oauth/token")) {
                token(exchange, parseForm(body));
            } else if (path.equals("/stub/push")) {
                stubPush(exchange, query);
            } else if (path.equals("/stub/bindings")) {
                StringBuilder list = new StringBuilder();
                bindings.forEach((user, binding) -> list.append(user).append(' ').append(binding.deviceId).append('\n'));
                reply(exchange, 200, list.toString());
            } else if (path.startsWith("/api/developer/otp/mobile/")) {
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                if (auth == null || !tokens.containsKey(auth.replaceFirst("(?i)^bearer ", ""))) {
                    reply(exchange, 401, "{\"error\":\"invalid_token\"}");
                    return;
                }
                Map<String, String> json = parseJson(body);
                String call = path.substring("/api/developer/otp/mobile/".length());
                int errorNumber = call.equals("bind_device") ? bind(json)
                        : call.equals("remove_otp_user") ? remove(json)
                        : call.equals("verify/push/confirm") ? confirm(json) : -1;
                if (errorNumber < 0) {
                    reply(exchange, 404, "{\"error\":\"not_found\"}");
                } else {
                    reply(exchange, 200, "{\"errorNumber\":" + errorNumber + ",\"errors\":[]}");
                }
            } else {
                reply(exchange, 404, "{\"error\":\"not_found\"}");
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "{\"errorNumber\":888,\"errors\":[\"" + e + "\"]}");
        }
    }

    private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
        String secret = clients.get(form.get("client_id"));
        if (!"client_credentials".equals(form.get("grant_type")) || secret == null
                || !secret.equals(form.get("client_secret"))) {
            reply(exchange, 401, "{\"error\":\"invalid_client\"}");
            return;
        }
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        tokens.put(token, form.get("client_id"));
        reply(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\",\"expires_in\":43199}");
    }

    private int bind(Map<String, String> json) {
        if (empty(json.get("applicationId"))) return 452;
        if (empty(json.get("username"))) return 453;
        if (empty(json.get("type"))) return 459;
        if (empty(json.get("deviceId"))) return 460;
        String user = key(json.get("applicationId"), json.get("username"));
        Binding bound = bindings.get(user);
        if (bound != null && !bound.deviceId.equals(json.get("deviceId"))) return 457;
        Binding binding = new Binding();
        binding.deviceId = json.get("deviceId");
        binding.deviceName = json.get("deviceName");
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(BIND_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            binding.otpSecret = new String(cipher.doFinal(Base64.getDecoder().decode(json.get("otpCode"))),
                    StandardCharsets.UTF_8);
        } catch (Exception e) {
            return 401;
        }
        bindings.put(user, binding);
        return 0;
    }

    private int remove(Map<String, String> json) {
        String user = key(json.get("applicationId"), json.get("username"));
        Binding bound = bindings.get(user);
        if (bound == null || !bound.deviceId.equals(json.get("deviceId"))) return 470;
        bindings.remove(user);
        return 0;
    }

    private int confirm(Map<String, String> json) {
        PushRequest push = pushes.get(String.valueOf(json.get("verifyCode")));
        if (push == null || !push.outcome.equals("pending") || !push.applicationId.equals(json.get("applicationId"))
                || !push.username.equals(json.get("username"))) return 602;
        if (System.currentTimeMillis() - push.created > PUSH_TIMEOUT_MILLIS) return 502;
        push.outcome = "true".equals(json.get("confirm")) ? "agreed" : "refused";
        return 0;
    }

    private void stubPush(HttpExchange exchange, Map<String, String> query) throws IOException {
        if (exchange.getRequestMethod().equals("GET")) {
            PushRequest push = pushes.get(String.valueOf(query.get("verifyCode")));
            reply(exchange, push == null ? 404 : 200, push == null ? "unknown" : push.outcome);
            return;
        }
        String message = push(query.get("applicationId"), query.get("username"));
        reply(exchange, message == null ? 404 : 200, message == null ? "{\"errorNumber\":470}" : message);
    }

    /**
     * Makes a pending second-factor request for a bound user.
     *
     * @return the push message (JpushMessage's JSON) to deliver to the device, or null when the
     * user has no bound device
     */
    public String push(String applicationId, String username) {
        if (!bindings.containsKey(key(applicationId, username))) {
            return null;
        }
        PushRequest push = new PushRequest();
        push.applicationId = applicationId;
        push.username = username;
        String verifyCode = UUID.randomUUID().toString();
        pushes.put(verifyCode, push);
        return "{\"action\":1,\"data\":{\"send_time\":\"" + push.created + "\",\"verifyCode\":\""
                + verifyCode + "\",\"otpApplicationId\":\"" + applicationId + "\",\"otpUsername\":\"" + username + "\"}}";
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("{") ? "application/json; charset=utf-8"
                : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** The fields of a flat JSON object, as the app sends them (strings, booleans, numbers). */
    private static Map<String, String> parseJson(String json) {
        Map<String, String> values = new HashMap<>();
        Matcher matcher = JSON_FIELD.matcher(json);
        while (matcher.find()) {
            String value = matcher.group(2) != null ? unescape(matcher.group(2)) : matcher.group(3);
            values.put(matcher.group(1), "null".equals(value) && matcher.group(2) == null ? null : value);
        }
        return values;
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\' || i + 1 == text.length()) {
                out.append(c);
                continue;
            }
            char next = text.charAt(++i);
            switch (next) {
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'r': out.append('\r'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'u': out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16)); i += 4; break;
                default: out.append(next);
            }
        }
        return out.toString();
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> clients = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] client = args[i].split(":", 2);
            clients.put(client[0], client[1]);
        }
        IdpServer server = new IdpServer(Integer.parseInt(args[0]), clients);
        System.out.println("IDP server stand-in on http://127.0.0.1:" + server.port() + " with clients " + clients.keySet());
    }
}
