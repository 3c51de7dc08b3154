/*
 * Parses exactly as MNormalResearch; the subclass only gives satisfaction surveys their own type.
 */
package com.ixtalix.healthycloud.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 满意度调查
 */
public class MStatisfactionResearch extends MNormalResearch {

    public MStatisfactionResearch(JSONObject jo) throws JSONException {
        super(jo);
    }
}
