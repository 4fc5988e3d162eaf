/*
 * Binds a Questionnaire to a history row whose root view is also its main container. isSwipeable
 * returns false, so SimpleItemTouchHelperCallback gives the row no swipe direction. Its select and
 * clear hooks do nothing, and all three container getters return that root.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import common.util.debug.log.DebugLogger;
import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.questionaire.Questionnaire;
import dk.velberel.bnet.views.IDualTouch;

/**
 * History row of a questionnaire for one child: its title and whether it has been answered. A tap
 * opens it; it can't be swiped.
 */
public class QuestionaireItem extends HistoryItemView implements IDualTouch {

    public final RoundedNetworkImageView picture;
    public final TextView title;
    public final TextView answered;
    public final RelativeLayout main;

    public QuestionaireItem(View itemView, Context context) {
        super(itemView, context);
        picture = itemView.findViewById(R.id.history_questionaire_picture);
        title = itemView.findViewById(R.id.history_questionaire_title);
        answered = itemView.findViewById(R.id.history_questionaire_answered);
        main = (RelativeLayout) itemView;
    }

    @Override
    public void init(ListItem item) {
        Questionnaire questionnaire = (Questionnaire) item;
        // getUserId picks the child whose initials and picture are shown.
        Child child = Profile.getInstance().getChildById(questionnaire.getUserId());
        picture.setInitials(child.getInitials());
        DebugLogger.loadImage(picture, child.profileImageUrl);
        title.setText(questionnaire.Title);
        // A non-null Answer counts as answered, whatever it holds.
        answered.setText(questionnaire.Answer != null ? R.string.questionaire_answered : R.string.questionaire_not_answered);
    }

    @Override
    public boolean isSwipeable() {
        // Gives swipe flags of 0 in SimpleItemTouchHelperCallback, so its swipe drawing is not
        // reached for this row.
        return false;
    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {
    }

    @Override
    public RelativeLayout getMainContainer() {
        return main;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        // There is no separate background, so the root is returned for both directions.
        return main;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        return main;
    }
}
