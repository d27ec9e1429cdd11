/*
 * Wraps one variant of a product from the server: its sku, its options and its price record.
 */
package print.io.beans.productvariants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductVariant {

	private JSONObject json;

	public ProductVariant(JSONObject json) {
		this.json = json;
	}

	public String getSku() {
		return json.optString("Sku");
	}

	public ArrayList<Option> getOptions() {
		ArrayList<Option> options = new ArrayList<Option>();
		// A variant without Options gives an empty list; each call builds a new list.
		JSONArray optionsJson = json.optJSONArray("Options");
		for (int i = 0; optionsJson != null && i < optionsJson.length(); i++) {
			options.add(new Option(optionsJson.optJSONObject(i)));
		}
		return options;
	}

	public PriceInfo getPriceInfo() {
		// Wraps the PriceInfo object, or null when that key is absent.
		return new PriceInfo(json.optJSONObject("PriceInfo"));
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
