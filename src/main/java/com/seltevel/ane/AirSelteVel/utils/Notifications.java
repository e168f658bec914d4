/*
 * Maps notification ids, keyed as strings, to keyword names that match the names in the receiver's
 * switch case comments.
 */
package com.seltevel.ane.AirSelteVel.utils;

import java.util.HashMap;
import java.util.Map;

public class Notifications {
	public static Map<String, String> keywords = new HashMap<String, String>();
	static {
		keywords.put("0", "not_defined");
		keywords.put("1", "inactive_24_hours");
		keywords.put("2", "app_update");
    }
	
	public static String getKeywordByID(int _id){
		// Unknown ids fall back to the "0" entry; for example, id 5 returns "not_defined".
		return (keywords.get(String.valueOf(_id)) != null) ? keywords.get(String.valueOf(_id)) : keywords.get("0");
	}

}
