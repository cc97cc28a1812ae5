/*
 * Base for JSON-mapped objects: toJSON returns null and set does nothing unless a subclass
 * overrides them. The protected getters read one field, yielding "", 0 or 0.0 when the key is
 * missing or holds JSON null.
 */
package com.obsavio.util;

import org.json.JSONException;
import org.json.JSONObject;

public class OPONode implements IConstants{
	public JSONObject toJSON() throws JSONException  {
		JSONObject json = null;
		return json;
	}
	public void set(JSONObject json) throws JSONException{
		
	}
	protected String getString(JSONObject json, String name) throws JSONException
	{
		String s = "";
		if( !json.isNull(name) )	s = json.getString(name);
		return s;
	}
	protected int getInt(JSONObject json, String name) throws JSONException
	{
		int s = 0;
		if( !json.isNull(name) )	s = json.getInt(name);
		return s;
	}
	protected double getDouble(JSONObject json,String name) throws JSONException{
		double s = 0.0;
		if( !json.isNull(name) )	s = json.getDouble(name);
		return s;
	}
}
