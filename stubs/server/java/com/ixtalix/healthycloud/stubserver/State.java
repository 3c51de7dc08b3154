package com.ixtalix.healthycloud.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The stand-in server's state in memory, seeded from data.json. Callers hold its lock.
 */
public class State {
    public final JSONObject seed;
    /** Registered users by userId (the mobile they registered with). */
    public final Map<String, JSONObject> users = new HashMap<>();
    /** SMS codes by mobile: {code, type}. */
    public final Map<String, String[]> phoneCodes = new HashMap<>();
    /** Image codes by mobile, asked for after wrong passwords. */
    public final Map<String, String> captchas = new HashMap<>();
    public final Map<String, Integer> wrongPasswords = new HashMap<>();
    private final Random random = new Random();

    State(JSONObject seed) throws Exception {
        this.seed = seed;
        JSONArray us = seed.optJSONArray("users");
        for (int i = 0; us != null && i < us.length(); i++) {
            JSONObject u = us.getJSONObject(i);
            users.put(u.getString("userId"), u);
        }
    }

    /** The user whose userId and token the request carries, or null. */
    public JSONObject user(StubServer.Request r) {
        String id = r.get("userId");
        JSONObject u = id == null ? null : users.get(id);
        String token = r.get("token");
        return u != null && token != null && token.equals(u.optString("token", null)) ? u : null;
    }

    /** The user whose current mobile this is, or null. */
    public JSONObject byMobile(String mobile) {
        for (JSONObject u : users.values()) {
            if (u.optString("mobile").equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    /** A list kept on a user (messages, feedback...), made on first use. */
    public JSONArray list(JSONObject user, String key) throws org.json.JSONException {
        JSONArray a = user.optJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            user.put(key, a);
        }
        return a;
    }

    /** Now, as the app's services print times. */
    public static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
    }

    /** Uploaded files by the path that serves them. */
    public final Map<String, byte[]> uploads = new HashMap<>();

    /** Keeps an uploaded file; returns the path it is served at. */
    public String store(byte[] file) {
        String path = "/healthy/upload/" + nextId() + ".jpg";
        uploads.put(path, file);
        return path;
    }

    private int nextId = 1000;

    public int nextId() {
        return ++nextId;
    }

    public String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
