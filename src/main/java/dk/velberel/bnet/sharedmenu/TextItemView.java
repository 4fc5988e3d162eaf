package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.views.IDualTouch;

/**
 * Shows a TextItem; it cannot be swiped, so it has no backgrounds of its own.
 */
public class TextItemView extends HistoryItemView implements IDualTouch {

    public final TextView text;
    public final RelativeLayout main;

    public TextItemView(View itemView, Context context) {
        super(itemView, context);
        // The item view itself is the container, so the layout's root must be a RelativeLayout or
        // this cast fails.
        main = (RelativeLayout) itemView;
        text = itemView.findViewById(R.id.history_text_item_text);
    }

    @Override
    public void init(ListItem item) {
        // The item must be a TextItem; any other kind throws ClassCastException.
        text.setText(((TextItem) item).text);
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        return main;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        return main;
    }

    @Override
    public RelativeLayout getMainContainer() {
        return main;
    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {
    }
}
