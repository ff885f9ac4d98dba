/*
 * Stand-in for the single sign-on auth service, which is not to be had here. JDK only.
 * It answers a POST of {"account", "ssoproject", "token"} with the base64 of the JSON array
 * [user, userInfo, {"isaccess": "true"}] when the account is in accounts.properties, token is its
 * password and ssoproject one of its projects; with [{}, {}, {"isaccess": "false"}] otherwise.
 * From the project's root: java stubs/authservice/AuthService.java [port, 8090 if left out]
 */
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AuthService {

    public static void main(String[] args) throws IOException {
        Properties accounts = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/authservice/accounts.properties"), StandardCharsets.UTF_8)) {
            accounts.load(in);
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/auth", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String account = field(body, "account");
            String token = field(body, "token");
            String reply = "[{}, {}, {\"isaccess\": \"false\"}]";
            if (token != null && token.equals(accounts.getProperty(account + ".password"))
                    && Arrays.asList(accounts.getProperty(account + ".projects").split(",")).contains(field(body, "ssoproject"))) {
                reply = "[" + accounts.getProperty(account + ".user") + ", " + accounts.getProperty(account + ".userInfo")
                        + ", {\"isaccess\": \"true\"}]";
            }
            byte[] answer = Base64.getEncoder().encode(reply.getBytes(StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("auth service stand-in on http://localhost:" + port + "/auth");
    }

    // The string value of key in the flat JSON object that the realm posts, or null.
    private static String field(String json, String key) {
        Matcher matcher = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return matcher.find() ? matcher.group(1).replaceAll("\\\\(.)", "$1") : null;
    }
}
