/*
 * Builds an order from the cart items that carry a product variant and sends it to the price
 * estimate call in the background. The server's reply is broadcast as a string. The country and
 * currency codes come from the saved preferences and go into the order as its address and payment.
 * Any IO or JSON failure yields null, and then nothing is broadcast.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import print.io.Constants;
import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.cart.CartItem;
import print.io.beans.productvariants.Address;
import print.io.beans.productvariants.Order;
import print.io.beans.productvariants.OrderItem;
import print.io.beans.productvariants.Payment;
import print.io.beans.productvariants.ProductVariant;
import print.io.network.RestClient;

/**
 * Asks the server for the price estimate of the items, in the saved country and currency, and
 * broadcasts the response under INTENT_SHIPING_PRICES_RESPONSE.
 */
public class ShippingEstimateTask extends AsyncTask<Void, Void, String> {

	private ArrayList<CartItem> items;
	private Context context;

	public ShippingEstimateTask(ArrayList<CartItem> items, Context context) {
		// A copy, so changes to the caller's list after this point do not alter what the
		// background thread iterates.
		this.items = new ArrayList<CartItem>(items);
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... params) {
		SharedPreferences prefs = context.getSharedPreferences(Constants.SHARED_PREFERENCES, Context.MODE_PRIVATE);
		try {
			ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();
			for (CartItem item : items) {
				// Items without a variant string are skipped and add nothing to the estimate.
				if (item.getProductVariantString() != null) {
					String sku = new ProductVariant(new JSONObject(item.getProductVariantString())).getSku();
					// Each item is sent with its quantity and the SKU parsed from its variant
					// JSON.
					orderItems.add(new OrderItem(item.getQuantity(), sku, 1, null));
				}
			}
			Address address = new Address(new JSONObject().put("CountryCode", Country.fromJsonString(prefs.getString(Constants.PREF_COUNTRY, "")).getCode()));
			Payment payment = new Payment(new JSONObject().put("CurrencyCode", Currency.fromJsonString(prefs.getString(Constants.PREF_CURRENCY, "")).getCode()));
			return RestClient.priceEstimate(new Order(address, null, orderItems, payment, "android", false, "", null), context).toString();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String response) {
		// Null means the request failed, so no receiver is told.
		if (response != null) {
			Intent intent = new Intent(Constants.INTENT_SHIPING_PRICES_RESPONSE);
			intent.putExtra(Constants.INTENT_SHIPING_PRICES_RESPONSE, response);
			context.sendBroadcast(intent);
		}
	}
}
