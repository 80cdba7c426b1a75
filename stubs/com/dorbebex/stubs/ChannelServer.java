// Stands in for the SDK's channel server (HsURL's host), in memory: accounts, tokens, sms codes,
// partner bindings and orders live only as long as this object. Runs in-process on 127.0.0.1.
package com.dorbebex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChannelServer {

    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private final String pkid;
    private final String secret;
    private HttpServer server;
    private ExecutorService pool;
    private String payChannel = "web";
    private int lastId = 10000;

    // keyed by dn, mobile, "partner/id", access or refresh token, mobile (sms codes), order id
    private final Map<String, Account> guests = new HashMap<>();
    private final Map<String, Account> phones = new HashMap<>();
    private final Map<String, Account> partners = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new HashMap<>(); // params + " uid", " paid"

    private static class Account {
        String uid, nickname, password, accessToken, refreshToken;
        Map<String, String> binded = new LinkedHashMap<>(); // partner -> "partner/id"
    }

    private static class Refused extends RuntimeException {
        final String code;

        Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    public ChannelServer(String pkid, String secret) {
        this.pkid = pkid;
        this.secret = secret;
    }

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    public synchronized void setPayChannel(String channel) {
        payChannel = channel;
    }

    public synchronized void setPassword(String mobile, String password) {
        phoneAccount(mobile).password = password;
    }

    public void log(String line) {
        log.add(line);
        System.out.println("[ChannelServer] " + line);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                page(ex, path, parse(ex.getRequestURI().getRawQuery()));
                return;
            }
            Map<String, String> p = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject reply;
            try {
                synchronized (this) {
                    reply = obj("code", "0", "message", "ok", "details", answer(path, p));
                }
            } catch (Refused r) {
                reply = obj("code", r.code, "message", r.getMessage());
            } catch (Exception e) { // e.g. data that is not JSON
                reply = obj("code", "1003", "message", "bad request: " + e);
            }
            log("POST " + path + " -> " + reply.getString("code"));
            send(ex, 200, "application/json", reply.toString());
        } catch (Exception e) {
            log(path + " failed: " + e);
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private JSONObject answer(String path, Map<String, String> p) throws Exception {
        String sign = p.remove("sign");
        StringJoiner src = new StringJoiner("&");
        new TreeMap<>(p).forEach((k, v) -> src.add(k + "=" + v));
        check(md5(src + secret).equals(sign), "1001", "bad sign");
        check(pkid.equals(p.get("pkid")), "1002", "unknown pkid");
        String mobile = p.get("mobile");
        String partner = p.get("partner");
        check(!path.startsWith("/auth/login_mobile") || mobile != null && !mobile.isEmpty(), "2001", "mobile is empty");
        if (path.startsWith("/payment/callback/")) {
            String channel = path.substring(path.lastIndexOf('/') + 1);
            check(path.equals("/payment/callback/pkid/" + pkid + "/paychannel/" + channel), "1002", "unknown pkid");
            JSONObject data = new JSONObject(p.getOrDefault("data", "{}"));
            JSONObject purchase = new JSONObject(data.getString("originalJson"));
            String id = purchase.optString("developerPayload");
            Map<String, String> order = orders.get(id);
            check(order != null, "4001", "unknown order");
            if (order.put(" paid", channel) == null) {
                log("order " + id + " paid");
            }
            return obj("next", "consume");
        }
        switch (path) {
            case "/auth/login_guest": {
                Account a = guests.get(p.get("dn"));
                if (a == null || "1".equals(p.get("fnreg"))) {
                    a = newAccount("guest_");
                    guests.put(p.get("dn"), a);
                }
                return login(a);
            }
            case "/auth/login_mobile": {
                Account a = phones.get(mobile);
                if ("0".equals(p.get("is_code")) && a != null && a.password != null) {
                    return obj("next", "password");
                }
                String code = String.valueOf(100000 + new SecureRandom().nextInt(900000));
                codes.put(mobile, code);
                log("sms code for " + mobile + ": " + code);
                return obj("next", "code");
            }
            case "/auth/login_mobile_code": {
                String code = codes.get(mobile);
                check(code != null && code.equals(p.get("code")), "2002", "wrong sms code");
                codes.remove(mobile);
                return login(phoneAccount(mobile));
            }
            case "/auth/login_mobile_password": {
                Account a = phones.get(mobile);
                check(a != null && a.password != null && a.password.equals(p.get("code")), "2003",
                        "wrong mobile or password");
                return login(a);
            }
            case "/auth/login_oauth": {
                String key = partnerKey(p);
                Account a = partners.get(key);
                if (a == null) {
                    a = newAccount(partner + "_");
                    a.binded.put(partner, key);
                    partners.put(key, a);
                }
                return login(a);
            }
            case "/auth/refresh_token": {
                Account a = tokens.get(p.get("refresh_token"));
                check(a != null && a.refreshToken.equals(p.get("refresh_token")), "T999",
                        "refresh token expired, please log in again");
                return login(a);
            }
            case "/auth/bind_oauth": {
                Account a = byToken(p);
                String key = partnerKey(p);
                check(partners.getOrDefault(key, a) == a, "3002", partner + " account already bound to another user");
                partners.remove(a.binded.put(partner, key));
                partners.put(key, a);
                return obj("nickname", a.nickname, "binded", binded(a));
            }
            case "/auth/unbind_oauth": {
                Account a = byToken(p);
                String key = a.binded.remove(partner);
                check(key != null, "3003", "partner not bound");
                partners.remove(key);
                return obj("nickname", a.nickname, "binded", binded(a));
            }
            case "/payment/require": {
                p.put(" uid", byToken(p).uid);
                String id = String.valueOf(++lastId);
                orders.put(id, p);
                return obj("order", id, "paychannel", payChannel, "weburl", "/payment/web?order=" + id);
            }
            default:
                throw new Refused("1004", "unknown path " + path);
        }
    }

    private void page(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        int status = 200;
        String text = null;
        synchronized (this) {
            Account a = tokens.get(q.get("access_token"));
            Map<String, String> order = orders.get(q.get("order"));
            if (path.equals("/ucenter/index")) {
                boolean ok = a != null && a.accessToken.equals(q.get("access_token")) && pkid.equals(q.get("pkid"));
                status = ok ? 200 : 403;
                text = ok ? "User center of " + a.nickname + ", bound " + a.binded.keySet() : "Please log in again";
            } else if (path.equals("/view/terms") || path.equals("/view/privacy")) {
                text = path.substring(6) + " of game " + pkid;
            } else if (path.equals("/payment/web") && order != null) {
                text = "Order " + q.get("order") + ": " + order.get("product_name") + ", " + order.get("price")
                        + " " + order.get("price_currency") + (order.containsKey(" paid") ? " (paid)" : "");
            }
        }
        if (text == null) {
            status = 404;
            text = "Not found: " + path;
        }
        log("GET " + path + " -> " + status);
        text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        send(ex, status, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + pkid
                + "</title></head><body><p>" + text + "</p></body></html>");
    }

    private Account newAccount(String prefix) {
        Account a = new Account();
        a.uid = String.valueOf(++lastId);
        a.nickname = prefix + a.uid;
        return a;
    }

    private Account phoneAccount(String mobile) {
        return phones.computeIfAbsent(mobile, m -> newAccount("mobile_"));
    }

    private JSONObject login(Account a) throws Exception {
        tokens.remove(a.accessToken);
        tokens.remove(a.refreshToken);
        a.accessToken = UUID.randomUUID().toString().replace("-", "");
        a.refreshToken = UUID.randomUUID().toString().replace("-", "");
        tokens.put(a.accessToken, a);
        tokens.put(a.refreshToken, a);
        return obj("uid", a.uid, "nickname", a.nickname, "access_token", a.accessToken,
                "refresh_token", a.refreshToken, "binded", binded(a));
    }

    private JSONArray binded(Account a) throws Exception {
        JSONArray list = new JSONArray();
        for (String partner : a.binded.keySet()) {
            list.put(obj("partner", partner));
        }
        return list;
    }

    private Account byToken(Map<String, String> p) {
        Account a = tokens.get(p.get("access_token"));
        check(a != null && a.accessToken.equals(p.get("access_token")), "3001", "unknown access token");
        return a;
    }

    /** "partner/id", the id read from the ThirdLoginResult JSON in data. */
    private String partnerKey(Map<String, String> p) throws Exception {
        String partner = p.get("partner");
        check(Arrays.asList("qq", "weixin", "google", "facebook").contains(partner), "2005", "unknown partner");
        JSONObject data = new JSONObject(p.getOrDefault("data", "{}"));
        for (String key : new String[]{"openid", "idToken", "access_token"}) {
            if (!data.optString(key).isEmpty()) {
                return partner + "/" + data.optString(key);
            }
        }
        throw new Refused("2004", "no partner id in data");
    }

    private static void check(boolean ok, String code, String message) {
        if (!ok) {
            throw new Refused(code, message);
        }
    }

    private static JSONObject obj(Object... kv) throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            json.put((String) kv[i], kv[i + 1]);
        }
        return json;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<>();
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
