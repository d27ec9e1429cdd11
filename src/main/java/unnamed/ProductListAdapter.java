/*
 * Binds each product to a view inflated from a given layout. The view gets the product's name, its
 * price formatted to two decimals and passed to the currency, and an image fetched by the loader
 * over a placeholder. Each bind shows a progress view and stores it in the image view's tag; the
 * loader hides it once the fetch ends, whether or not an image arrived. The public constructor
 * uses the list row layout, and subclasses pass their own layout through the protected one.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import print.io.R;
import print.io.beans.Currency;
import print.io.beans.Product;

/**
 * Rows of products with name, image and price in the currency.
 */
public class ProductListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Product> products;
	private Currency currency;
	private int layoutId;
	private ImageLoader imageLoader;

	public ProductListAdapter(Context context, ArrayList<Product> products, Currency currency) {
		this(context, products, currency, R.layout.item_product);
	}

	protected ProductListAdapter(Context context, ArrayList<Product> products, Currency currency, int layoutId) {
		this.context = context;
		// The full list may still be loading
		this.products = products == null ? new ArrayList<Product>() : products;
		this.currency = currency;
		this.layoutId = layoutId;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layoutId, parent, false);
		Product product = products.get(position);
		((TextView) view.findViewById(R.id.textview_product_name)).setText(product.getName());
		((TextView) view.findViewById(R.id.textview_product_price)).setText(currency.format(String.format("%.2f", product.getPrice())));
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview_product);
		View progress = view.findViewById(R.id.progress);
		// This is shown again on every bind because a recycled view's spinner was hidden when its
		// earlier image finished.
		progress.setVisibility(View.VISIBLE);
		imageView.setTag(progress);
		imageLoader.loadImage(product.getImageUrl(), imageView, R.drawable.icon_iphone, 400);
		return view;
	}
}
