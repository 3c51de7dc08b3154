/*
 * Analysis node that can nest. Its plain fields come from JSONUtils.toObject on the whole object,
 * and its items come from the "items" array mapped to MAnalysis again.
 */
package com.ixtalix.healthycloud.model;

import com.ixtalix.healthycloud.commontools.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MAnalysis {
	public String id;
	/**
	 * Starts empty, so an instance from the no-arg constructor never has a null list.
	 */
	public List<Object> items=new ArrayList<>();
	public String name;
	public String description;
	public String icon;
	public String type;
	
	/**
	 * "items" is required and getJSONArray throws without it. Each element maps to MAnalysis
	 * again.
	 */
	public MAnalysis(JSONObject jo) throws Exception{
		JSONArray itemsArray=jo.getJSONArray("items");
		// The whole object is mapped into a temporary instance whose fields are then copied, since
		// a constructor cannot replace this.
		MAnalysis item=(MAnalysis) JSONUtils.toObject(jo, MAnalysis.class);
		items=	JSONUtils.toJSONArray(itemsArray, MAnalysis.class);
		this.type=item.type;
		this.id=item.id;
		this.name=item.name;
		this.description=item.description;
		this.icon=item.icon;
	}
	public MAnalysis() {
		super();
	}


	
}
