/*
 * Wraps one category from the server's list; a missing Id reads as 0 and a missing Name as empty
 * text.
 */
package print.io.beans;

import org.json.JSONObject;

public class Category {

	private JSONObject json;

	public Category(JSONObject json) {
		this.json = json;
	}

	public int getId() {
		return json.optInt("Id");
	}

	public String getName() {
		return json.optString("Name");
	}
}
