/*
 * Wraps a price record; a missing Price reads as NaN and a missing FormattedPrice as empty text.
 */
package print.io.beans.productvariants;

import org.json.JSONObject;

public class PriceInfo {

	private JSONObject json;

	public PriceInfo(JSONObject json) {
		this.json = json;
	}

	public double getPrice() {
		return json.optDouble("Price");
	}

	public String getFormattedPrice() {
		return json.optString("FormattedPrice");
	}
}
