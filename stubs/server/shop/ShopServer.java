// Stand-in for the shop's API server (RestClient's peer): answers from the catalogue in stubs/server/catalogue.json.
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Locale;
import java.util.Scanner;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer implements HttpHandler {

	private final HttpServer server;
	private final JSONObject catalogue;

	private ShopServer(HttpServer server, JSONObject catalogue) {
		this.server = server;
		this.catalogue = catalogue;
	}

	public static JSONObject loadCatalogue() throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/catalogue.json")), "UTF-8"));
	}

	public static ShopServer start(int port, JSONObject catalogue) throws IOException {
		ShopServer shop = new ShopServer(HttpServer.create(new InetSocketAddress("localhost", port), 0), catalogue);
		shop.server.createContext("/", shop);
		shop.server.start();
		return shop;
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String type = "application/json; charset=utf-8";
		int status = 200;
		byte[] body;
		try {
			if (path.startsWith("/api/images/") && path.endsWith(".png")) {
				type = "image/png";
				body = image(path);
			} else {
				Object answer = answer(path, exchange);
				if (answer == null) {
					status = 404;
					answer = "{\"Error\":\"Not found\"}";
				}
				body = answer.toString().getBytes("UTF-8");
			}
		} catch (Exception e) { // unknown currency or SKU, bad request body
			status = 400;
			body = ("{\"Error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}").getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private Object answer(String path, HttpExchange exchange) throws JSONException {
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api/";
		if (path.equals("/api/version")) {
			return catalogue.get("Version");
		} else if (path.equals("/api/countries")) {
			return catalogue.get("Countries");
		} else if (path.equals("/api/currencies")) {
			JSONArray currencies = new JSONArray(catalogue.getJSONArray("Currencies").toString());
			for (int i = 0; i < currencies.length(); i++) {
				currencies.getJSONObject(i).remove("Rate");
			}
			return currencies;
		} else if (path.equals("/api/categories")) {
			return catalogue.get("Categories");
		} else if (path.equals("/api/products")) {
			return products(currency(parameter(exchange, "currencyCode")), false, base);
		} else if (path.equals("/api/products/featured")) {
			return products(currency(parameter(exchange, "currencyCode")), true, base);
		} else if (path.equals("/api/priceestimate")) {
			return estimate(new JSONObject(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next()));
		}
		return null;
	}

	private JSONArray products(JSONObject currency, boolean featuredOnly, String base) throws JSONException {
		JSONArray all = catalogue.getJSONArray("Products");
		JSONArray result = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject product = new JSONObject(all.getJSONObject(i).toString());
			if (featuredOnly && !product.getBoolean("Featured")) {
				continue;
			}
			product.put("ImageUrl", base + product.getString("ImageUrl"));
			JSONArray variants = product.getJSONArray("ProductVariants");
			double lowest = Double.MAX_VALUE;
			for (int j = 0; j < variants.length(); j++) {
				JSONObject variant = variants.getJSONObject(j);
				double price = convert(((Number) variant.remove("Price")).doubleValue(), currency);
				variant.put("PriceInfo", priceInfo(price, currency));
				lowest = Math.min(lowest, price);
				JSONArray options = variant.getJSONArray("Options");
				for (int k = 0; k < options.length(); k++) {
					JSONObject option = options.getJSONObject(k);
					if (option.has("ImageUrl")) {
						option.put("ImageUrl", base + option.getString("ImageUrl"));
					}
				}
			}
			result.put(product.put("Price", lowest));
		}
		return result;
	}

	private JSONObject estimate(JSONObject order) throws JSONException {
		JSONObject currency = currency(order.getJSONObject("Payment").getString("CurrencyCode"));
		JSONArray items = order.getJSONArray("Items");
		double usd = 0;
		double subtotal = 0;
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			double price = variantPrice(item.getString("Sku"));
			usd += item.getInt("Quantity") * price;
			subtotal += item.getInt("Quantity") * convert(price, currency);
		}
		subtotal = round(subtotal);
		double savings = 0;
		JSONObject result = new JSONObject().put("HadError", false).put("HadCouponApply", false);
		String code = order.optString("CouponCode");
		if (code.length() > 0) {
			JSONObject coupon = find(catalogue.getJSONArray("Coupons"), "Code", code);
			if (coupon == null) {
				result.put("HadError", true).put("Error", "Unknown coupon code");
			} else if (usd >= coupon.getDouble("MinTotal")) {
				savings = round(subtotal * coupon.getDouble("Percent") / 100);
				result.put("HadCouponApply", true);
			}
		}
		return result.put("Subtotal", priceInfo(subtotal, currency)).put("CouponSavings", priceInfo(savings, currency))
				.put("Total", priceInfo(round(subtotal - savings), currency));
	}

	// USD price of the variant with this SKU
	private double variantPrice(String sku) throws JSONException {
		JSONArray products = catalogue.getJSONArray("Products");
		for (int i = 0; i < products.length(); i++) {
			JSONObject variant = find(products.getJSONObject(i).getJSONArray("ProductVariants"), "Sku", sku);
			if (variant != null) {
				return variant.getDouble("Price");
			}
		}
		throw new IllegalArgumentException("Unknown SKU " + sku);
	}

	private JSONObject currency(String code) throws JSONException {
		JSONObject currency = find(catalogue.getJSONArray("Currencies"), "Code", code);
		if (currency == null) {
			throw new IllegalArgumentException("Unknown currency " + code);
		}
		return currency;
	}

	private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.getJSONObject(i).getString(key).equals(value)) {
				return array.getJSONObject(i);
			}
		}
		return null;
	}

	private static String parameter(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return null;
	}

	private static double convert(double usd, JSONObject currency) throws JSONException {
		return round(usd * currency.getDouble("Rate"));
	}

	private static double round(double amount) {
		return Math.round(amount * 100) / 100.0;
	}

	private static JSONObject priceInfo(double price, JSONObject currency) throws JSONException {
		return new JSONObject().put("Price", price).put("FormattedPrice", currency.getString("Symbol") + String.format(Locale.US, "%.2f", price));
	}

	// a small solid-colour square, its colour from the name's hash
	private static byte[] image(String name) throws IOException {
		int[] pixels = new int[32 * 32];
		Arrays.fill(pixels, name.hashCode());
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		image.setRGB(0, 0, 32, 32, pixels, 0, 32);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
