package print.io;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the help video of extra video_to_play and answers RESULT_OK once it has played to the end.
 */
public class ActivityAnimatedHelp extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		// Only a video played to its end sets RESULT_OK; leaving earlier keeps the activity's
		// default result.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				setResult(RESULT_OK);
				finish();
			}
		});
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video_to_play")));
		videoView.start();
	}
}
