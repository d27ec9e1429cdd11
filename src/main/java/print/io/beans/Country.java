package print.io.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kept as the server's JSON; toString gives that JSON, which the prefs store and fromJsonString
 * reads back.
 */
public class Country {

	private JSONObject json;

	public Country(JSONObject json) {
		this.json = json;
	}

	public String getCode() {
		return json.optString("Code");
	}

	public String getName() {
		return json.optString("Name");
	}

	/**
	 * Reads back a country saved with toString; nothing saved gives a country without code.
	 */
	public static Country fromJsonString(String jsonString) {
		try {
			return new Country(new JSONObject(jsonString));
		} catch (JSONException e) {
			return new Country(new JSONObject());
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
