/*
 * Copies payment JSON by parsing its text into this object.
 */
package print.io.beans.productvariants;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment extends JSONObject {

	public Payment(JSONObject json) throws JSONException {
		super(json.toString());
	}
}
