/*
 * Health-archive entry for one exam record. It can be filled by hand or by the fromJson methods,
 * one for a single object and one for an array.
 */
package com.ixtalix.healthycloud.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MArchive {
    /**
     * Boxed Integer fields stay null when their JSON key is absent, unlike a primitive int, which
     * would read as 0.
     */
    public Integer idRow;
    public String hospitalName;
    public String info;
    public String thumbnailPath;
    public Integer exceptionNum;
    public String dateFinalExamed;
    public String year;
    public String sex;
    public String hospitalCode;
    public String idPatient;
    public String age;
    public Integer isPaid;
    
    
    public MArchive() {
    	super();
    }
    
    /**
     * The dateFinalExamed argument is stored in info, and the dateFinalExamed field itself stays
     * null.
     */
    public MArchive(
            Integer idRow,
            String hospitalName,
            String dateFinalExamed,
            String thumbnailPath,
            String hospitalCode
    ) {
        this.idRow = idRow;
        this.hospitalName = hospitalName;
        this.info = dateFinalExamed;
        this.thumbnailPath = thumbnailPath;
        this.hospitalCode = hospitalCode;
    }


    /**
     * Reads each key only when present and non-null. Any exception is printed and the partly
     * filled model is still returned, so this method never throws, and fields read before the
     * failure keep their values.
     */
    public static MArchive fromJson(JSONObject json) {
        MArchive model = new MArchive();
        try {
            if (!json.isNull("idRow")) {
                model.idRow = json.getInt("idRow");
            }
            if (!json.isNull("hospitalName")) {
                model.hospitalName = json.getString("hospitalName");
            }
            if (!json.isNull("dateFinalExamed")) {
                model.dateFinalExamed = json.getString("dateFinalExamed");
            }
            if (!json.isNull("thumbnailPath")) {
                model.thumbnailPath = json.getString("thumbnailPath");
            }
            if (!json.isNull("sex")) {
                model.sex = json.getString("sex");
            }
            if (!json.isNull("age")) {
                model.age = json.getString("age");
            }
            if (!json.isNull("hospitalCode")) {
                model.hospitalCode = json.getString("hospitalCode");
            }
            if (!json.isNull("hospitalName")) {
                model.hospitalName = json.getString("hospitalName");
            }
            if (!json.isNull("idPatient")) {
                model.idPatient = json.getString("idPatient");
            }
            if (!json.isNull("info")) {
                model.info = json.getString("info");
            }
            if (!json.isNull("year")) {
                model.year = json.getString("year");
            }
            if (!json.isNull("exceptionNum")) {
                model.exceptionNum = json.getInt("exceptionNum");
            }
            if (!json.isNull("isPaid")) {
            	model.isPaid = json.getInt("isPaid");
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
    /**
     * Keeps input order. An element that is not a JSON object is printed and skipped, so the list
     * can be shorter than the array; an empty array gives an empty list.
     */
    public static List<MArchive> fromJson(JSONArray jarr) {
        List<MArchive> mlst = new ArrayList<>();
        for(int i = 0; i < jarr.length(); i++) {
            try {
                JSONObject json = jarr.getJSONObject(i);
                mlst.add(fromJson(json));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return mlst;
    }
}
