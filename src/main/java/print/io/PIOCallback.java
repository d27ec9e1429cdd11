package print.io;

import print.io.beans.CallbackInfo;

/**
 * Lets the host app follow what happens in the shop.
 */
public interface PIOCallback {

	public void onOrderComplete(CallbackInfo info);

	/**
	 * itemsCount is the number of cart entries, not the sum of their quantities.
	 */
	public void onCartChange(int itemsCount);
}
