/*
 * Stand-in for the social network's API, for runs and tests on this machine: users.get answers
 * for the user who owns the access token, from this folder's users.properties, and /photos/ serves
 * the photo files that it names. Start: mvn -B compile exec:java -Dexec.mainClass=vkstub.ApiServer
 */
package vkstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Properties;

public class ApiServer {
    private final HttpServer server;
    private final File folder;
    /**
     * Access token to "id,first name,last name,photo file".
     */
    private final Properties users = new Properties();

    public ApiServer(int port, File usersFile) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(usersFile), "UTF-8")) {
            users.load(reader);
        }
        folder = usersFile.getParentFile();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/method/users.get", this::usersGet);
        server.createContext("/photos/", this::photo);
        server.start();
    }

    /**
     * The address for the app's api_url setting.
     */
    public String apiUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/method/";
    }

    public void stop() {
        server.stop(0);
    }

    private void usersGet(HttpExchange exchange) throws IOException {
        HashMap<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        try (InputStream body = exchange.getRequestBody()) {
            query = (query == null ? "" : query + "&") + new String(body.readAllBytes(), "UTF-8");
        }
        for (String pair : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                params.put(keyValue[0], URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        String owner = users.getProperty(params.getOrDefault("access_token", ""));
        String json;
        if (owner == null) {
            json = "{\"error\":{\"error_code\":5,\"error_msg\":\"User authorization failed: invalid access_token\"}}";
        } else {
            String[] user = owner.split(",");
            String photo = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/photos/" + user[3].trim();
            // Unlike the real users.get, which returns the users named in user_ids and adds
            // photo_200 only when fields asks for it, this reply ignores every parameter but
            // access_token and always gives the token's owner with id, both names and photo_200.
            json = "{\"response\":[{\"id\":" + Integer.parseInt(user[0].trim()) + ",\"first_name\":" + quote(user[1])
                    + ",\"last_name\":" + quote(user[2]) + ",\"photo_200\":" + quote(photo) + "}]}";
        }
        send(exchange, 200, json.getBytes("UTF-8"));
    }

    private void photo(HttpExchange exchange) throws IOException {
        File file = new File(folder, new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static String quote(String text) {
        return "\"" + text.trim().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File usersFile = new File(args.length > 1 ? args[1] : "stubs/vkstub/users.properties");
        System.out.println("API stand-in at " + new ApiServer(port, usersFile).apiUrl());
    }
}
