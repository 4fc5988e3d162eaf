/*
 * A row of an icon and a value text, bound from a CustomGenericIconValueModel. Both constructors
 * inflate the layout and look up the two views. The model constructor and setContainerModel store
 * the model, set the text from its title and choose the icon source. A bitmap in the model takes
 * precedence over its image URI.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomGenericIconValueModel;

public class CustomIconValueView extends RelativeLayout{

    public CustomGenericIconValueModel containerModel;
    public TextView mTvValue;
    public ImageView mIvIcon;

    public CustomIconValueView(Context context) {
        super(context);

        inflate(context, R.layout.custom_logo_title_layout, this);
        initViews();
    }

    private void initViews() {
        mTvValue = (TextView) findViewById(R.id.textview_custom_logo_value_value);
        mIvIcon = (ImageView) findViewById(R.id.imageview_custom_logo_value_logo);
    }

    public CustomIconValueView(Context context, CustomGenericIconValueModel container) {
        super(context);

        // The model is stored before the views exist, so the inflate and lookups must come before
        // setValue and setIconSrc use them.
        containerModel = container;

        inflate(context, R.layout.custom_logo_title_layout, this);
        initViews();

        setValue(container.getTitle());
        setIconSrc(containerModel);
    }

    private void setIconSrc(CustomGenericIconValueModel container){
        // A bitmap wins when present. Otherwise the URI is shown, and a null URI leaves the icon
        // blank after the clear below.
        if(container.getBitmap() != null){
            mIvIcon.setImageBitmap(container.getBitmap());
        }
        else{
            // Cleared first: setImageURI(null) after a bitmap keeps showing that bitmap.
            mIvIcon.setImageDrawable(null);
            mIvIcon.setImageURI(container.getImageUri());
        }
    }

    private void setValue(String value){
        mTvValue.setText(value);
    }

    //region GETTER AND SETTER METHODS

    public CustomGenericIconValueModel getContainerModel() {
        return containerModel;
    }

    public void setContainerModel(CustomGenericIconValueModel containerModel) {
        this.containerModel = containerModel;

        setValue(containerModel.getTitle());

        // On rebinding the icon is always replaced from the new model, bitmap or image URI.
        setIconSrc(containerModel);
    }

    //endregion
}
