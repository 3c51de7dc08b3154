package com.ixtalix.healthycloud.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.ixtalix.healthycloud.stubserver.StubServer.rows;

/**
 * Exam records of a user.
 */
class ArchiveApi {
    static final String E = "/healthy/exam/";

    static void register(StubServer s) throws Exception {
        State st = s.state;
        s.onUser(E + "exam_findAllExamRecords.action", (r, u) -> rows(st.list(u, "exams")));
    }

    /** One of the user's exam records by its idRow, or null. */
    static JSONObject record(State st, JSONObject user, String idRow) throws Exception {
        JSONArray exams = st.list(user, "exams");
        for (int i = 0; i < exams.length(); i++) {
            if (exams.getJSONObject(i).optString("idRow").equals(idRow)) {
                return exams.getJSONObject(i);
            }
        }
        return null;
    }
}
