package print.io.beans.productvariants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order as the server reads it; the price estimate sends one before anything is bought.
 */
public class Order extends JSONObject {

	/**
	 * A null argument leaves its key out, since put with null removes the key.
	 */
	public Order(Address shipToAddress, Address billingAddress, ArrayList<OrderItem> items, Payment payment, String source, boolean isPreSubmit, String customerEmail, String couponCode) throws JSONException {
		put("ShipToAddress", shipToAddress);
		put("BillingAddress", billingAddress);
		// Each OrderItem is itself a JSONObject, so it goes in as an object.
		put("Items", new JSONArray(items));
		put("Payment", payment);
		put("Source", source);
		put("IsPreSubmit", isPreSubmit);
		put("CustomerEmail", customerEmail);
		put("CouponCode", couponCode);
	}
}
