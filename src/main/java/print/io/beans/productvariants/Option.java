/*
 * Wraps one option of a product variant; each getter returns empty text when its key is missing.
 */
package print.io.beans.productvariants;

import org.json.JSONObject;

public class Option {

	private JSONObject json;

	public Option(JSONObject json) {
		this.json = json;
	}

	public String getName() {
		return json.optString("Name");
	}

	public String getValue() {
		return json.optString("Value");
	}

	/**
	 * The value in centimetres, "" when the option has none.
	 */
	public String getCmValue() {
		return json.optString("CmValue");
	}

	public String getImageUrl() {
		return json.optString("ImageUrl");
	}
}
