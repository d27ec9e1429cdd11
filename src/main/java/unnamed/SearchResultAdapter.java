/*
 * Backs a list of product names that match typed text. Its filter checks the text, ignoring case,
 * against every product's name and publishes the matches. Only the published matches become rows.
 * Rows are plain text views with the height and color the caller passes. Until the first filter
 * result is published, there are no rows.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import print.io.beans.Product;

/**
 * Product names matching the typed text.
 */
public class SearchResultAdapter extends BaseAdapter implements Filterable {

	private Context context;
	private ArrayList<Product> products;
	private ArrayList<Product> results = new ArrayList<Product>();
	private int rowHeight;
	private int textColor;

	public SearchResultAdapter(Context context, ArrayList<Product> products, int rowHeight, int textColor) {
		this.context = context;
		this.products = products == null ? new ArrayList<Product>() : products;
		this.rowHeight = rowHeight;
		this.textColor = textColor;
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public Object getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuse assumes the recycled view is one of the text views made here; height, gravity,
		// color and text are all set again.
		TextView view = convertView != null ? (TextView) convertView : new TextView(context);
		view.setMinimumHeight(rowHeight);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setTextColor(textColor);
		view.setText(results.get(position).getName());
		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Null text becomes empty, and every name contains the empty string, so cleared
				// text matches all products; "PRI" matches "Wood Prints".
				String text = constraint == null ? "" : constraint.toString().toLowerCase();
				ArrayList<Product> found = new ArrayList<Product>();
				for (Product product : products) {
					if (product.getName().toLowerCase().contains(text)) {
						found.add(product);
					}
				}
				FilterResults filterResults = new FilterResults();
				filterResults.values = found;
				filterResults.count = found.size();
				return filterResults;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults filterResults) {
				// The framework calls this on the UI thread after the background filtering.
				// Swapping the list and notifying is what changes the rows.
				results = (ArrayList<Product>) filterResults.values;
				notifyDataSetChanged();
			}
		};
	}
}
