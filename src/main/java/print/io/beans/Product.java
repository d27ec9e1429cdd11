package print.io.beans;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A product as the server sends it; toString gives the same JSON back, so it can travel in
 * intents.
 */
public class Product {

	private JSONObject json;

	public Product(JSONObject json) {
		this.json = json;
	}

	public int getId() {
		return json.optInt("Id");
	}

	public String getName() {
		return json.optString("Name");
	}

	public String getImageUrl() {
		return json.optString("ImageUrl");
	}

	public boolean isFeatured() {
		return json.optBoolean("Featured");
	}

	/**
	 * Lowest price of the product in the currency it was loaded in.
	 */
	public double getPrice() {
		// optDouble gives NaN when Price is missing.
		return json.optDouble("Price");
	}

	public Category[] getCategoryArray() {
		JSONArray categories = json.optJSONArray("Categories");
		// No Categories array gives an empty array, never null.
		Category[] categoryArray = new Category[categories == null ? 0 : categories.length()];
		for (int i = 0; i < categoryArray.length; i++) {
			categoryArray[i] = new Category(categories.optJSONObject(i));
		}
		return categoryArray;
	}

	public JSONArray getProductVariants() {
		// Null when the product has no variants, so callers check it.
		return json.optJSONArray("ProductVariants");
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
