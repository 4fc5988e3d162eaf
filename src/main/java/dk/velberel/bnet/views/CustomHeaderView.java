/*
 * A section header row that shows a title taken from a CustomHeaderModel. Both constructors
 * inflate the layout and find the title view. The model constructor and setContainerModel then
 * copy the model's title into it; the plain constructor leaves the title as the layout defines it.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomHeaderModel;

public class CustomHeaderView extends RelativeLayout {

    public TextView mTxtTitle;

    public CustomHeaderModel containerModel;

    public CustomHeaderView(Context context) {
        super(context);
        inflate(context, R.layout.custom_row_header_layout, this);

        initViews();
    }

    private void initViews() {
        mTxtTitle = (TextView) findViewById(R.id.custom_row_header_txt_title);
    }

    public CustomHeaderView(Context context, CustomHeaderModel container) {
        super(context);

        containerModel = container;

        // Inflating and looking up the view must come before setValue, since mTxtTitle is null
        // until then.
        inflate(context, R.layout.custom_row_header_layout, this);
        initViews();

        setValue(container.getTitle());
    }

    private void setValue(String value){
        mTxtTitle.setText(value);
    }

    //region GETTER AND SETTER METHODS

    public CustomHeaderModel getContainerModel() {
        return containerModel;
    }

    public void setContainerModel(CustomHeaderModel containerModel) {
        // Rebinding replaces the shown title from the new model, which must not be null.
        this.containerModel = containerModel;

        setValue(containerModel.getTitle());
    }

    //endregion
}
