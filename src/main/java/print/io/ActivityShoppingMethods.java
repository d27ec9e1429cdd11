/*
 * A step between the cart and payment: its button opens ActivityPaymentMethod. Back first closes
 * the coming-soon overlay, then leaves with a slide animation.
 */
package print.io;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ActivityShoppingMethods extends ActivitySideMenu {

	@Override
	public void onBackPressed() {
		if (findViewById(R.id.item_coming_soon).getVisibility() == View.VISIBLE) {
			findViewById(R.id.item_coming_soon).setVisibility(View.GONE);
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	@Override
	public void onClickShoppingCart(View view) {
		// Opens a new cart screen on top instead of returning to the one below.
		Intent myIntent = new Intent(this, ActivityShoppingCart.class);
		startActivity(myIntent);
	}

	public void onClickBack(View view) {
		onBackPressed();
	}

	public void onClickFindShippingMethod(View view) {
		Intent myIntent = new Intent(this, ActivityPaymentMethod.class);
		startActivity(myIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_methods);
	}
}
