/*
 * Stand-in for the app's API server, which cannot be reached from here. It listens where the
 * api_server string points and answers service/goby/fish/notifyFishFeed; other paths get 404.
 * Start it with ApiServer.start(address), or with main, which reads the address from
 * src/main/res/values/strings.xml unless one is given.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.welvolor.fishing.common.utils.helper.android.app.SignHelper;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class ApiServer {
    private static final String NOTIFY_FISH_FEED = "service/goby/fish/notifyFishFeed";

    private final HttpServer server;
    private final String basePath;
    private final List<Integer> notifiedFishFeeds = new CopyOnWriteArrayList<>();

    private ApiServer(URI address) throws IOException {
        basePath = address.getPath().endsWith("/") ? address.getPath() : address.getPath() + "/";
        server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiServer start(String address) throws IOException {
        return new ApiServer(URI.create(address));
    }

    public static void main(String[] args) throws Exception {
        String address = args.length > 0 ? args[0] : readApiServer(new File("src/main/res/values/strings.xml"));
        start(address);
        System.out.println("API stand-in listening at " + address);
    }

    /**
     * The fishFeed_ids notified so far, in order.
     */
    public List<Integer> getNotifiedFishFeeds() {
        return notifiedFishFeeds;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())
                || !exchange.getRequestURI().getPath().equals(basePath + NOTIFY_FISH_FEED)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] answer = notifyFishFeed(readForm(form)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private String notifyFishFeed(Map<String, String> fields) throws IOException {
        String sign = fields.get("sign");
        if (sign == null || !sign.equals(md5(SignHelper.getSign(fields)))) {
            return answer(1, "签名错误");
        }
        String token = fields.get("token");
        if (token == null || token.isEmpty()) {
            return answer(2, "请先登录");
        }
        int fishFeedId;
        try {
            fishFeedId = JsonParser.parseString(fields.get("data")).getAsJsonObject().get("fishFeed_id").getAsInt();
        } catch (RuntimeException e) {
            fishFeedId = 0;
        }
        if (fishFeedId <= 0) {
            return answer(3, "fishFeed_id 无效");
        }
        notifiedFishFeeds.add(fishFeedId);
        return answer(0, "通知成功");
    }

    private static String answer(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer.toString();
    }

    private static Map<String, String> readForm(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String md5(String text) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String readApiServer(File strings) throws Exception {
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(strings)
                .getElementsByTagName("string");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            if ("api_server".equals(element.getAttribute("name"))) {
                return element.getTextContent();
            }
        }
        throw new IllegalStateException("no api_server string in " + strings);
    }
}
