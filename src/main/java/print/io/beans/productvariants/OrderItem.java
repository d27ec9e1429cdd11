/*
 * One order line built directly as a JSON object, so it can go straight into an order's Items
 * array.
 */
package print.io.beans.productvariants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderItem extends JSONObject {

	public OrderItem(int quantity, String sku, int pageCount, JSONArray images) throws JSONException {
		put("Quantity", quantity);
		put("Sku", sku);
		put("PageCount", pageCount);
		put("Images", images);
	}
}
