/*
 * Plays the item's URL in a VideoView with a media controller. The request carries the session
 * token as a header; playback starts once the player is prepared and is stopped when the activity
 * pauses.
 */
package dk.velberel.bnet.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.feed.model.MediaItem;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform's video player, used when VideoActivity's player fails; plays the "item" extra.
 */
public class OldVideoActivity extends BaseActivity {

    public VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView; requesting it after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_old_video);

        MediaItem item = (MediaItem) getIntent().getSerializableExtra("item");
        videoView = findViewById(R.id.old_video_view);
        videoView.setMediaController(new MediaController(this));
        Map<String, String> headers = new HashMap<>();
        // The stream is fetched with the current session token in the "X-SessionToken" header.
        headers.put("X-SessionToken", VolleySingleton.getInstance().getToken());
        videoView.setVideoURI(Uri.parse(item.getImageUrl()), headers);
        videoView.setOnPreparedListener(mediaPlayer -> videoView.start());
    }

    @Override
    public void onPause() {
        super.onPause();
        // stopPlayback ends the playback, and nothing in this class starts it again when the
        // activity resumes.
        videoView.stopPlayback();
    }
}
