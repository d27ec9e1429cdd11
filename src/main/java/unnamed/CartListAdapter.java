/*
 * Binds each cart item to a row showing its quantity, its line total and its locally stored image,
 * and turns touches on the row's front into drags and taps for the shopping cart activity. Each
 * bind builds a gesture detector. It reports mostly horizontal scrolls as drags of that position
 * and taps over the image as edit requests. On release or cancel, the touch listener gives
 * scrolling back to the list and asks the activity to settle the row. Items are read from the cart
 * on every call, so the row count follows the cart itself.
 */
package unnamed;

import android.net.Uri;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import print.io.ActivityShoppingCart;
import print.io.R;
import print.io.beans.Currency;
import print.io.beans.cart.Cart;
import print.io.beans.cart.CartItem;

/**
 * Rows of the cart. A row's front can be dragged sideways to show its edit and delete buttons;
 * the activity moves and settles it.
 */
public class CartListAdapter extends BaseAdapter {

	private ActivityShoppingCart activity;
	private Cart cart;
	private Currency currency;
	private ImageLoader imageLoader;

	public CartListAdapter(ActivityShoppingCart activity, Cart cart, Currency currency, TextView priceTextView) {
		this.activity = activity;
		this.cart = cart;
		this.currency = currency;
		imageLoader = new ImageLoader(activity);
	}

	@Override
	public int getCount() {
		return cart.getItems().size();
	}

	@Override
	public Object getItem(int position) {
		return cart.getItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows come back with their old offset and listeners, so the steps below reset or
		// rebind everything for the new position.
		View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.item_shopping_cart, parent, false);
		CartItem item = cart.getItems().get(position);
		final View swipeLayout = view.findViewById(R.id.swipe_layout_product);
		final ImageView imageView = (ImageView) view.findViewById(R.id.imageview_product);
		// A recycled row may still be slid open from its previous item; without this reset it
		// would appear open under a different item.
		SwipeLayoutHelper.reset(swipeLayout);
		((TextView) view.findViewById(R.id.textview_quantity)).setText("x " + item.getQuantity());
		((TextView) view.findViewById(R.id.textview_item_price)).setText(currency.format(String.format("%.2f", item.getPrice() * item.getQuantity())));
		imageLoader.loadImage(Uri.fromFile(new File(item.getProductImage())).toString(), imageView, R.drawable.icon_iphone, 400);

		final GestureDetector detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is what lets the detector go on to report scrolls and
				// taps for this gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Only mostly horizontal movement counts as a drag: distanceX 12 with distanceY 5
				// drags the row, while 3 and 10 is ignored.
				if (Math.abs(distanceX) > Math.abs(distanceY)) {
					// The list must not scroll while a row is dragged
					activity.requestDisallowIntercept(true);
					activity.dragSwipeLayout(distanceX, position);
				}
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The tap's x is compared with the image view's left and right edges, so taps
				// elsewhere on the front do nothing.
				if (e.getX() >= imageView.getLeft() && e.getX() < imageView.getRight()) {
					activity.onClickEditItem(position, true);
				}
				return true;
			}
		});
		swipeLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				// Release or cancel ends the drag whether or not the row moved, so a short drag
				// still gets settled.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					activity.requestDisallowIntercept(false);
					activity.swipeItemAt(position);
				}
				// Consuming every event keeps the rest of the gesture, including ACTION_UP, coming
				// to this listener.
				return true;
			}
		});
		return view;
	}
}
