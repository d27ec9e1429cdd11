package print.io.beans.productvariants;

import org.json.JSONObject;

/**
 * The server's estimate for an order, with the outcome of its coupon code.
 */
public class PriceEstimate {

	private JSONObject json;

	public PriceEstimate(JSONObject json) {
		this.json = json;
	}

	/**
	 * A missing flag reads as false.
	 */
	public boolean isHadError() {
		return json.optBoolean("HadError");
	}

	public boolean isHadCouponApply() {
		return json.optBoolean("HadCouponApply");
	}

	/**
	 * Without CouponSavings, optJSONObject gives null and the PriceInfo wraps null.
	 */
	public PriceInfo getCouponSavings() {
		return new PriceInfo(json.optJSONObject("CouponSavings"));
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
