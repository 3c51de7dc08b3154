package com.ixtalix.healthycloud.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static com.ixtalix.healthycloud.stubserver.StubServer.fail;
import static com.ixtalix.healthycloud.stubserver.StubServer.obj;
import static com.ixtalix.healthycloud.stubserver.StubServer.ok;
import static com.ixtalix.healthycloud.stubserver.StubServer.rows;

/**
 * Health-check booking: packages and their items by sex, bookable days with their places, orders and
 * appointments. A booking takes a place on its day; a cancellation gives it back.
 */
class AppointmentApi {
    static final String A = "/healthy/appointment/";

    static void register(StubServer s) throws Exception {
        State st = s.state;
        JSONArray packages = st.seed.getJSONArray("packages");
        // places taken by day and exam address: "addrId/yyyy-MM-dd" -> count
        JSONObject taken = new JSONObject();
        s.on(A + "appointment_getMedicalPackage.action", r -> {
            JSONArray out = new JSONArray();
            for (int i = 0; i < packages.length(); i++) {
                JSONObject p = packages.getJSONObject(i);
                if (String.valueOf(p.getInt("hospitalId")).equals(r.get("hospitalId"))) {
                    out.put(obj("id", p.get("id"), "name", p.get("name"), "addrId", p.get("addrId"), "sex", 0,
                            "priceForMale", p.get("priceForMale"), "priceForFemale", p.get("priceForFemale"),
                            "addr", ConsultApi.hospital(st, p.getInt("hospitalId")).get("address")));
                }
            }
            return rows(out);
        });
        s.on(A + "appointment_getExamAddr.action", r -> {
            JSONArray out = new JSONArray();
            JSONArray hospitals = st.seed.getJSONArray("hospitals");
            for (int i = 0; i < hospitals.length(); i++) {
                out.put(obj("id", hospitals.getJSONObject(i).get("id"), "name", hospitals.getJSONObject(i).get("name")));
            }
            return rows(out);
        });
        s.on(A + "appointment_getMedicalDetail.action", r -> {
            JSONObject p = byName(packages, r.get("hospitalId"), r.get("packageName"));
            if (p == null) {
                return fail("没有该套餐");
            }
            JSONArray out = new JSONArray();
            for (String sex : new String[] {"男", "女"}) {
                out.put(obj("sex", sex, "rows", p.getJSONObject("details").getJSONArray(sex),
                        "isAppointmentable", p.get("isAppointmentable"), "packageId", p.get("男".equals(sex) ? "id" : "femaleId"),
                        "total", p.getString("男".equals(sex) ? "priceForMale" : "priceForFemale"),
                        "type", p.get("type"), "isNeedPatientCard", p.get("isNeedPatientCard"),
                        "geneId", p.get("geneId"), "genePrice", p.get("genePrice"), "geneUsable", p.get("geneUsable"),
                        "reminder", p.has("reminder") ? Consts.HOST + p.getString("reminder") : null,
                        "isNeedPay", p.get("isNeedPay")));
            }
            return ok(out);
        });
        s.on(A + "appointment_getAppointmentNumber.action", r -> {
            JSONArray days = new JSONArray();
            Calendar c = Calendar.getInstance();
            int months = 0, lastMonth = -1;
            for (int i = 1; i <= st.seed.getInt("scheduleDays"); i++) {
                c.setTime(new Date());
                c.add(Calendar.DAY_OF_MONTH, i);
                if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    continue;
                }
                String day = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
                int rest = st.seed.getInt("placesPerDay") - taken.optInt(r.get("id") + "/" + day);
                if (rest > 0) {
                    days.put(obj("id", i, "scheduleDay", day, "total", st.seed.getInt("placesPerDay"), "rest", rest));
                    if (c.get(Calendar.MONTH) != lastMonth) {
                        months++;
                        lastMonth = c.get(Calendar.MONTH);
                    }
                }
            }
            return ok(obj("rows", days, "monthNum", months));
        });
        s.onUser(A + "appointment_addAppointmentForApp.action", (r, u) -> {
            // each sex of a package is booked under its own id, and the order lists that sex's items
            JSONObject p = QuestionApi.byId(packages, r.get("packageId"));
            int sex = 2;
            for (int i = 0; p == null && i < packages.length(); i++) {
                if (packages.getJSONObject(i).optString("femaleId").equals(r.get("packageId"))) {
                    p = packages.getJSONObject(i);
                    sex = 1;
                }
            }
            if (p == null) {
                return fail("没有该套餐");
            }
            String day = r.get("examDate", "");
            String place = p.getString("addrId") + "/" + day;
            if (day.isEmpty() || taken.optInt(place) >= st.seed.getInt("placesPerDay")) {
                return fail("该日期已约满，请重新选择");
            }
            taken.put(place, taken.optInt(place) + 1);
            JSONObject h = ConsultApi.hospital(st, p.getInt("hospitalId"));
            int id = st.nextId();
            String orderInfo = PayApi.order(st, u, "appointment", String.valueOf(id), r.get("total", "0"));
            String orderNumber = orderInfo.substring("out_trade_no=".length(), orderInfo.indexOf('&'));
            JSONObject a = obj("id", id, "name", p.get("name"), "packageId", p.get(sex == 1 ? "femaleId" : "id"),
                    "addr", h.get("address"), "addrId", p.get("addrId"), "place", place, "examDate", day,
                    "totalPrice", r.get("total"),
                    "realname", r.get("realname"), "idCard", r.get("idCard"), "mobile", r.get("mobile"),
                    "patientCard", r.get("patientCard", ""), "orderNumber", orderNumber, "orderTime", State.now(),
                    "alipayNumber", "", "paidTime", "", "isHX", h.getInt("isHX"), "abolishable", 1, "sex", sex,
                    "coordinate", h.get("coordinate"), "notice", h.get("notice"), "isAnswered", 0, "isAddedPaid", 0,
                    "idPatient", "0", "barCode", "/healthy/images/barcode/" + id + ".png",
                    "culledId", r.get("culledId", ""), "culledIdExcel", r.get("culledIdExcel", ""),
                    "addedId", r.get("addedId", ""), "rows", p.getJSONObject("details").getJSONArray(sex == 1 ? "女" : "男"));
            st.list(u, "appointments").put(a);
            return ok(obj("message", "预约成功，请在15分钟内完成支付", "orderNumber", orderNumber,
                    "realCost", Double.parseDouble(r.get("total", "0")), "orderTime", a.get("orderTime"),
                    "appointmentId", id, "orderInfo", orderInfo));
        });
        s.onUser("/healthy/user/user_getAppointmentList.action", (r, u) -> {
            JSONArray mine = st.list(u, "appointments");
            JSONArray out = new JSONArray();
            for (int i = mine.length() - 1; i >= 0; i--) {
                JSONObject a = mine.getJSONObject(i);
                out.put(obj("id", a.get("id"), "name", a.get("name"), "addr", a.get("addr"),
                        "totalPrice", a.get("totalPrice"), "examDate", a.get("examDate"), "isHX", a.get("isHX"),
                        "realname", a.get("realname"), "abolishable", a.get("abolishable")));
            }
            return rows(out);
        });
        s.onUser("/healthy/user/user_getAppointmentInfo.action", (r, u) -> {
            JSONObject a = appointment(st, u, r.get("id"));
            return a == null ? fail("没有该预约") : ok(a);
        });
        s.onUser("/healthy/user/user_abolishAppointment.action", (r, u) -> {
            JSONArray mine = st.list(u, "appointments");
            for (int i = 0; i < mine.length(); i++) {
                JSONObject a = mine.getJSONObject(i);
                if (a.optString("id").equals(r.get("id"))) {
                    if (a.getInt("abolishable") == 0) {
                        return fail("该预约不能取消");
                    }
                    taken.put(a.getString("place"), taken.optInt(a.getString("place")) - 1);
                    mine.remove(i);
                    return ok(obj());
                }
            }
            return fail("没有该预约");
        });
        s.onUser("/healthy/user/user_getAppointmentInfoHtml.action", (r, u) ->
                appointment(st, u, r.get("id")) == null ? fail("没有该预约")
                        : ok(obj("path", Consts.HOST + "/healthy/appointment/html_share.action?id=" + r.get("id"))));
        s.on(A + "html_share.action", r -> {
            for (JSONObject u : st.users.values()) {
                JSONObject a = appointment(st, u, r.get("id"));
                if (a != null) {
                    return StubServer.html("体检预约", "<p>" + a.getString("name") + "</p><p>体检日期："
                            + a.getString("examDate") + "</p><p>地点：" + a.getString("addr") + "</p>");
                }
            }
            return StubServer.html("体检预约", "<p>该预约已取消</p>");
        });
        s.on(A + "html_reminder.action", r -> StubServer.html("温馨提示",
                "<p>体检前三天请保持正常饮食，避免饮酒和剧烈运动。</p>"));
        s.on(A + "html_inform.action", r -> StubServer.html("告知书",
                "<p>本项检查有少量辐射，孕妇及备孕人群请勿检查。</p>"));
    }

    static JSONObject byName(JSONArray packages, String hospitalId, String name) throws Exception {
        for (int i = 0; i < packages.length(); i++) {
            JSONObject p = packages.getJSONObject(i);
            if (p.optString("hospitalId").equals(hospitalId) && p.getString("name").equals(name)) {
                return p;
            }
        }
        return null;
    }

    static JSONObject appointment(State st, JSONObject user, String id) throws Exception {
        JSONArray mine = st.list(user, "appointments");
        for (int i = 0; i < mine.length(); i++) {
            if (mine.getJSONObject(i).optString("id").equals(id)) {
                return mine.getJSONObject(i);
            }
        }
        return null;
    }
}
