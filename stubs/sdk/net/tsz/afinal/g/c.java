/*
 * Replacement of the afinal library's JSON helper that the obfuscated jar named g.c (written
 * from the app's calls, not the library's code). a(array) lists the JSON objects of an array,
 * in order; entries that are not objects are left out, and a null array gives an empty list.
 */
package net.tsz.afinal.g;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class c {

    public static ArrayList<JSONObject> a(JSONArray array) {
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(item);
                }
            }
        }
        return list;
    }
}
