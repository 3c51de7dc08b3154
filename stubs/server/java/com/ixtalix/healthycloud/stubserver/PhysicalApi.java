package com.ixtalix.healthycloud.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;

import static com.ixtalix.healthycloud.stubserver.StubServer.fail;
import static com.ixtalix.healthycloud.stubserver.StubServer.obj;
import static com.ixtalix.healthycloud.stubserver.StubServer.ok;
import static com.ixtalix.healthycloud.stubserver.StubServer.rows;

/**
 * Body readings of a user. Saved kinds: 1 blood pressure (with the pulse), 2 glucose (meal timing in
 * type1), 3 weight. Asked kinds: 0 blood pressure, 1 heart rate (the readings with a pulse), 2 glucose,
 * 3 weight; newest first, times as "yyyy-MM-dd HH:mm".
 */
class PhysicalApi {
    static final String P = "/healthy/physicalSign/";

    static void register(StubServer s) throws Exception {
        State st = s.state;
        s.onUser(P + "physicalSign_addPhysicalSignData.action", (r, u) -> {
            String kind = r.get("type", "1");
            String time;
            try {
                time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(
                        new SimpleDateFormat("yyyy-M-d H:m").parse(r.get("measureTime", "")));
            } catch (java.text.ParseException e) {
                return fail("测量时间不正确");
            }
            JSONObject reading = obj("id", String.valueOf(st.nextId()), "kind", kind, "measureTime", time,
                    "userRemarks", r.get("userRemarks", ""), "pressHigh", r.get("pressHigh", ""),
                    "pressLow", r.get("pressLow", ""), "heartRate", r.get("heartRate", ""),
                    "value", r.get("value", ""), "type", r.get("type1", ""), "height", r.get("height", "0"));
            if ("1".equals(kind) && (reading.getString("pressHigh").isEmpty() || reading.getString("pressLow").isEmpty())
                    || !"1".equals(kind) && reading.getString("value").isEmpty()) {
                return fail("测量值不能为空");
            }
            st.list(u, "readings").put(reading);
            return ok(obj());
        });
        s.onUser(P + "physicalSign_getPhysicalSignData.action", (r, u) -> {
            int asked = r.getInt("type", 0);
            String kind = asked <= 1 ? "1" : String.valueOf(asked);
            java.util.List<JSONObject> found = new java.util.ArrayList<>();
            JSONArray all = st.list(u, "readings");
            for (int i = 0; i < all.length(); i++) {
                JSONObject x = all.getJSONObject(i);
                if (x.getString("kind").equals(kind) && (asked != 1 || !x.getString("heartRate").isEmpty())) {
                    found.add(0, x);   // newest saved first, so readings of the same minute stay newest first
                }
            }
            found.sort((a, b) -> b.optString("measureTime").compareTo(a.optString("measureTime")));
            return rows(StubServer.page(new JSONArray(found), r.getInt("page", 1), r.getInt("limit", 10), 1));
        });
    }
}
