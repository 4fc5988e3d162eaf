/*
 * Shows a gallery page's zoomable network image together with a two-stage caption: a short caption
 * under the image and a full caption inside a scroll view. init loads the image through the shared
 * Volley image loader and then calls setText, which fills both caption views and wires the taps.
 * Tapping the image toggles whichever caption stage is current, and the more buttons switch
 * between the stages. The child views are looked up in onFinishInflate, so the other methods
 * expect it to have run first. isLargeToggle and isScrollable carry state between the toggles and
 * the layout and scroll callbacks.
 */
package dk.velberel.bnet.gallery;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.LocalImageLoader;

public class ImageViewWithLoading extends RelativeLayout
{
	public ZoomableImageView zoomableImageView;
	public ProgressBar progressBar;
	public TextView text;
	public LinearLayout textContainer;
	public LinearLayout fullContainer;
	public TextView fullText;
	public ImageView showMore;
	/**
	 * True while the full caption is the chosen stage; showMore sets it and toggleText reads it.
	 */
	public boolean isLargeToggle = false;
    /**
     * Whether the full caption's content is taller than its scroll view; recomputed after each
     * layout of the full container.
     */
    public boolean isScrollable = false;
	public ImageView fullMore;
	public ImageView fullIsScrollableButton;
	public TextScrollView scrollView;
	
	public ImageViewWithLoading(Context context)
	{
		super(context);
		// Inflates the child views with this view as their root.
		RelativeLayout.inflate(context, R.layout.image_view_with_loading, this);
	}
	
	public ImageViewWithLoading(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		RelativeLayout.inflate(context, R.layout.image_view_with_loading, this);
	}

    private void hideShowMore() {
        showMore.setVisibility(View.GONE);
    }

    /**
     * Switches between the two stages: the full container toggles and the short one takes the
     * opposite state, so exactly one of them is visible afterwards.
     */
    private void showMore() {
        fullContainer.setVisibility(fullContainer.getVisibility() == VISIBLE ? GONE : VISIBLE);
        textContainer.setVisibility(fullContainer.getVisibility() != VISIBLE ? VISIBLE : GONE);
        isLargeToggle = fullContainer.getVisibility() == VISIBLE;

        ViewTreeObserver fullContainerViewTreeObserver = fullContainer.getViewTreeObserver();
        fullContainerViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Example: a scroll view 400 px high with 16 px top and bottom padding and a 380
                // px child gives 400 < 412, so the text is scrollable and the hint button shows
                // unless the view is already at the bottom.
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.image_view_with_loading_full_scroll_child);
                int childHeight = linearLayout.getHeight();
                int scrollViewHeight = scrollView.getHeight();
                isScrollable = scrollViewHeight < childHeight + scrollView.getPaddingBottom() + scrollView.getPaddingTop();
                fullIsScrollableButton.setVisibility(isScrollable && !scrollView.isAtBottom() ? VISIBLE : GONE);
            }
        });

        // Both callbacks recompute the same condition, so the hint hides once the bottom is
        // reached and comes back when the user scrolls up.
        scrollView.setScrollBottomListener(new TextScrollView.ScrollBottomListener()
        {
            @Override
            public void hitBottom()
            {
                fullIsScrollableButton.setVisibility(isScrollable && !scrollView.isAtBottom() ? VISIBLE : GONE);
            }
            @Override
            public void notAtBottom()
            {
                fullIsScrollableButton.setVisibility(isScrollable && !scrollView.isAtBottom() ? VISIBLE : GONE);
            }
        });
    }

    /**
     * In the short stage a tap toggles the short caption and keeps the full one hidden. In the
     * full stage it keeps the short one hidden and toggles the full one, so a tap never brings
     * back the other stage.
     */
    private void toggleText()
	{
		if(!isLargeToggle)
		{
			textContainer.setVisibility(textContainer.getVisibility() == VISIBLE ? GONE : VISIBLE);
			fullContainer.setVisibility(GONE);
		}
		else
		{
            textContainer.setVisibility(GONE);
            fullContainer.setVisibility(fullContainer.getVisibility() == VISIBLE ? GONE : VISIBLE);
		}
	}
	
	public ZoomableImageView getZoomableImageView()
	{
		return this.zoomableImageView;
	}
	
	public void init(String imageUrl )
	{
		// Volley image loading
		LocalImageLoader imageLoader = new LocalImageLoader();

		// The image is fetched with the image loader held by VolleySingleton. The caption is then
		// cleared, so the view holds no old text or tap listener until setText is called again.
		this.zoomableImageView.setImageUrl(imageUrl, VolleySingleton.getInstance().getImageLoader());
		
		this.setText(null);
	}
	
	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();

		zoomableImageView = (ZoomableImageView) findViewById(R.id.image_view_with_loading_zoomable);
		progressBar = (ProgressBar) findViewById(R.id.image_view_with_loading_progressbar);
		text = (TextView) findViewById(R.id.image_view_with_loading_text);
		textContainer = (LinearLayout) findViewById(R.id.image_view_with_loading_text_container);
		fullContainer = (LinearLayout) findViewById(R.id.image_view_with_loading_full_container);
		fullText = (TextView) findViewById(R.id.image_view_with_loading_full_text);
		this.showMore = (ImageView) findViewById(R.id.image_view_with_loading_show_more);
		this.fullIsScrollableButton = (ImageView) findViewById(R.id.image_view_with_loading_full_is_scrollable);
		this.fullMore = (ImageView) findViewById(R.id.image_view_with_loading_full_more);
		this.scrollView = (TextScrollView) findViewById(R.id.image_view_with_loading_full_scrollview);
	}


	public void setText(final String text)
	{

		// A null caption hides both stages and detaches the image tap listener, so taps on the
		// image do nothing.
		if(text == null)
		{
			textContainer.setVisibility(GONE);
			fullContainer.setVisibility(GONE);
			zoomableImageView.setImageClickListener(null);
			return;
		}
		else
		{
			// Set first phase text
			textContainer.setVisibility(VISIBLE);
			this.text.setText(text);

            // The ellipsis can only be measured once the TextView has a Layout, so the check waits
            // for a global layout pass. If the last line is not shortened, the whole text fits and
            // the show-more button is hidden.
            ViewTreeObserver vto = this.text.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    Layout layout = ImageViewWithLoading.this.text.getLayout();
                    if (layout != null) {
                        int lines = layout.getLineCount();
                        if (lines > 0) {
                            // Check the last line for ellipsis
                            if (layout.getEllipsisCount(lines - 1) == 0) {
                                hideShowMore();
                            }
                        }
                    }
                }
            });

			// Set second phase text
			fullText.setText(text);
            // An image tap switches the caption through toggleText.
            zoomableImageView.setImageClickListener(new ZoomableImageView.ImageClickListener()
            {
                @Override
                public void imageClicked()
                {
                    toggleText();
                }
            });
			// One listener serves both more buttons, so either of them switches the stage.
			OnClickListener moreClickListener = new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showMore();
				}
			};
			showMore.setOnClickListener(moreClickListener);
            fullMore.setOnClickListener(moreClickListener);
		}
	}

    /**
     * Loads the image first, because init(imageUrl) clears the caption, and then sets the given
     * caption.
     */
    public void init(String imageUrl, String text)
    {
        this.init(imageUrl);
        this.setText(text);
    }
}
