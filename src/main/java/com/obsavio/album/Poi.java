/*
 * Point of interest read from JSON; the keys differ from the fields, with "addr" filling address
 * and "poiType" filling type.
 */
package com.obsavio.album;

import com.obsavio.util.OPONode;

import org.json.JSONException;
import org.json.JSONObject;

public class Poi extends OPONode {
    public String name;
    public String address;
    public String type;

    public void set(JSONObject j) throws JSONException {
        address = getString(j, "addr");
        name = getString(j, "name");
        type = getString(j, "poiType");

    }
}
