/*
 * Renders a text message bubble whose layout and look depend on isMe. The constructor picks one of
 * two layouts, then setup fills in the text. For isMe it applies the "me" bubble background, white
 * text and right alignment; otherwise it sets only the other bubble background.
 */
package dk.velberel.bnet.contactbook.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

public class ContactBookMessageBubbleView extends RelativeLayout {

    public TextView mMessageText;
    public ImageView iconTail;

    /**
     * Inflation must come before setup, because setup looks up the message TextView in the
     * inflated layout.
     */
    public ContactBookMessageBubbleView(Context context, boolean isMe, String text) {
        super(context);
        inflate(isMe);
        setup(text, isMe);
    }

    /**
     * Private one-argument overload; the three-argument calls inside resolve to the inherited
     * static View.inflate, not to this method.
     */
    private void inflate(boolean isMe) {
        if (isMe) {
            inflate(getContext(), R.layout.list_item_contact_book_text_bubble_me, this);
        } else {
            inflate(getContext(), R.layout.list_item_contact_book_text_bubble, this);
        }
    }

    public ContactBookMessageBubbleView(Context context, AttributeSet attrs, boolean isMe, String text) {
        super(context, attrs);
        inflate(isMe);
        setup(text, isMe);
    }

    /**
     * isMe is a boxed Boolean, but both constructors pass a primitive boolean, so unboxing at the
     * if cannot meet null.
     */
    private void setup(String messageText, Boolean isMe) {
        initVariables();
        mMessageText.setText(messageText);
        
        if (isMe) {

            mMessageText.setBackground(getResources().getDrawable(R.drawable.rounded_message_bubble_me));
            mMessageText.setTextColor(getContext().getResources().getColor(R.color.white));
            // Adjusts the TextView's existing params in place; the cast holds only while its
            // parent in the layout is a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams =  (RelativeLayout.LayoutParams) mMessageText.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            mMessageText.setBackground(getResources().getDrawable(R.drawable.rounded_message_bubble_other));
        }
    }

    public void initVariables() {
        mMessageText = findViewById(R.id.contact_book_message);
        iconTail = findViewById(R.id.message_tail);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }
}
