/*
 * Shows a block of body text taken from a CustomGenericTextBodyModel and keeps that model in
 * containerModel. The model constructor inflates, stores the model and sets the text once. The
 * single-argument constructor only inflates and leaves containerModel null.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomGenericTextBodyModel;

public class CustomGenericTextBodyView extends RelativeLayout {

    public CustomGenericTextBodyModel containerModel;
    public TextView mTvTextBody;

    public CustomGenericTextBodyView(Context context) {
        super(context);
        initViews();
    }

    public CustomGenericTextBodyView(Context context, CustomGenericTextBodyModel containerModel) {
        super(context);

        initViews();
        this.containerModel = containerModel;

        // Reads the text once at construction, so later changes to the model are not reflected.
        setBodyText(containerModel.getBodyText());
    }

    private void initViews() {
        inflate(getContext(), R.layout.custom_text_body_layout, this);

        mTvTextBody = (TextView) findViewById(R.id.textview_custom_text_body_text);
    }

    private void setBodyText(String text) {
        mTvTextBody.setText(text);
    }
}
