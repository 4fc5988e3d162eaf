/*
 * Plays a media item's video full screen in an ExoMedia EMVideoView. Streaming goes through
 * SessionTokenRenderBuilder, so media requests carry the session token. Playback starts once the
 * view reports it is prepared. On a playback error, the same item is handed to OldVideoActivity
 * and this activity closes. Pending Volley requests are cancelled on creation, and the player is
 * stopped and released on pause.
 */
package dk.velberel.bnet.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.EMVideoView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.models.profile.Profile;

public class VideoActivity extends BaseActivity implements OnPreparedListener {

	public ProgressDialog mProgressDialog;
	public MediaItem item;
	public EMVideoView emVideoView;


	private void setupVideoView() {

		emVideoView = findViewById(R.id.video_view);
		emVideoView.setOnPreparedListener(this);
		emVideoView.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError() {
				// fall back to the old video player
				Intent intent = new Intent(VideoActivity.this, OldVideoActivity.class);
				intent.putExtra("item", item);
				startActivity(intent);
				finish();
				return false;
			}
		});
		//noinspection HardCodedStringLiteral
		SessionTokenRenderBuilder renderBuilder = new SessionTokenRenderBuilder(this, "NemDialogApp/0.4 (Foobar)", item.getImageUrl());
		// The video location comes from getImageUrl; the same URL is given to both the builder and
		// the view.
		emVideoView.setVideoURI(Uri.parse(item.getImageUrl()), renderBuilder);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//remove title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//enable full screen display
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		VolleySingleton.getInstance().cancelPendingRequests();

		// Comes after requestWindowFeature and the fullscreen flags, because window features must
		// be requested before content is set.
		setContentView(R.layout.activity_video);

		//obtain data from bundle
		item = (MediaItem) getIntent().getSerializableExtra("item");

		// show video
		if (item != null && Profile.getInstance().id != 0) {
			setupVideoView();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (emVideoView != null) {
			emVideoView.stopPlayback();
			// The player is set up only in onCreate, so after release it is not recreated by this
			// class.
			emVideoView.release();
		}
	}

	@Override
	public void onPrepared() {
		emVideoView.start();
	}

}
