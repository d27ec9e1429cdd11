package print.io.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Kept as JSON like Country, so it saves to the prefs and reads back the same way.
 */
public class Currency {

	private JSONObject json;

	public Currency(JSONObject json) {
		this.json = json;
	}

	public String getCode() {
		return json.optString("Code");
	}

	/**
	 * Puts the currency symbol before an amount.
	 */
	public String format(String amount) {
		// With symbol "€" and "9.99" this gives "€9.99"; without a symbol the amount stands alone.
		return json.optString("Symbol") + amount;
	}

	/**
	 * Reads back a currency saved with toString; nothing saved gives a currency without symbol.
	 */
	public static Currency fromJsonString(String jsonString) {
		try {
			return new Currency(new JSONObject(jsonString));
		} catch (JSONException e) {
			return new Currency(new JSONObject());
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
