/*
 * Holds one location (name, coordinates and administrative parts) and moves it to and from JSON
 * through the OPONode set/toJSON pair. setData reads a different record shape, where the street
 * comes from an "address" key. The tourist and pois fields are never read or written by this code.
 */
package com.obsavio.album;

import android.text.TextUtils;

import com.obsavio.util.OPONode;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Address extends OPONode implements Serializable {
	public String name = "";
	public double lng = 0;
	public double lat = 0;
	public String province;
	public String city;
	public String district;
	public String street;
	public String tourist;
	public List<Poi> pois;


	@Override
	public void set(JSONObject jsonObj) throws JSONException {
		name=getString(jsonObj, "name");
		lat=getDouble(jsonObj, "lat");
		lng=getDouble(jsonObj, "lng");
		province=getString(jsonObj, "province");
		city=getString(jsonObj, "city");
		district=getString(jsonObj, "district");
		street=getString(jsonObj, "street");
		
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject jsonObj=new JSONObject();
		jsonObj.put("name", name);
		jsonObj.put("lat", lat);
		jsonObj.put("lng", lng);
		// Empty or null administrative parts are left out of the output, while name, lat and lng
		// are always written.
		if(!TextUtils.isEmpty(province)){
			jsonObj.put("province", province);
		}
		if(!TextUtils.isEmpty(city)){
			jsonObj.put("city", city);
		}
		if(!TextUtils.isEmpty(district)){
			jsonObj.put("district", district);
		}
		if(!TextUtils.isEmpty(street)){
			jsonObj.put("street", street);
		}
		return jsonObj;
	}

	public void setData(JSONObject jsonObject) {
		try {
			name=getString(jsonObject, "name");
			// The street takes the record's "address" value, unlike set, which reads "street". A
			// JSONException is only printed, so a name already assigned before the failure keeps
			// its new value.
			street=getString(jsonObject, "address");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
