/*
 * Shows a model's title beside an image loaded from the model's thumbnail URI through Volley's
 * NetworkImageView. Tapping the row hands the model to a listener. The model constructor stores
 * the model, inflates, sets the title, starts the image request and wires the click, in that
 * order. The single-argument constructor only inflates, so containerModel stays null and nothing
 * is loaded.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomGenericIconValueModel;

public class CustomGenericFormNetworkImageTitleView extends RelativeLayout {

    public NetworkImageView mIvImage;
    public TextView mTvTitle;

    public CustomGenericIconValueModel containerModel;

    public CustomGenericFormNetworkImageTitleView(Context context) {
        super(context);
        initViews();
    }

    public CustomGenericFormNetworkImageTitleView(Context context, CustomGenericIconValueModel containerModel, OnGetContainerModelListener listener) {
        super(context);

        this.containerModel = containerModel;

        initViews();

        setTitle(containerModel.getTitle());
        setImageSrc(containerModel);
        // The listener receives the containerModel instance itself each time the row is tapped.
        setOnClickListener(v -> listener.onContainerModelGet(containerModel));
    }

    private void setEnabledStatus(boolean editEnabledStatus, OnGetContainerModelListener listener) {
        if (!editEnabledStatus)
            setOnClickListener(v -> listener.onContainerModelGet(containerModel));
    }

    private void initViews() {
        // The lookups below depend on this layout having been attached to this view.
        inflate(getContext(), R.layout.custom_network_image_title_layout, this);

        mTvTitle = (TextView) findViewById(R.id.textview_custom_image_title_title);
        mIvImage = (NetworkImageView) findViewById(R.id.imageview_custom_image_title_image);
    }

    private void setTitle(String title) {
        mTvTitle.setText(title);
    }

    private void setImageSrc(CustomGenericIconValueModel model) {
        // Requires the model to return a non-null thumbnail URI, since toString is called on it
        // directly.
        String imageUri = model.getThumbnailUri().toString();
        // NetworkImageView fetches the URL through the shared image loader from VolleySingleton
        // and shows the image once it arrives.
        mIvImage.setImageUrl(imageUri, VolleySingleton.getInstance().getImageLoader());
    }
}
