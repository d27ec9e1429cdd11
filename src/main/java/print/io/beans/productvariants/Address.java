/*
 * A JSON object copied from another by reparsing its text.
 */
package print.io.beans.productvariants;

import org.json.JSONException;
import org.json.JSONObject;

public class Address extends JSONObject {

	public Address(JSONObject json) throws JSONException {
		super(json.toString());
	}
}
