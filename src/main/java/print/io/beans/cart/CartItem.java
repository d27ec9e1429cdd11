/*
 * Holds one cart line in plain fields so Java serialization can write it, and converts from and to
 * the JSON form that the cart stores. The constructor reads each key with a default and toJson
 * writes the same keys back, so an item survives a save and restore. Selected photos are kept as
 * two parallel lists, holding a name and a JSON text per photo.
 */
package print.io.beans.cart;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One customized product in the cart. Serializable because it travels as an intent extra.
 */
public class CartItem implements Serializable {

	/**
	 * Fixed value that Java serialization checks for compatibility.
	 */
	private static final long serialVersionUID = 1L;

	private int productId;
	private int productType;
	private int quantity;
	private double price;
	private String productImage;
	private String productVariantString;
	private ArrayList<String> selectedPhotosNames = new ArrayList<String>();
	private ArrayList<String> selectedPhotosJson = new ArrayList<String>();

	public CartItem(JSONObject json) {
		productId = json.optInt("ProductId");
		productType = json.optInt("ProductType");
		// A missing Quantity counts as 1 and a missing Price as 0.
		quantity = json.optInt("Quantity", 1);
		price = json.optDouble("Price", 0);
		productImage = json.optString("ProductImage");
		// Null, not empty text, when the key is absent. toJson then puts null, which org.json
		// treats as removing the key, so the absence survives the round trip.
		productVariantString = json.optString("ProductVariant", null);
		JSONArray photos = json.optJSONArray("SelectedPhotos");
		for (int i = 0; photos != null && i < photos.length(); i++) {
			JSONObject photo = photos.optJSONObject(i);
			selectedPhotosNames.add(photo.optString("Name"));
			selectedPhotosJson.add(photo.optString("Json"));
		}
	}

	public JSONObject toJson() throws JSONException {
		JSONArray photos = new JSONArray();
		for (int i = 0; i < selectedPhotosNames.size(); i++) {
			// Both lists are read at the same index, so they must stay the same length; the names
			// list decides how many photos are written.
			photos.put(new JSONObject().put("Name", selectedPhotosNames.get(i)).put("Json", selectedPhotosJson.get(i)));
		}
		return new JSONObject().put("ProductId", productId).put("ProductType", productType).put("Quantity", quantity)
				.put("Price", price).put("ProductImage", productImage).put("ProductVariant", productVariantString)
				.put("SelectedPhotos", photos);
	}

	public int getProductId() {
		return productId;
	}

	public int getProductType() {
		return productType;
	}

	public int getQuantity() {
		return quantity;
	}

	/**
	 * Price of one piece.
	 */
	public double getPrice() {
		return price;
	}

	/**
	 * Path of the image file rendered for this item.
	 */
	public String getProductImage() {
		return productImage;
	}

	public String getProductVariantString() {
		return productVariantString;
	}

	/**
	 * Returns the live list, so a caller adding a name must also add the matching JSON text.
	 */
	public ArrayList<String> getSelectedPhotosNames() {
		return selectedPhotosNames;
	}

	public ArrayList<String> getSelectedPhotosJson() {
		return selectedPhotosJson;
	}
}
