// FG server stand-in (a game's server, not rebuilt): an HTTP server on loopback at
// Constants.DOMAIN_URL. It answers form POSTs with {"errno":1001,"message":...,"data":...} and
// refuses a post whose sign is not md5(fields but sign, in key order, + "&key=" + the app's key).
package fgserver;

import com.fivegame.fgsdk.module.e.Constants;
import com.fivegame.fgsdk.utils.LibMD5Utils;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FGServer {
    public static final String APP_ID = "209716";
    private static final String APP_KEY = "fg209716appkey";
    /** 收到的角色上报 */
    public static final List<JSONObject> roles = new CopyOnWriteArrayList<>();
    /** 被封禁的openid，FG登录被拒绝 */
    public static final Set<String> banned = ConcurrentHashMap.newKeySet();
    private static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) return;
        URI uri = URI.create(Constants.DOMAIN_URL);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", FGServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** 游戏服务器下单（未支付），返回订单号 */
    public static String createOrder(String money, String goodsname) throws JSONException {
        String orderNo = "FG" + System.nanoTime();
        orders.put(orderNo, new JSONObject().put("order_no", orderNo).put("money", money)
                .put("goodsname", goodsname).put("status", 2));
        return orderNo;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String reply;
        try {
            reply = answer(exchange.getRequestURI().getPath(), fields).toString();
        } catch (JSONException e) {
            reply = "{\"errno\":1009,\"message\":\"数据格式错误\"}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static JSONObject answer(String path, Map<String, String> fields) throws JSONException {
        if (path.equals("/api/pay/notify/qihoopay/" + APP_ID)) {
            // 360服务器的支付通知：订单标为已支付
            JSONObject order = orders.get(fields.get("app_order_id"));
            if (order == null || !"success".equals(fields.get("gateway_flag"))) return reply(1004, "订单不存在", null);
            return reply(1001, "ok", order.put("status", 1));
        }
        JSONObject signed = new JSONObject(fields);
        signed.remove("sign");
        if (!APP_ID.equals(fields.get("sdkappid"))
                || !LibMD5Utils.getMD5(LibMD5Utils.buildSignStr(signed) + "&key=" + APP_KEY).equals(fields.get("sign"))) {
            return reply(1002, "签名错误", null);
        }
        switch (path) {
            case "/api/appsdk/qihoouserinfo":
                String qid = Matrix.qidOf(fields.get("access_token"));
                if (qid == null) return reply(1003, "access_token无效", null);
                return reply(1001, "ok", new JSONObject().put("id", qid).put("name", "玩家" + qid)
                        .put("avatar", "avatar/" + qid + ".png"));
            case "/api/appsdk/login":
                String openid = fields.get("openid");
                if (banned.contains(openid)) return reply(1005, "账号已被封禁", null);
                return reply(1001, "ok", new JSONObject().put("username", "qihoo_" + openid)
                        .put("api_token", LibMD5Utils.getMD5(openid + System.nanoTime())));
            case "/api/pay/order":
                JSONObject order = orders.get(fields.get("order_no"));
                return order == null ? reply(1004, "订单不存在", null) : reply(1001, "ok", order);
            case "/api/appsdk/qihoorolesend":
                roles.add(new JSONObject(fields.get("role")));
                return reply(1001, "ok", null);
            default:
                return reply(1404, "接口不存在", null);
        }
    }

    private static JSONObject reply(int errno, String message, JSONObject data) throws JSONException {
        return new JSONObject().put("errno", errno).put("message", message).put("data", data);
    }
}
