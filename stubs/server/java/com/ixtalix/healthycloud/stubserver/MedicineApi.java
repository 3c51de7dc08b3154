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
 * Medication reminders: a user's plans, today's doses computed from them, the doses marked taken and the
 * history by month. Dose codes: 0/1 breakfast before/after, 2/3 lunch, 4/5 dinner, 6 bedtime.
 */
class MedicineApi {
    static final String M = "/healthy/health/";
    static final String[] SLOTS = {"breakfast", "lunch", "dinner", "sleep"};
    static final String[] KEYS = {"breakfast", "lunch", "dinner"};

    static void register(StubServer s) throws Exception {
        State st = s.state;
        s.onUser(M + "medicine_addMedicineRecord.action", (r, u) -> {
            if (r.get("medicine", "").isEmpty() || r.get("startDate", "").isEmpty()) {
                return fail("请填写药名和开始日期");
            }
            JSONObject plan = obj("id", String.valueOf(st.nextId()), "medicine", r.get("medicine"),
                    "type", r.get("type", ""), "startDate", day(parse(r.get("startDate"))),
                    "endDate", r.get("endDate", "").isEmpty() ? "" : day(parse(r.get("endDate"))));
            for (String slot : SLOTS) {
                plan.put(slot, r.get(slot, "")).put(slot + "Dose", r.get(slot + "Dose", ""))
                        .put(slot + "Interval", r.get(slot + "Interval", "0"));
            }
            for (String key : KEYS) {
                String k = "beforeAfter" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                plan.put(k, r.get(k, ""));
            }
            st.list(u, "medicinePlans").put(plan);
            return ok(obj());
        });
        s.onUser(M + "medicine_getMedicineRecordList.action", (r, u) -> rows(st.list(u, "medicinePlans")));
        s.onUser(M + "medicine_deleteMedicineRecord.action", (r, u) -> {
            JSONArray plans = st.list(u, "medicinePlans");
            for (int i = 0; i < plans.length(); i++) {
                if (plans.getJSONObject(i).getString("id").equals(r.get("id"))) {
                    plans.remove(i);
                    return ok(obj());
                }
            }
            return fail("没有该提醒");
        });
        s.onUser(M + "medicine_addMedicineHistory.action", (r, u) -> {
            String today = day(new Date());
            for (String id : r.get("ids", "").split(",")) {
                if (!id.isEmpty()) {
                    st.list(u, "medicineTaken").put(obj("date", today, "id", id));
                }
            }
            return ok(obj());
        });
        s.onUser(M + "medicine_getTodayMedicineRecord.action", (r, u) -> {
            JSONObject result = new JSONObject();
            String[] names = {"before_breakfast", "after_breakfast", "before_lunch", "after_lunch", "before_dinner",
                    "after_dinner", "sleep"};
            JSONArray doses = doses(st, u, new Date());
            for (int i = 0; i < doses.length(); i++) {
                JSONObject d = doses.getJSONObject(i);
                String name = names[d.getInt("type")];
                if (!result.has(name)) {
                    result.put(name, obj("detail", new JSONArray()));
                }
                result.getJSONObject(name).getJSONArray("detail").put(d);
            }
            return ok(result);
        });
        s.onUser(M + "medicine_getMedicineHistoryByDate.action", (r, u) -> {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(r.getInt("year", 0), r.getInt("month", 1) - 1, 1);
            int month = c.get(Calendar.MONTH);
            String today = day(new Date());
            java.util.List<JSONObject> days = new java.util.ArrayList<>();
            for (; c.get(Calendar.MONTH) == month && day(c.getTime()).compareTo(today) <= 0; c.add(Calendar.DATE, 1)) {
                JSONArray doses = doses(st, u, c.getTime());
                if (doses.length() == 0) {
                    continue;
                }
                JSONArray record = new JSONArray();
                for (int i = 0; i < doses.length(); i++) {
                    JSONObject d = doses.getJSONObject(i);
                    if ("true".equals(d.getString("eat"))) {
                        record.put(obj("type", d.getString("type"), "medicine", d.getString("medicine")));
                    }
                }
                JSONObject row = obj("date", day(c.getTime()));
                if (record.length() > 0) {
                    row.put("record", record);
                }
                days.add(0, row);
            }
            return rows(StubServer.page(new JSONArray(days), r.getInt("page", 1), r.getInt("limit", 5), 1));
        });
    }

    /** The doses a user's plans hold on a day, with whether each was taken. */
    static JSONArray doses(State st, JSONObject user, Date date) throws Exception {
        String day = day(date);
        JSONArray out = new JSONArray();
        JSONArray plans = st.list(user, "medicinePlans");
        JSONArray taken = st.list(user, "medicineTaken");
        for (int i = 0; i < plans.length(); i++) {
            JSONObject p = plans.getJSONObject(i);
            if (day.compareTo(p.getString("startDate")) < 0
                    || !p.getString("endDate").isEmpty() && day.compareTo(p.getString("endDate")) > 0) {
                continue;
            }
            long since = (parse(day).getTime() - parse(p.getString("startDate")).getTime()) / 86400000L;
            for (int k = 0; k < SLOTS.length; k++) {
                String slot = SLOTS[k];
                int every = Integer.parseInt(p.optString(slot + "Interval", "0").isEmpty() ? "0"
                        : p.getString(slot + "Interval")) + 1;
                if (p.getString(slot).isEmpty() || since % every != 0) {
                    continue;
                }
                int code = k == 3 ? 6 : 2 * k + ("1".equals(p.optString("beforeAfter"
                        + Character.toUpperCase(slot.charAt(0)) + slot.substring(1))) ? 1 : 0);
                String id = p.getString("id") + "_" + code;
                boolean eaten = false;
                for (int t = 0; t < taken.length(); t++) {
                    eaten |= taken.getJSONObject(t).getString("date").equals(day)
                            && taken.getJSONObject(t).getString("id").equals(id);
                }
                out.put(obj("id", id, "medicine", p.getString("medicine"), "type", String.valueOf(code),
                        "time", p.getString(slot), "dose", p.optString(slot + "Dose", ""), "eat", String.valueOf(eaten)));
            }
        }
        return out;
    }

    static Date parse(String day) throws Exception {
        return new SimpleDateFormat("yyyy-M-d").parse(day);
    }

    static String day(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
