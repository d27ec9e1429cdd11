/*
 * Progress dialog showing the app's loading message that the user cannot cancel.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

import print.io.R;

/**
 * Progress dialog shown while something loads.
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
		setMessage(context.getString(R.string.loading));
		setCancelable(false);
	}
}
