package unnamed;

import android.content.Context;

import java.util.ArrayList;

import print.io.R;
import print.io.beans.Currency;
import print.io.beans.Product;

/**
 * Grid cells of products, bound like the list rows.
 */
public class ProductGridAdapter extends ProductListAdapter {

	public ProductGridAdapter(Context context, ArrayList<Product> products, Currency currency) {
		// Same binding as the list, so this layout needs the same view ids; only the cell differs.
		super(context, products, currency, R.layout.item_product_grid);
	}
}
