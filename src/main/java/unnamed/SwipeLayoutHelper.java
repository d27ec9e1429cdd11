package unnamed;

import android.view.View;

public class SwipeLayoutHelper {

	/**
	 * Puts a swiped row back at rest.
	 */
	public static void reset(View swipeLayout) {
		// Rest is x = 0; an open row sits at a negative x.
		swipeLayout.setX(0);
	}
}
