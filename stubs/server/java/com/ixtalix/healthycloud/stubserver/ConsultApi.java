package com.ixtalix.healthycloud.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.ixtalix.healthycloud.stubserver.StubServer.fail;
import static com.ixtalix.healthycloud.stubserver.StubServer.obj;
import static com.ixtalix.healthycloud.stubserver.StubServer.ok;
import static com.ixtalix.healthycloud.stubserver.StubServer.rows;

/**
 * Doctors and consultations: choosing a doctor, asking, the conversation, its payment.
 * A consultation's status: 0 waiting for payment, 1 open, 2 finished.
 */
class ConsultApi {
    static final String C = "/healthy/consult/";

    static void register(StubServer s) throws Exception {
        State st = s.state;
        JSONArray doctors = st.seed.getJSONArray("doctors");
        s.on(C + "consult_getDoctorList.action", r -> {
            int hospitalId = r.getInt("hospitalId", -1);
            int deptId = r.getInt("deptId", -1);
            String level = r.get("levelName");
            boolean team = r.getInt("type", 2) == 3;
            JSONArray all = new JSONArray();
            for (int i = 0; i < doctors.length(); i++) {
                JSONObject d = doctors.getJSONObject(i);
                if ((d.getInt("type") == 3) == team && (hospitalId == -1 || d.getInt("hospitalId") == hospitalId)
                        && (deptId == -1 || d.getInt("deptId") == deptId)
                        && (level == null || level.equals(d.getString("expertLevel")))
                        && !d.getString("id").equals(r.get("forwardedId"))) {
                    all.put(withWaiting(st, d));
                }
            }
            JSONObject result = obj("rows", StubServer.page(all, r.getInt("page", 1), r.getInt("limit", 10), 1));
            JSONObject h = hospital(st, hospitalId);
            if (h != null) {
                result.put("name", h.getString("name")).put("hospitalId", hospitalId);
            }
            return ok(result);
        });
        s.on(C + "consult_getDoctorListForMore.action", r -> {
            int hospitalId = r.getInt("hospitalId", -1);
            int deptId = r.getInt("deptId", -1);
            int subId = r.getInt("subspecialtyId", -1);
            int levelId = r.getInt("levelId", -1);
            JSONArray all = new JSONArray();
            for (int i = 0; i < doctors.length(); i++) {
                JSONObject d = doctors.getJSONObject(i);
                if (d.getInt("type") != 3 && (hospitalId == -1 || d.getInt("hospitalId") == hospitalId)
                        && (deptId == -1 || d.getInt("deptId") == deptId)
                        && (subId == -1 || d.getInt("subspecialtyId") == subId)
                        && (levelId == -1 || d.getInt("levelId") == levelId)) {
                    all.put(withWaiting(st, d));
                }
            }
            return rows(StubServer.page(all, r.getInt("page", 1), r.getInt("limit", 10), 1));
        });
        s.on(C + "consult_getDeptInfo.action", r -> {
            JSONArray out = new JSONArray();
            JSONArray depts = st.seed.getJSONArray("departments");
            for (int i = 0; i < depts.length(); i++) {
                JSONObject d = depts.getJSONObject(i);
                out.put(obj("deptId", d.get("deptId"), "deptName", d.get("deptName")));
            }
            return rows(out);
        });
        // the home page: every department, and the doctors online now (teams aside)
        s.on(C + "consult_getConsultHome.action", r -> {
            JSONArray depts = new JSONArray();
            JSONArray all = st.seed.getJSONArray("departments");
            for (int i = 0; i < all.length(); i++) {
                depts.put(obj("deptId", all.getJSONObject(i).get("deptId"), "deptName",
                        all.getJSONObject(i).get("deptName")));
            }
            JSONArray online = new JSONArray();
            for (int i = 0; i < doctors.length(); i++) {
                JSONObject d = doctors.getJSONObject(i);
                if (d.getInt("online") == 1 && d.getInt("type") != 3) {
                    online.put(withWaiting(st, d));
                }
            }
            return ok(obj("departmentList", depts, "doctorList", online));
        });
        s.on(C + "consult_getHospitals.action", r -> rows(citiesWithHospitals(st)));
        s.on(C + "consult_getDoctorLevel.action", r -> rows(st.seed.getJSONArray("doctorLevels")));
        s.on(C + "consult_getDoctorInfo.action", r -> {
            JSONObject d = doctor(st, r.get("id"));
            return d == null ? fail("没有该医生") : ok(withWaiting(st, d));
        });
        s.on(C + "consult_getDisAndDeptInfo.action", r -> {
            JSONArray diseases = new JSONArray();
            JSONArray seed = st.seed.getJSONArray("diseases");
            for (int i = 0; i < seed.length(); i++) {
                JSONObject dis = seed.getJSONObject(i);
                JSONArray deptList = new JSONArray();
                for (int k = 0; k < dis.getJSONArray("deptList").length(); k++) {
                    JSONObject dept = department(st, dis.getJSONArray("deptList").getInt(k));
                    deptList.put(obj("deptId", dept.get("deptId"), "deptName", dept.get("deptName")));
                }
                diseases.put(obj("disId", dis.get("disId"), "disName", dis.get("disName"), "deptList", deptList));
            }
            return ok(obj("diseaseList", diseases, "departmentList", st.seed.getJSONArray("departments")));
        });
        s.on(C + "consult_getPicTypeInfo.action", r -> ok(obj("picTypeList", st.seed.getJSONArray("picTypes"))));
        s.on("/healthy/file/uploadList.action", r -> {
            JSONArray urls = new JSONArray();
            for (byte[] f : r.files) {
                urls.put(st.store(f));
            }
            return rows(urls);
        });

        s.onUser(C + "consult_addConsult.action", (r, u) -> {
            JSONObject d = doctor(st, r.get("forwardedId"));
            if (d == null) {
                return fail("请选择医生");
            }
            if (r.get("content", "").isEmpty()) {
                return fail("请描述您的病情");
            }
            boolean member = PayApi.isMember(u);
            int used = u.optInt("freeConsultsUsed");
            boolean free = !member && used < st.seed.getInt("freeConsults");
            if (free) {
                u.put("freeConsultsUsed", used + 1);
            }
            int id = st.nextId();
            JSONArray pictures = new JSONArray();
            for (String p : r.get("pictures", "").split(",")) {
                if (!p.isEmpty()) {
                    pictures.put(obj("id", String.valueOf(st.nextId()), "path", p));
                }
            }
            JSONObject first = obj("recordId", st.nextId(), "type", 1, "content", r.get("content"),
                    "createTime", State.now(), "time", 0, "isRead", true, "consultAtts", pictures);
            JSONObject c = obj("id", id, "title", r.get("title", d.getString("realname") + "的咨询"),
                    "content", r.get("content"), "doctorId", d.getString("id"), "doctorName", d.getString("realname"),
                    "consultFee", d.getString("consultFee"), "status", member || free ? 1 : 0, "score", 0,
                    "createTime", State.now(), "latestTime", State.now(), "paidTime", member || free ? State.now() : "",
                    "records", new JSONArray().put(first), "idRows", r.get("idRows", ""));
            st.list(u, "consults").put(c);
            return ok(obj("consultId", id, "memberId", member ? 1 : 0, "memberGradeId", member ? 1 : 0,
                    "isMember", member ? 1 : 0, "isPaid", free ? 1 : 0,
                    "message", member || free ? "咨询已提交，请等待医生回复"
                            : "本次咨询需支付" + d.getString("consultFee") + "元，开通会员可免费咨询"));
        });
        s.onUser(C + "consult_getConsultListNew.action", (r, u) -> {
            JSONArray mine = st.list(u, "consults");
            JSONArray all = new JSONArray();
            for (int i = mine.length() - 1; i >= 0; i--) {
                JSONObject c = mine.getJSONObject(i);
                JSONArray records = c.getJSONArray("records");
                boolean unread = false;
                for (int k = 0; k < records.length(); k++) {
                    unread |= !records.getJSONObject(k).optBoolean("isRead", true);
                }
                all.put(obj("id", c.get("id"), "title", c.get("title"), "content", c.get("content"),
                        "ispaid", c.getInt("status") != 0, "score", c.getInt("score"), "type", c.getInt("status"),
                        "latestTime", c.get("latestTime"), "createTime", c.get("createTime"), "is_read", unread ? 0 : 1,
                        "waitNum", waiting(st, c)));
            }
            return rows(StubServer.page(all, r.getInt("page", 1), r.getInt("limit", 10), 1));
        });
        s.onUser(C + "consult_getConsultInfoNew.action", (r, u) -> {
            JSONObject c = consult(st, u, r.get("consultId"));
            if (c == null) {
                return fail("没有该咨询");
            }
            int after = r.getInt("id", 0);
            JSONArray records = c.getJSONArray("records");
            JSONArray out = new JSONArray();
            for (int i = 0; i < records.length() && out.length() < r.getInt("limit", 10); i++) {
                if (records.getJSONObject(i).getInt("recordId") > after) {
                    out.put(records.get(i));
                }
            }
            JSONArray archives = new JSONArray();
            for (String id : c.optString("idRows").split(",")) {
                JSONObject a = ArchiveApi.record(st, u, id);
                if (a != null) {
                    archives.put(a);
                }
            }
            return ok(obj("rows", out, "idRows", archives, "doctorName", c.get("doctorName"),
                    "doctorId", c.get("doctorId"), "paidTime", c.optString("paidTime"), "timeOut", 0,
                    "consultDocTime", 0));
        });
        s.on(C + "consult_addConsultRecord.action", r -> {
            JSONObject u = st.user(r);
            JSONObject c = u == null ? null : consult(st, u, r.get("consultId"));
            if (c == null || c.getInt("status") != 1) {
                return fail("该咨询不能继续提问");
            }
            JSONArray atts = new JSONArray();
            JSONArray paths = new JSONArray();
            for (byte[] f : r.files) {
                String path = st.store(f);
                paths.put(path);
                atts.put(obj("id", String.valueOf(st.nextId()), "path", path));
            }
            boolean voice = "3".equals(r.get("type"));
            c.getJSONArray("records").put(obj("recordId", st.nextId(), "type", 1, "content", r.get("content", ""),
                    "createTime", State.now(), "time", voice ? r.getInt("length", 0) : 0, "isRead", true,
                    "filePathString", voice && paths.length() > 0 ? paths.getString(0) : "",
                    "consultAtts", voice ? new JSONArray() : atts));
            c.put("latestTime", State.now());
            return ok(obj("paths", paths));
        });
        s.onUser(C + "consult_updateConsultRecordAttr.action", (r, u) -> {
            JSONArray mine = st.list(u, "consults");
            for (int i = 0; i < mine.length(); i++) {
                JSONArray records = mine.getJSONObject(i).getJSONArray("records");
                for (int k = 0; k < records.length(); k++) {
                    if (records.getJSONObject(k).optString("recordId").equals(r.get("id"))) {
                        records.getJSONObject(k).put("isRead", true);
                    }
                }
            }
            return ok(obj());
        });
        s.on(C + "consult_updateConsultStatus.action", r -> {
            JSONObject u = st.user(r);
            JSONObject c = u == null ? null : consult(st, u, r.get("consultId"));
            if (c == null) {
                return fail("没有该咨询");
            }
            c.put("status", 2);
            return ok(obj());
        });
        s.on(C + "consult_score.action", r -> {
            JSONObject u = st.user(r);
            JSONObject c = u == null ? null : consult(st, u, r.get("consultId"));
            if (c == null || c.getInt("status") != 2) {
                return fail("咨询结束后才能评价");
            }
            c.put("score", r.getInt("score", 0));
            return ok(obj());
        });
        s.on(C + "consult_refundOrChangeDoctor.action", r -> {
            JSONObject u = st.user(r);
            JSONObject c = u == null ? null : consult(st, u, r.get("consultId"));
            if (c == null || c.getInt("status") != 1) {
                return fail("该咨询不能退回或改派");
            }
            if ("1".equals(r.get("type"))) {
                c.put("status", 2);
                return ok(obj("message", "咨询已退回，费用将原路退还"));
            }
            return ok(obj("message", "请选择新的医生"));
        });
        s.on(C + "consult_getQueueByConsult.action", r -> {
            JSONObject u = st.user(r);
            JSONObject c = u == null ? null : consult(st, u, r.get("consultId"));
            if (c == null) {
                return fail("没有该咨询");
            }
            return ok(obj("waitNum", waiting(st, c), "status", c.getInt("status"),
                    "consultFee", Double.parseDouble(c.getString("consultFee"))));
        });
        s.onUser(C + "consult_changeDoctor.action", (r, u) -> {
            JSONObject c = consult(st, u, r.get("consultId"));
            JSONObject d = doctor(st, r.get("forwardedId"));
            if (c == null || d == null) {
                return fail("更换医生失败");
            }
            c.put("doctorId", d.getString("id")).put("doctorName", d.getString("realname"));
            return ok(obj("message", "已为您更换为" + d.getString("realname") + "医生"));
        });
        s.onUser(C + "consult_continuePay1.action", (r, u) -> {
            JSONObject c = consult(st, u, r.get("consultId"));
            if (c == null || c.getInt("status") != 0) {
                return fail("该咨询无需支付");
            }
            return ok(obj("orderInfo", PayApi.order(st, u, "consult", c.getString("id"), c.getString("consultFee"))));
        });
    }

    static JSONObject doctor(State st, String id) throws Exception {
        JSONArray doctors = st.seed.getJSONArray("doctors");
        for (int i = 0; i < doctors.length(); i++) {
            if (doctors.getJSONObject(i).getString("id").equals(id)) {
                return doctors.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject hospital(State st, int id) throws Exception {
        JSONArray hospitals = st.seed.getJSONArray("hospitals");
        for (int i = 0; i < hospitals.length(); i++) {
            if (hospitals.getJSONObject(i).getInt("id") == id) {
                return hospitals.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject department(State st, int id) throws Exception {
        JSONArray depts = st.seed.getJSONArray("departments");
        for (int i = 0; i < depts.length(); i++) {
            if (depts.getJSONObject(i).getInt("deptId") == id) {
                return depts.getJSONObject(i);
            }
        }
        return null;
    }

    /** Cities, their districts and the hospitals in each, as the hospital pickers read them. */
    static JSONArray citiesWithHospitals(State st) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray cities = st.seed.getJSONArray("cities");
        JSONArray hospitals = st.seed.getJSONArray("hospitals");
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.getJSONObject(i);
            JSONArray districts = new JSONArray();
            for (int k = 0; k < city.getJSONArray("districts").length(); k++) {
                JSONObject dist = city.getJSONArray("districts").getJSONObject(k);
                JSONArray hs = new JSONArray();
                for (int h = 0; h < hospitals.length(); h++) {
                    JSONObject hospital = hospitals.getJSONObject(h);
                    if (hospital.getString("districtId").equals(dist.getString("id"))) {
                        hs.put(obj("id", hospital.get("id"), "name", hospital.get("name"),
                                "code", hospital.get("hospitalCode")));
                    }
                }
                districts.put(obj("name", dist.get("name"), "list", hs));
            }
            out.put(obj("name", city.get("name"), "list", districts));
        }
        return out;
    }

    static JSONObject consult(State st, JSONObject user, String id) throws Exception {
        JSONArray mine = st.list(user, "consults");
        for (int i = 0; i < mine.length(); i++) {
            if (mine.getJSONObject(i).getString("id").equals(id)) {
                return mine.getJSONObject(i);
            }
        }
        return null;
    }

    /** Open consultations of all users with this consultation's doctor, asked before it. */
    static int waiting(State st, JSONObject consult) throws Exception {
        int n = 0;
        for (JSONObject u : st.users.values()) {
            JSONArray cs = st.list(u, "consults");
            for (int i = 0; i < cs.length(); i++) {
                JSONObject c = cs.getJSONObject(i);
                if (c.getInt("status") == 1 && c.getString("doctorId").equals(consult.getString("doctorId"))
                        && c.getInt("id") < consult.getInt("id")) {
                    n++;
                }
            }
        }
        return n;
    }

    /** A doctor with the number of open consultations waiting for them. */
    static JSONObject withWaiting(State st, JSONObject doctor) throws Exception {
        int n = 0;
        for (JSONObject u : st.users.values()) {
            JSONArray cs = st.list(u, "consults");
            for (int i = 0; i < cs.length(); i++) {
                JSONObject c = cs.getJSONObject(i);
                n += c.getInt("status") == 1 && c.getString("doctorId").equals(doctor.getString("id")) ? 1 : 0;
            }
        }
        return new JSONObject(doctor.toString()).put("waitNum", n);
    }
}
