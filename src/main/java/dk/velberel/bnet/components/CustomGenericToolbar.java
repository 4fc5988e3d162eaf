/*
 * A RelativeLayout toolbar that inflates menu_toolbar_custom into itself and exposes its header
 * text and action image. Both constructors inflate first and then look up the views, because
 * findViewById only finds them after inflation. Callers set the header, and separately the action
 * icon with its click handler, through the two setupToolbar overloads.
 */
package dk.velberel.bnet.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

public class CustomGenericToolbar extends RelativeLayout {

	public Context mContext;

	public TextView mTvToolbarHeader;
	public ImageView mIvToolbarAction;

	public CustomGenericToolbar(Context context) {
		super(context);

		inflate(context, R.layout.menu_toolbar_custom, this);
		initViews(context);
	}

	public CustomGenericToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);

		inflate(context, R.layout.menu_toolbar_custom, this);
		initViews(context);
	}

	private void initViews(Context context) {
		mContext = context;

		mTvToolbarHeader = (TextView) findViewById(R.id.textview_menu_toolbar_custom_header);
		mIvToolbarAction = (ImageView) findViewById(R.id.imageview_menu_toolbar_custom_action);
	}

	public void setupToolbar(String header) {
		mTvToolbarHeader.setText(header);
	}

	public void setupToolbar(int imageResourceId, View.OnClickListener cancelListener) {
		mIvToolbarAction.setImageResource(imageResourceId);
		mIvToolbarAction.setOnClickListener(cancelListener);
	}

}
