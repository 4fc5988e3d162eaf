/*
 * A text field that draws a fixed prefix string in the placeholder colour to the left of the typed
 * text, and shifts the text right to make room for it. onMeasure measures the prefix plus one
 * space into mPrefixRect, getCompoundPaddingLeft adds that width to the left padding, and onDraw
 * paints the prefix at the unshifted padding on the text baseline. setPrefix only stores the
 * string, so the prefix is sized on the next measure pass.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import dk.velberel.bnet.R;

public class CustomPrefixEditText extends AppCompatEditText {
    public String mPrefix = "";
    public Rect mPrefixRect = new Rect();
    public boolean canPaste = true;

    @Override
    public int getCompoundPaddingLeft() {
        return super.getCompoundPaddingLeft() + mPrefixRect.width();
    }


    @Override
    public int getSelectionStart() {
        // When pasting is disabled, returns -1 to any call that has a method named canPaste
        // anywhere on the current call stack. Every other caller gets the real selection start.
        if(!canPaste) {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            for (StackTraceElement element : stack) {
                if(element.getMethodName().equals("canPaste")) {
                    return -1;
                }
            }
        }
        return super.getSelectionStart();
    }

    public void setCanPaste(boolean canPaste) {
        this.canPaste = canPaste;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mPrefix.isEmpty()) {
            getPaint().setColor(getContext().getResources().getColor(R.color.generic_form_placeholder_text));
            // This uses the parent's padding, without the prefix width, so the prefix sits in the
            // space that the overridden padding reserves.
            canvas.drawText(mPrefix, super.getCompoundPaddingLeft(), getBaseline(), getPaint());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An empty prefix leaves mPrefixRect at zero width, so no extra padding is added.
        if (!mPrefix.isEmpty()) {
            getPaint().getTextBounds(mPrefix, 0, mPrefix.length(), mPrefixRect);
            mPrefixRect.right += getPaint().measureText(" "); // add a space after text
        }
        // The prefix bounds are computed before super.onMeasure so the measurement already uses
        // the widened padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public CustomPrefixEditText(Context context) {
        super(context);
    }

    public CustomPrefixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPrefix(String prefix) {
        mPrefix = prefix;
    }
}
