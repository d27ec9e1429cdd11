/*
 * Keeps the cart's items in a list along with a discount, and sums them into a total. It converts
 * to and from a JSON object whose Items array holds each item's toJson form.
 */
package print.io.beans.cart;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cart {

	private ArrayList<CartItem> items = new ArrayList<CartItem>();
	private double discountAmount;

	public ArrayList<CartItem> getItems() {
		return items;
	}

	/**
	 * Throws IndexOutOfBoundsException when position is outside the list.
	 */
	public void removeItem(int position) {
		items.remove(position);
	}

	public double getDiscountAmount() {
		return discountAmount;
	}

	public void setDiscountAmount(double discountAmount) {
		this.discountAmount = discountAmount;
	}

	/**
	 * Sum of the items less the coupon discount.
	 */
	public double getTotalPrice() {
		double total = 0;
		for (CartItem item : items) {
			// Items priced 10.0 twice and 5.0 once, with a discount of 3, give 25.0 - 3 = 22.0.
			total += item.getPrice() * item.getQuantity();
		}
		return total - discountAmount;
	}

	/**
	 * Reads back a cart saved with toString; nothing saved gives an empty cart.
	 */
	public static Cart fromJsonString(String jsonString) {
		Cart cart = new Cart();
		try {
			JSONArray items = new JSONObject(jsonString).getJSONArray("Items");
			for (int i = 0; i < items.length(); i++) {
				cart.items.add(new CartItem(items.getJSONObject(i)));
			}
		} catch (JSONException e) {
			// One bad item discards the items already read, so a partly damaged save never yields
			// a partial cart.
			cart.items.clear();
		}
		return cart;
	}

	@Override
	public String toString() {
		JSONArray itemsJson = new JSONArray();
		try {
			for (CartItem item : items) {
				itemsJson.put(item.toJson());
			}
			return new JSONObject().put("Items", itemsJson).toString();
		} catch (JSONException e) {
			return "";
		}
	}
}
