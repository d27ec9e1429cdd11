package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Downloads and decodes images off the UI thread into image views. The progress view kept in an
 * image view's tag is hidden once its image is done.
 */
public class ImageLoader {

	/**
	 * At most two loads run at once; the unbounded queue holds the rest, so extra loads wait
	 * instead of being rejected.
	 */
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		// Lets both threads end after one idle second, so an idle loader holds no threads.
		executor.allowCoreThreadTimeOut(true);
	}

	/**
	 * Shows the placeholder, then the image at the url scaled down to at most maxSize pixels wide.
	 */
	public void loadImage(final String url, final ImageView imageView, int placeholderId, final int maxSize) {
		// Shown at once, so a reused view does not keep its old image while the new one loads.
		imageView.setImageResource(placeholderId);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(url).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null && bitmap.getWidth() > maxSize) {
						// Keeps the aspect ratio in integer pixels: 1200x900 with maxSize 400
						// becomes 400x300.
						bitmap = Bitmap.createScaledBitmap(bitmap, maxSize, bitmap.getHeight() * maxSize / bitmap.getWidth(), true);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				final Bitmap image = bitmap;
				// Views may only be touched on the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// On a failed or undecodable load the placeholder stays, but the progress
						// view is still hidden.
						if (image != null) {
							imageView.setImageBitmap(image);
						}
						if (imageView.getTag() instanceof View) {
							((View) imageView.getTag()).setVisibility(View.GONE);
						}
					}
				});
			}
		});
	}

	/**
	 * Stops the loads still waiting or running.
	 */
	public void release() {
		executor.shutdownNow();
	}
}
