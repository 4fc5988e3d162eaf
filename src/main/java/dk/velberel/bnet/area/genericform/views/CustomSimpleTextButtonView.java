/*
 * A tappable title row built from a CustomSimpleTextButtonModel: the title comes from the model,
 * and a tap hands the same model to the listener. Read-only models get no click handler, and
 * neither does the context-only constructor, which also leaves containerModel null.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomSimpleTextButtonModel;

public class CustomSimpleTextButtonView extends RelativeLayout {
    public TextView mTvTitle;
    public CustomSimpleTextButtonModel containerModel;

    public CustomSimpleTextButtonView(Context context) {
        super(context);
        initViews();
    }

    public CustomSimpleTextButtonView(Context context, CustomSimpleTextButtonModel containerModel, OnGetContainerModelListener listener) {
        super(context);
        this.containerModel = containerModel;
        initViews();
        // The title is set after the click handler; neither step depends on the other.
        setupOnClickListener(containerModel.isReadOnly(), listener);
        setTitle(containerModel.getTitle());
    }

    private void initViews() {
        RelativeLayout.inflate(getContext(), R.layout.custom_simple_text_button_layout, this);
        mTvTitle = (TextView) findViewById(R.id.textview_custom_simple_text_button_text);
    }

    private void setTitle(String title) {
        mTvTitle.setText(title);
    }

    private void setupOnClickListener(boolean isReadOnly, OnGetContainerModelListener listener) {
        // The listener is not null-checked, so an editable model must come with a non-null
        // listener, or a tap fails.
        if(!isReadOnly) {
            this.setOnClickListener(v -> {
                listener.onContainerModelGet(containerModel);
            });
        }
    }

}
