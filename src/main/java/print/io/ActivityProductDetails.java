/*
 * Shows one product received as JSON text, with its name, its price in the shared currency and an
 * image handed to the loader, and sends the customize button onward. Only throw pillows lead
 * further: their variants go as JSON strings, together with the product, to the pillow grid
 * screen. Any other product gets a short toast instead.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.Product;

import unnamed.ImageLoader;

/**
 * Shows the product of extra "product"; its button goes on to the product's own screen.
 */
public class ActivityProductDetails extends ActivitySideMenu {

	private Product product;
	private ImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_details);
		try {
			// The extra must hold a product object as JSON text. Text that fails to parse ends the
			// screen before any view is filled, since every later step reads product.
			product = new Product(new JSONObject(getIntent().getStringExtra("product")));
		} catch (JSONException e) {
			e.printStackTrace();
			finish();
			return;
		}
		((TextView) findViewById(R.id.textview_product_name)).setText(product.getName());
		((TextView) findViewById(R.id.textview_product_price)).setText(currency.format(String.format("%.2f", product.getPrice())));
		ImageView imageView = (ImageView) findViewById(R.id.imageview_product);
		imageView.setTag(findViewById(R.id.progress));
		imageLoader = new ImageLoader(this);
		imageLoader.loadImage(product.getImageUrl(), imageView, R.drawable.icon_iphone, 400);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// imageLoader is still null when onCreate left early on bad JSON.
		if (imageLoader != null) {
			imageLoader.release();
		}
	}

	public void onClickBack(View view) {
		onBackPressed();
	}

	/**
	 * Throw pillows go on to their grid of variants; other products are not supported here.
	 */
	public void onClickCustomize(View view) {
		if (product.getId() == PublicConstants.ProductIds.THROW_PILLOWS) {
			ArrayList<String> variants = new ArrayList<String>();
			JSONArray variantsJson = product.getProductVariants();
			// A product without variants sends an empty list.
			for (int i = 0; variantsJson != null && i < variantsJson.length(); i++) {
				variants.add(variantsJson.optJSONObject(i).toString());
			}
			Intent intent = new Intent(this, ActivityThrowPillowGrid.class);
			intent.putExtra("product", product.toString());
			intent.putStringArrayListExtra("product_variants_string_array", variants);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else {
			Toast.makeText(this, R.string.product_not_supported, Toast.LENGTH_SHORT).show();
		}
	}
}
