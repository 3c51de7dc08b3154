package com.ixtalix.healthycloud.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static com.ixtalix.healthycloud.stubserver.StubServer.fail;
import static com.ixtalix.healthycloud.stubserver.StubServer.obj;
import static com.ixtalix.healthycloud.stubserver.StubServer.ok;
import static com.ixtalix.healthycloud.stubserver.StubServer.rows;

/**
 * Hospitals: near a position, by city and district, one hospital's page data, its visit process.
 * A hospital's coordinate is "longitude,latitude", as the app reads it.
 */
class HospitalApi {
    static final String H = "/healthy/hospital/";

    static void register(StubServer s) throws Exception {
        State st = s.state;
        JSONArray hospitals = st.seed.getJSONArray("hospitals");
        s.on(H + "hospital_getHospitalListNear.action", r -> {
            double lat = Double.parseDouble(r.get("latitude", "0"));
            double lng = Double.parseDouble(r.get("longitude", "0"));
            if (lat == -1 && lng == -1) {
                return fail("无法获取您的位置，请开启定位后重试");
            }
            String city = r.get("cityId", "-1"), district = r.get("districtId", "-1");
            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; i < hospitals.length(); i++) {
                JSONObject h = hospitals.getJSONObject(i);
                if (("-1".equals(city) || h.getString("cityId").equals(city))
                        && ("-1".equals(district) || h.getString("districtId").equals(district))) {
                    found.add(h);
                }
            }
            found.sort((a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
            JSONArray all = new JSONArray();
            for (JSONObject h : found) {
                all.put(obj("id", h.get("id"), "name", h.get("name"), "icon", Consts.HOST + h.getString("icon"),
                        "hospitalCode", h.get("hospitalCode"), "address", h.get("address"), "level", h.get("level"),
                        "distance", String.format("%.1fkm", distance(h, lat, lng))));
            }
            return rows(StubServer.page(all, r.getInt("page", 1), r.getInt("limit", 10), 1));
        });
        s.on(H + "hospital_getDistrict.action", r -> {
            JSONArray out = new JSONArray();
            JSONArray cities = st.seed.getJSONArray("cities");
            for (int i = 0; i < cities.length(); i++) {
                JSONObject c = cities.getJSONObject(i);
                JSONArray list = new JSONArray();
                for (int k = 0; k < c.getJSONArray("districts").length(); k++) {
                    JSONObject d = c.getJSONArray("districts").getJSONObject(k);
                    list.put(obj("district", d.get("name"), "districtId", d.get("id")));
                }
                out.put(obj("city", c.get("name"), "cityId", c.get("id"), "list", list));
            }
            return rows(out);
        });
        s.on(H + "hospital_getHospitalInfo.action", r -> {
            JSONObject h = ConsultApi.hospital(st, r.getInt("hospitalId", -1));
            if (h == null) {
                return fail("没有该医院");
            }
            int online = 0;
            JSONArray doctors = st.seed.getJSONArray("doctors");
            for (int i = 0; i < doctors.length(); i++) {
                JSONObject d = doctors.getJSONObject(i);
                online += d.getInt("hospitalId") == h.getInt("id") && d.getInt("online") == 1 ? 1 : 0;
            }
            return ok(obj("id", h.get("id"), "name", h.get("name"), "address", h.get("address"),
                    "intro", h.get("intro"), "onlineDoctor", String.valueOf(online), "coordinate", h.get("coordinate"),
                    "picPath", Consts.HOST + h.getString("picPath"), "notice", h.get("notice"), "process", h.get("process"),
                    "hospitalCode", h.get("hospitalCode"), "level", h.get("level")));
        });
        s.on(H + "hospital_getProcess.action", r -> {
            JSONObject h = ConsultApi.hospital(st, r.getInt("hospitalId", -1));
            JSONArray steps = st.seed.getJSONArray("processSteps");
            JSONArray out = new JSONArray();
            for (int i = 0; i < steps.length(); i++) {
                JSONObject step = steps.getJSONObject(i);
                out.put(obj("title", step.get("title"), "content", "<p>" + step.getString("content")
                        .replace("${hospital}", h == null ? "" : h.getString("name")) + "</p>"));
            }
            return rows(out);
        });
        s.on("/healthy/user/html_getAddrById.action", r -> {
            JSONObject h = ConsultApi.hospital(st, r.getInt("addr", -1));
            return h == null ? StubServer.html("交通指南", "<p>没有该体检地点</p>") : StubServer.html("交通指南",
                    "<p>" + h.getString("name") + "</p><p>地址：" + h.getString("address") + "</p><p>电话："
                            + h.getString("tel") + "</p>");
        });
        s.on(H + "html_notice.action", r -> notice(ConsultApi.hospital(st, r.getInt("hospitalId", -1))));
        // an appointment's notice: that of the hospital at its exam address
        s.on(H + "html_getAllNoticeInfo1.action", r -> notice(ConsultApi.hospital(st, r.getInt("addr", -1))));
    }

    /** A hospital's health-check notice page. */
    static StubServer.Raw notice(JSONObject h) throws Exception {
        return StubServer.html((h == null ? "" : h.getString("name")) + "体检注意事项",
                "<ol><li>体检前一天清淡饮食，晚十点后禁食。</li><li>体检当天请携带身份证。</li>"
                        + "<li>女性经期请勿做妇科检查。</li></ol>");
    }

    /** Straight-line distance in km between a hospital and a position. */
    static double distance(JSONObject h, double lat, double lng) {
        String[] c = h.optString("coordinate").split(",");
        double hLng = Double.parseDouble(c[0]), hLat = Double.parseDouble(c[1]);
        double dLat = Math.toRadians(hLat - lat), dLng = Math.toRadians(hLng - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(hLat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
