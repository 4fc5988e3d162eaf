/*
 * The view inflates yes_no_item into itself and keeps the picture and the radio group found there.
 * init loads the picture, setYes writes the answer and getAnswer reads it back.
 */
package dk.velberel.bnet.questionaire;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;

/**
 * A child's picture with a yes and a no choice; the answer is 1 for yes and 0 for no.
 */
public class YesNoItem extends RelativeLayout {

    public RoundedNetworkImageView picture;
    public RadioGroup choice;

    public YesNoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.yes_no_item, this);
        picture = findViewById(R.id.yes_no_item_picture);
        choice = findViewById(R.id.yes_no_item_choice);
    }

    public void init(String profileImageUrl) {
        // Loads through the image loader shared by VolleySingleton.
        picture.setImageUrl(profileImageUrl, VolleySingleton.getInstance().getImageLoader());
    }

    public void setYes(boolean yes) {
        choice.check(yes ? R.id.yes_no_item_yes : R.id.yes_no_item_no);
    }

    public int getAnswer() {
        // Any state other than yes checked counts as 0, including no button checked at all.
        return choice.getCheckedRadioButtonId() == R.id.yes_no_item_yes ? 1 : 0;
    }
}
