// Replacement for the publisher's servers (they can't be had here): one small HTTP server on
// loopback, at the root URL of the "galtevel.server" setting, for the endpoints the SDK calls. It
// stores what it is sent and answers from what it holds. Its guest sign-in endpoint is a plain
// stand-in for the sign-in service. Tests and the start example run it.
package server;

import com.galtevel.core.common.Crypto;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PublisherServer {
    public static final List<JSONObject> pushRegistrations = new ArrayList<>();
    public static final List<JSONObject> agreements = new ArrayList<>();
    public static final List<JSONObject> payTraces = new ArrayList<>();
    public static final Map<String, String> guestKeys = new HashMap<>();
    public static final Map<String, JSONArray> promotions = new HashMap<>();
    public static final List<String> imageRequests = new ArrayList<>();

    private static HttpServer server;

    /** Starts the server at the setting's root URL once; later calls only clear what it stored. */
    public static synchronized String start() throws IOException {
        String root = System.getProperty("galtevel.server", "http://127.0.0.1:18731");
        if (server == null) {
            URI uri = URI.create(root);
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
            server.createContext("/", PublisherServer::handle);
            server.start();
        }
        pushRegistrations.clear();
        agreements.clear();
        payTraces.clear();
        guestKeys.clear();
        promotions.clear();
        imageRequests.clear();
        return root;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = read(ex.getRequestBody());
        int status = 200;
        byte[] answer = new byte[0];
        String type = "application/json";
        try {
            synchronized (PublisherServer.class) {
                if (path.equals("/push/token")) {
                    JSONObject o = new JSONObject(body);
                    if (o.optString("PushToken").isEmpty()) status = 400;
                    else pushRegistrations.add(o);
                } else if (path.equals("/auth/phone/agree")) {
                    JSONObject o = new JSONObject(decrypt(new JSONObject(body).getString("p")));
                    String active = o.getString("NewIsActive");
                    if (o.getInt("GameId") <= 0 || o.getString("DeviceId").isEmpty() || !o.has("MobileNetwork")
                            || !(active.equals("Y") || active.equals("N"))) status = 400;
                    else agreements.add(o);
                } else if (path.equals("/auth/guest")) {
                    String device = new JSONObject(body).getString("DeviceId");
                    if (device.isEmpty()) status = 400;
                    else {
                        if (!guestKeys.containsKey(device)) guestKeys.put(device, UUID.randomUUID().toString());
                        answer = new JSONObject().put("UserKey", guestKeys.get(device)).toString().getBytes(StandardCharsets.UTF_8);
                    }
                } else if (path.equals("/api/AiapTraces")) {
                    JSONArray traces = new JSONArray(body);
                    for (int i = 0; i < traces.length(); i++) payTraces.add(traces.getJSONObject(i));
                } else if (path.startsWith("/terms/")) {
                    // /terms/<language>/<service|privacy>
                    InputStream in = PublisherServer.class.getResourceAsStream(path.substring(1) + ".html");
                    if (in == null) in = PublisherServer.class.getResourceAsStream(path.substring(1).replaceFirst("/[^/]+/", "/en/") + ".html");
                    if (in == null) status = 404;
                    else answer = read(in).getBytes(StandardCharsets.UTF_8);
                    type = "text/html; charset=utf-8";
                } else if (path.equals("/promotion/list")) {
                    String code = ex.getRequestURI().getQuery().replaceFirst("^.*BannerCode=([^&]*).*$", "$1");
                    JSONArray list = promotions.get(code);
                    answer = (list == null ? new JSONArray() : list).toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/images/")) {
                    imageRequests.add(path);
                    answer = placeholderPng(path.hashCode());
                    type = "image/png";
                } else {
                    status = 404;
                }
            }
        } catch (JSONException | RuntimeException | java.security.GeneralSecurityException e) {
            status = 400;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        OutputStream out = ex.getResponseBody();
        out.write(answer);
        out.close();
    }

    public static String decrypt(String base64) throws java.security.GeneralSecurityException {
        byte[] key = Crypto.WEB_KEY.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** A plain 60x20 image of one colour, for the banner images it serves. */
    private static byte[] placeholderPng(int seed) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(60, 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = 0x404040 | (seed & 0xbfbfbf);
        for (int x = 0; x < 60; x++) for (int y = 0; y < 20; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
