/*
 * Wraps each API call as a static method that builds a path, passes it to request and turns the
 * returned JSON text into the program's bean classes. Listing calls append the app parameter to
 * the query and expect a JSON array of objects; the version and price estimate calls expect a
 * single object. request opens one HttpURLConnection per call, writes a body only for the
 * estimate, fails on an error status, reads the whole response as text and disconnects in a
 * finally block. Every call blocks the calling thread.
 */
package print.io.network;

import android.content.Context;

import ch.boye.httpclientandroidlib.client.ClientProtocolException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.R;
import print.io.beans.Category;
import print.io.beans.Country;
import print.io.beans.Currency;
import print.io.beans.Product;
import print.io.beans.Version;
import print.io.beans.productvariants.Order;
import print.io.beans.productvariants.PriceEstimate;

/**
 * Calls to the shop's API server, whose address is the api_url string resource.
 */
public class RestClient {

	public static Version getActiveVersion(Context context) throws ClientProtocolException, IOException, JSONException {
		// Sends no app parameter.
		return new Version(new JSONObject(request(context, "version", null)));
	}

	public static ArrayList<Country> getAllCountires(Context context, String apiParameter) throws ClientProtocolException, IOException, JSONException {
		JSONArray array = new JSONArray(request(context, "countries?" + apiParameter, null));
		ArrayList<Country> countries = new ArrayList<Country>();
		// getJSONObject throws JSONException for any element that is not an object, which fails
		// the whole call.
		for (int i = 0; i < array.length(); i++) {
			countries.add(new Country(array.getJSONObject(i)));
		}
		return countries;
	}

	public static ArrayList<Currency> getAllCurrencies(Context context, String apiParameter) throws ClientProtocolException, IOException, JSONException {
		JSONArray array = new JSONArray(request(context, "currencies?" + apiParameter, null));
		ArrayList<Currency> currencies = new ArrayList<Currency>();
		for (int i = 0; i < array.length(); i++) {
			currencies.add(new Currency(array.getJSONObject(i)));
		}
		return currencies;
	}

	public static ArrayList<Category> getCategories(Context context, String apiParameter) throws ClientProtocolException, IOException, JSONException {
		JSONArray array = new JSONArray(request(context, "categories?" + apiParameter, null));
		ArrayList<Category> categories = new ArrayList<Category>();
		for (int i = 0; i < array.length(); i++) {
			categories.add(new Category(array.getJSONObject(i)));
		}
		return categories;
	}

	public static ArrayList<Product> getAllProducts(String countryCode, String currencyCode, String apiParameter, Context context) throws ClientProtocolException, IOException, JSONException {
		// With "US", "USD" and "appId=x", the path is
		// "products?countryCode=US&currencyCode=USD&appId=x"; the values go in as given.
		return getProducts(context, "products?countryCode=" + countryCode + "&currencyCode=" + currencyCode + "&" + apiParameter);
	}

	public static ArrayList<Product> getFeaturedProducts(String countryCode, String currencyCode, String apiParameter, Context context) throws ClientProtocolException, IOException, JSONException {
		return getProducts(context, "products/featured?countryCode=" + countryCode + "&currencyCode=" + currencyCode + "&" + apiParameter);
	}

	public static PriceEstimate priceEstimate(Order order, Context context) throws ClientProtocolException, IOException, JSONException {
		// The order's JSON text is the POST body.
		return new PriceEstimate(new JSONObject(request(context, "priceestimate", order.toString())));
	}

	private static ArrayList<Product> getProducts(Context context, String path) throws IOException, JSONException {
		JSONArray array = new JSONArray(request(context, path, null));
		ArrayList<Product> products = new ArrayList<Product>();
		for (int i = 0; i < array.length(); i++) {
			products.add(new Product(array.getJSONObject(i)));
		}
		return products;
	}

	/**
	 * GETs the path, or POSTs the body as JSON when there is one; an error status throws
	 * ClientProtocolException.
	 */
	private static String request(Context context, String path, String body) throws IOException {
		// The path is appended directly to the api_url text, so any separator between them has to
		// be part of that string.
		HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.api_url) + path).openConnection();
		try {
			if (body != null) {
				// Setting doOutput makes HttpURLConnection send a POST instead of the default GET.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				// The body is written and closed before getResponseCode, which sends the request
				// and waits for the answer.
				out.close();
			}
			if (connection.getResponseCode() >= 400) {
				// ClientProtocolException is an IOException, so callers catch it in their
				// IOException handling, as loadProducts does.
				throw new ClientProtocolException("HTTP status " + connection.getResponseCode() + " for " + path);
			}
			// The \\A delimiter matches only at the start of input, so next returns the whole
			// body; an empty body gives "".
			Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
			return scanner.hasNext() ? scanner.next() : "";
		} finally {
			// Runs on success and on every exception, so each call disconnects its own connection.
			connection.disconnect();
		}
	}
}
