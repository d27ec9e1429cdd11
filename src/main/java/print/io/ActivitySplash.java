/*
 * Shows the splash and then starts the library through PIO.start, closing itself once that
 * succeeds. On a live application it first fetches the active version on a background thread, and
 * versionHandler shows an upgrade dialog when the installed versionCode is older, a try-again
 * dialog when the fetch failed, or goes straight on. The delayed start only runs while the screen
 * is resumed: when paused it sets pendingStart, and onResume starts the delay again.
 */
package print.io;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.client.ClientProtocolException;

import com.bugsense.trace.BugSenseHandler;

import java.io.IOException;

import org.json.JSONException;

import print.io.beans.CallbackInfo;
import print.io.beans.Version;
import print.io.network.RestClient;

public class ActivitySplash extends Activity {

	/**
	 * Stays 0 unless the package lookup succeeds; the version check runs only for a nonzero code.
	 */
	private int versionCode;
	private Version activeVersion;
	private View tryAgainDialog;
	private ImageView logoImageView;
	private ImageView splashImageView;
	private Animation fadeInAnimation;
	private boolean pendingStart;
	private boolean paused;

	/**
	 * Passed to PIO.start; both callbacks do nothing.
	 */
	private PIOCallback callback = new PIOCallback() {

		@Override
		public void onOrderComplete(CallbackInfo info) {
		}

		@Override
		public void onCartChange(int itemsCount) {
		}
	};

	public ActivitySplash() {
		super();
		versionCode = 0;
	}

	private void startAfterSplash() {
		// With the splash turned off the delay is 0, but the start still goes through the handler
		// on a later pass of the UI loop.
		int timeout = 0;
		if (PIO.isSplashScreenEnabled()) {
			timeout = PIO.getSplashScreenTimeout();
			logoImageView.clearAnimation();
			logoImageView.startAnimation(fadeInAnimation);
			splashImageView.setVisibility(View.VISIBLE);
		}
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!paused) {
					try {
						PIO.start(ActivitySplash.this, callback);
						// Finishing after the start keeps back from returning to the splash; if
						// the start fails, the message shows and the splash stays.
						finish();
					} catch (PIOException e) {
						e.printStackTrace();
						Toast.makeText(ActivitySplash.this, e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				} else {
					pendingStart = true;
				}
			}
		}, timeout);
	}

	/**
	 * For an optional upgrade this button reads later and continues; for a forced one it reads
	 * exit and closes.
	 */
	public void onClickNo(View view) {
		if (activeVersion != null) {
			if (!activeVersion.isForceUpgrade()) {
				startAfterSplash();
			} else {
				finish();
			}
		}
	}

	public void onClickOk(View view) {
		if (tryAgainDialog.isShown()) {
			tryAgainDialog.setVisibility(View.GONE);
		}
		finish();
	}

	/**
	 * Opens the store page; when no app can handle it, the failure is only printed and the dialog
	 * stays.
	 */
	public void onClickYes(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PIO.getGooglePlayAppUrl()));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (PIO.getBugSenseKey() != null) {
			BugSenseHandler.initAndStartSession(ActivitySplash.this, PIO.getBugSenseKey());
		}
		setContentView(R.layout.activity_intro);
		tryAgainDialog = findViewById(R.id.dialog_please_try_again);
		logoImageView = (ImageView) findViewById(R.id.imageview_splash_screen_logo);
		splashImageView = (ImageView) findViewById(R.id.imageview_splash_screen);
		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeInAnimation.reset();
		if (PIO.isLiveApplication()) {
			try {
				versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			if (versionCode != 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							activeVersion = RestClient.getActiveVersion(ActivitySplash.this);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Sent even when the fetch failed, so the handler decides by whether
						// activeVersion is null.
						versionHandler.sendEmptyMessage(0);
					}
				}).start();
			}
		} else {
			startAfterSplash();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		if (pendingStart) {
			pendingStart = false;
			startAfterSplash();
		}
	}

	/**
	 * Created with the activity on the UI thread, so messages are handled there. Installed code 12
	 * against an active version number of 14 shows the upgrade dialog; 14 or higher goes on to the
	 * splash.
	 */
	private Handler versionHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (activeVersion != null) {
				if (versionCode < activeVersion.getNumberOfVersion()) {
					TextView textView = (TextView) findViewById(R.id.textview_upgrade_to);
					textView.setText(activeVersion.isForceUpgrade() ? getString(R.string.upgrade_to_force_upgrade, activeVersion.getVersion()) : getString(R.string.upgrade_to, activeVersion.getVersion()));
					Button noButton = (Button) findViewById(R.id.button_no);
					noButton.setText(activeVersion.isForceUpgrade() ? getString(R.string.exit) : getString(R.string.later));
					findViewById(R.id.layout_dialog).setVisibility(View.VISIBLE);
				} else {
					startAfterSplash();
				}
			} else {
				tryAgainDialog.setVisibility(View.VISIBLE);
			}
		}
	};
}
