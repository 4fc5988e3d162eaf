/*
 * A reply avatar holding one rounded network image view. init looks up the view, gives it initials
 * from fullname and hands it to DebugLogger.loadImage together with src. imageView stays null
 * until init has run.
 */
package dk.velberel.bnet.views;

import common.util.debug.log.DebugLogger;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;

public class PictureReply extends RelativeLayout {

	public RoundedNetworkImageView imageView;
	public PictureReply(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.picture_reply, this);
	}

	public PictureReply(Context context) {
		super(context);
		inflate(context, R.layout.picture_reply, this);
	}

	public void init(String src, String fullname){
		imageView = (RoundedNetworkImageView) findViewById(R.id.picture_reply_image);
		imageView.setInitials(fullname);
		DebugLogger.loadImage(imageView, src);
	}

}
