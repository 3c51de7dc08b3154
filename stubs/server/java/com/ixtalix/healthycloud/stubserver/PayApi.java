package com.ixtalix.healthycloud.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.ixtalix.healthycloud.stubserver.StubServer.fail;
import static com.ixtalix.healthycloud.stubserver.StubServer.obj;
import static com.ixtalix.healthycloud.stubserver.StubServer.ok;
import static com.ixtalix.healthycloud.stubserver.StubServer.rows;

/**
 * Membership (store fee) and orders. An order is only made here: nothing marks it paid, as no payment
 * service can be had, so membership comes only from the data (a user's "memberDeadline").
 */
class PayApi {
    static final String S = "/healthy/storeFee/";

    static void register(StubServer s) throws Exception {
        State st = s.state;
        JSONArray grades = st.seed.getJSONArray("memberGrades");
        s.onUser(S + "storeFee_getStoreFee.action", (r, u) -> rows(grades));
        s.on(C_GRADES, r -> rows(grades));
        s.onUser(S + "storeFee_payStoreFee.action", (r, u) -> {
            JSONObject g = grade(grades, r.get("id"));
            return g == null ? fail("请选择会员套餐") : ok(obj("orderInfo", order(st, u, "member", g.getString("id"),
                    g.getString("price"))));
        });
        s.onUser(S + "storeFee_payStoreFeeByWX.action", (r, u) -> {
            JSONObject g = grade(grades, r.get("id"));
            if (g == null) {
                return fail("请选择会员套餐");
            }
            String order = order(st, u, "member", g.getString("id"), g.getString("price"));
            return ok(obj("parameterMap", obj("appid", "wx-stand-in", "noncestr", st.newToken(),
                    "package", "Sign=WXPay", "partnerid", "1900000000", "prepayid", "wx" + order.hashCode(),
                    "sign", Integer.toHexString(order.hashCode()), "timestamp", String.valueOf(System.currentTimeMillis() / 1000))));
        });
        s.onUser(S + "storeFee_getStoreFeeStatus.action", (r, u) -> {
            String deadline = u.optString("memberDeadline", "");
            if (deadline.isEmpty()) {
                return ok(obj("flag", 2));
            }
            return ok(obj("flag", isMember(u) ? 1 : 0, "deadline", deadline));
        });
        s.onUser(S + "storeFee_getStoreFeeList.action", (r, u) -> rows(st.list(u, "payRecords")));
        s.onUser("/healthy/orders/orders_addOrder.action", (r, u) ->
                ok(obj("orderNumber", order(st, u, "type" + r.get("type", "4"), r.get("sid", r.get("memberGradeId", "")),
                        grades.getJSONObject(0).getString("price")))));
    }

    static final String C_GRADES = "/healthy/consult/consult_getMemberGradeList.action";

    static JSONObject grade(JSONArray grades, String id) throws Exception {
        for (int i = 0; i < grades.length(); i++) {
            if (grades.getJSONObject(i).getString("id").equals(id)) {
                return grades.getJSONObject(i);
            }
        }
        return null;
    }

    /** A member is a user whose membership runs to today or later. */
    static boolean isMember(JSONObject user) {
        String deadline = user.optString("memberDeadline", "");
        return !deadline.isEmpty() && deadline.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) >= 0;
    }

    /** Makes an unpaid order and returns its order string, as a payment service would take it. */
    static String order(State st, JSONObject user, String kind, String ref, String price) throws Exception {
        String number = "HC" + st.nextId();
        st.list(user, "orders").put(obj("orderNumber", number, "kind", kind, "ref", ref, "price", price,
                "time", State.now(), "paid", false));
        return "out_trade_no=" + number + "&subject=" + kind + "&total_fee=" + price;
    }
}
