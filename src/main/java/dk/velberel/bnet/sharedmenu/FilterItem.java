/*
 * Binds a search field row to its FilterDataItem model. When the model is enabled, each distinct
 * text value is passed once to the model's filter. The cancel image clears the field, which in
 * turn filters with an empty string. When the model is disabled, the field and the cancel image
 * are both turned off. The row cannot be swiped, and its swipe members return null, return false
 * or do nothing.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.views.IDualTouch;

public class FilterItem extends HistoryItemView implements IDualTouch {

    public final EditText filterView;
    public final ImageView cancel;
    public final Context mContext;

    /**
     * The text last passed to the filter. New text is compared against it so that an unchanged
     * value is not sent again.
     */
    public String lastString;

    public FilterItem(View view, Context context) {
        super(view, context);

        mContext = context;
        filterView = view.findViewById(R.id.history_filter_text);
        cancel = view.findViewById(R.id.history_filter_image);
    }

    @Override
    public void init(final ListItem item) {

        final FilterDataItem fdi = (FilterDataItem) item;

        // Reset on every bind. The EditText's current content is left as it is.
        lastString = "";

        // A null item leaves both views in whatever state they already had.
        if (fdi != null) {
            if (fdi.isEnabled()) {
                filterView.setEnabled(true);
                filterView.setImeOptions(EditorInfo.IME_ACTION_DONE);

                cancel.setEnabled(true);


                filterView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence text, int start, int before, int count) {
                        // Checks text has changed between this and the last one
                        if (!text.toString().equals(lastString)) {
                            lastString = text.toString();
                            fdi.filter(lastString);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable charSequence) {

                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing the field fires onTextChanged, which passes "" to the filter
                        // unless "" was already the last value sent.
                        filterView.setText("");
                    }
                });
            } else {
                // No listeners are added for a disabled item, and the disabled views block typing
                // and taps on cancel.
                filterView.setEnabled(false);
                cancel.setEnabled(false);
            }
        }
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        return null;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        return null;
    }

    @Override
    public boolean isSwipeable() {
        // Returning false keeps the search row fixed even though the list has swiping enabled.
        return false;
    }

    @Override
    public RelativeLayout getMainContainer() {
        return null;
    }

    @Override
    public void onItemSelected() {

    }

    @Override
    public void onItemClear() {

    }
}
