/*
 * Shows a model's title beside a bitmap held in memory, and hands the model to a listener when the
 * row is tapped. The model constructor stores the model, inflates the layout, fills the title and
 * image from the model, and then wires the click. The single-argument constructor only inflates,
 * so containerModel stays null and no click handler is set.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomGenericIconValueModel;

public class CustomGenericFormImageTitleView extends RelativeLayout {

    public ImageView mIvImage;
    public TextView mTvTitle;

    public CustomGenericIconValueModel containerModel;

    public CustomGenericFormImageTitleView(Context context) {
        super(context);
        initViews();
    }

    public CustomGenericFormImageTitleView(Context context, CustomGenericIconValueModel containerModel, OnGetContainerModelListener listener) {
        super(context);

        this.containerModel = containerModel;

        initViews();

        setTitle(containerModel.getTitle());
        setImageSrc(containerModel);
        // Each tap passes the same model instance that containerModel holds, so the listener reads
        // or changes that object directly.
        setOnClickListener(v -> listener.onContainerModelGet(containerModel));
    }

    private void setEnabledStatus(boolean editEnabledStatus, OnGetContainerModelListener listener) {
        if (!editEnabledStatus)
            setOnClickListener(v -> listener.onContainerModelGet(containerModel));
    }

    /**
     * Inflates with this view as root; the image and title lookups depend on the layout having
     * been attached first.
     */
    private void initViews() {
        inflate(getContext(), R.layout.custom_image_title_layout, this);

        mIvImage = (ImageView) findViewById(R.id.imageview_custom_image_title_image);
        mTvTitle = (TextView) findViewById(R.id.textview_custom_image_title_title);
    }

    private void setTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * A null bitmap leaves the image view showing whatever the layout gives it.
     */
    private void setImageSrc(CustomGenericIconValueModel container) {
        if (container.getBitmap() != null)
            mIvImage.setImageBitmap(container.getBitmap());
    }
}
