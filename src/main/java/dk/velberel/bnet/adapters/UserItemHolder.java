package dk.velberel.bnet.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.fragments.settings.Adapters.RollItemHolder;

/**
 * Holder of a user_selection_item row: the RollItemHolder views plus the description, the arrow
 * and the swipe containers (the sliding row and the delete background under it).
 */
public class UserItemHolder extends RollItemHolder {

    public TextView description;
    public ImageView arrow;
    public RelativeLayout mainContainer;
    public RelativeLayout negativeBackground;

    public UserItemHolder(View itemView) {
        super(itemView);
        description = itemView.findViewById(R.id.textview_user_selection_description);
        arrow = itemView.findViewById(R.id.imageview_user_selection_arrow);
        mainContainer = itemView.findViewById(R.id.relativelayout_selection_container);
        negativeBackground = itemView.findViewById(R.id.user_selection_delete);
    }

    /**
     * The display name is the RollItemHolder's username view.
     */
    public TextView getDisplayName() {
        return getUsername();
    }

    public TextView getDescription() {
        return description;
    }

    public RelativeLayout getMainContainer() {
        return mainContainer;
    }

    public RelativeLayout getNegativeBackground() {
        return negativeBackground;
    }

    public void setArrowVisibility(boolean visible) {
        // GONE, not INVISIBLE, so a hidden arrow takes no room in the row.
        arrow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Puts a swiped row back in place and hides the delete background.
     */
    public void onItemClear() {
        // Slides the row back to its resting place.
        mainContainer.setTranslationX(0);
        // A zero-width background is hidden. The height comes from the container, so it is 0
        // before the row has been laid out.
        negativeBackground.setLayoutParams(new RelativeLayout.LayoutParams(0, mainContainer.getHeight()));
    }
}
