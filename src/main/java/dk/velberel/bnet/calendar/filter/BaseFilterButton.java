/*
 * Custom LinearLayout that inflates a filter button layout into itself, fills its label and image
 * from XML attributes, and flips a toggled flag on each click. The constructor order matters:
 * attributes are read into mText and mRes first, and only then is the layout inflated and its
 * child views looked up and filled from those fields. The overlay view is hidden while toggled is
 * true and shown while it is false, both after a click and after setToggle.
 */
package dk.velberel.bnet.calendar.filter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import dk.velberel.bnet.R;
import dk.velberel.bnet.calendar.models.CalendarItemType;

public class BaseFilterButton extends LinearLayout
{
    public LinearLayout overlay;
    public CalendarItemType type;

    public TextView textView;
    public ImageView imageView;

    public boolean toggled;

    public String mText;
    public Drawable mRes;

    public BaseFilterButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        handleAttributes(context,attrs);

        inflate(context, R.layout.filter_button, this);

        setupFilterButton(context);

        toggled = true;
    }
    private void handleAttributes(Context context, AttributeSet attrs)
    {
        // Reads the label from index 1 and the drawable from index 0 of the BaseFilterButton
        // styleable array; recycle runs in finally so the TypedArray is released even if a read
        // throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,R.styleable.BaseFilterButton,0,0);

        try
        {
            mText = a.getString(1);
            mRes = a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }
    private void handleToggleGrapichs()
    {
        if(overlay != null)
        {
            overlay.setVisibility(toggled ? GONE : VISIBLE);
        }
    }

    private void setupFilterButton(Context context)
    {
        textView = (TextView)findViewById(R.id.filter_button_text);
        imageView = (ImageView)findViewById(R.id.filter_button_image);
        overlay = (LinearLayout)findViewById(R.id.filter_button_overlay);

        textView.setText(mText);
        imageView.setImageDrawable(mRes);

        this.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v)
            {
                toggled = !toggled;
                handleToggleGrapichs();
            }
        });
    }

    public boolean isToggled() {
        return toggled;
    }

    public void setToggle(boolean toggled) {
        this.toggled = toggled;
        handleToggleGrapichs();
    }
}
