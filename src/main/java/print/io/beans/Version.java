/*
 * Wraps the server's version record; absent fields read as empty text, 0 and false.
 */
package print.io.beans;

import org.json.JSONObject;

public class Version {

	private JSONObject json;

	public Version(JSONObject json) {
		this.json = json;
	}

	public String getVersion() {
		return json.optString("Version");
	}

	public int getNumberOfVersion() {
		return json.optInt("NumberOfVersion");
	}

	public boolean isForceUpgrade() {
		return json.optBoolean("ForceUpgrade");
	}
}
