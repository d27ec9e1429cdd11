/*
 * Wraps a photo's JSON so Android can pass it in a Parcel as a single string.
 */
package print.io.beans;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo chosen for a product, passed between screens as its JSON.
 */
public class GenericPhoto implements Parcelable {

	private JSONObject json;

	public GenericPhoto(JSONObject json) {
		this.json = json;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the value is 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(json.toString());
	}

	public static final Parcelable.Creator<GenericPhoto> CREATOR = new Parcelable.Creator<GenericPhoto>() {

		@Override
		public GenericPhoto createFromParcel(Parcel source) {
			try {
				// Text that fails to parse gives a photo with an empty object instead of an error.
				return new GenericPhoto(new JSONObject(source.readString()));
			} catch (JSONException e) {
				return new GenericPhoto(new JSONObject());
			}
		}

		@Override
		public GenericPhoto[] newArray(int size) {
			return new GenericPhoto[size];
		}
	};
}
