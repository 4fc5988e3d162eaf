/*
 * A RelativeLayout toolbar with a back button, a forward button with its own text, and a header,
 * inflated from custom_navigation_toolbar. The view itself is the click listener for both buttons.
 * It routes each click by view id to the ToolbarListener's backClick or forwardClick. Setters
 * change the header and forward text and show or hide each button.
 */
package dk.velberel.bnet.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

public class CustomNavigationToolbar extends RelativeLayout implements View.OnClickListener {

	public Context mContext;

	public LinearLayout backButton;
	public LinearLayout forwardButton;

	public TextView headerText;
	public TextView forwardText;

	public ToolbarListener mToolbarListener;

	public interface ToolbarListener {
		void backClick();

		void forwardClick();
	}

	public CustomNavigationToolbar(Context context) {
		super(context);

		setup(context);
	}

	public CustomNavigationToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);

		setup(context);
	}

	private void setup(Context context) {
		this.mContext = context;

		// This must run before the findViewById calls below, which search the inflated children.
		inflate(mContext, R.layout.custom_navigation_toolbar, this);

		this.backButton = (LinearLayout) findViewById(R.id.custom_toolbar_back);
		this.backButton.setOnClickListener(this);

		this.forwardButton = (LinearLayout) findViewById(R.id.custom_toolbar_forward);
		this.forwardButton.setOnClickListener(this);
		this.forwardText = (TextView) findViewById(R.id.custom_toolbar_forward_text);

		this.headerText = (TextView) findViewById(R.id.toolbar_header);
	}

	public void setToolbarListener(ToolbarListener listener) {
		this.mToolbarListener = listener;
	}

	public void setHeaderText(String text) {
		headerText.setText(text);
	}

	public void setForwardButtonVisibility(boolean visible) {
		// It uses GONE rather than INVISIBLE, so a hidden button gives up its space in the layout.
		forwardButton.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setBackButtonVisibility(boolean visible) {
		backButton.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setForwardText(String text) {
		forwardText.setText(text);
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped when no listener is set, and any other view id falls to default and
		// does nothing.
		if (mToolbarListener != null) {
			switch (v.getId()) {
				case R.id.custom_toolbar_back: {
					mToolbarListener.backClick();
				} break;

				case R.id.custom_toolbar_forward: {
					mToolbarListener.forwardClick();
				} break;

				default:
					break;
			}
		}
	}

	public void setMenuEnabled(boolean enabled) {
		// The flag works the opposite way to setForwardButtonVisibility: true hides the forward
		// button and false shows it.
		forwardButton.setVisibility(enabled ? GONE : VISIBLE);
	}

	@SuppressWarnings("unused")
	private int measureContentWidth(ListAdapter adapter) {
		View itemView = null;
		int itemType = 0;
		FrameLayout content = null;

		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);

		int maxWidth = 0;

		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			int positionType = adapter.getItemViewType(i);
			// A view can only be recycled for items of the same type, so a change of type drops
			// the previous view and the adapter builds a new one.
			if (positionType != itemType) {
				itemType = positionType;
				itemView = null;
			}

			if (content == null) {
				// Put the child in a temporary FrameLayout
				content = new FrameLayout(mContext);
			}

			itemView = adapter.getView(i, itemView, content);
			itemView.measure(widthMeasureSpec, heightMeasureSpec);

			int itemWidth = itemView.getMeasuredWidth();
			if (itemWidth > maxWidth)
				maxWidth = itemWidth;
		}
		return maxWidth;
	}

}
