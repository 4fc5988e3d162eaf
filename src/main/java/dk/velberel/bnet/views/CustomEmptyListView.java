/*
 * An empty-list placeholder whose visibility is driven by a CustomEmptyListModel. The model
 * constructor and setModel both show or hide the whole view, together with its icon, from the
 * model's visible flag. Constructors without a model leave visibility as inflated.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomEmptyListModel;

public class CustomEmptyListView extends RelativeLayout{

    public CustomEmptyListModel containerModel;
    public ImageView mIvEmptyIcon;

    public CustomEmptyListView(Context context) {
        super(context);

        initViews();
    }

    public CustomEmptyListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public CustomEmptyListView(Context context, CustomEmptyListModel container) {
        super(context);

        containerModel = container;

        initViews();
        // Applied after initViews, because setViewVisibility needs mIvEmptyIcon to be looked up.
        setViewVisibility(container.isVisible());
    }

    private void initViews() {
        inflate(getContext(), R.layout.empty_list_layout, this);

        mIvEmptyIcon = (ImageView) findViewById(R.id.imageview_presentation_empty);
    }

    private void setViewVisibility(boolean shouldViewBeVisible){
        // Toggling the icon as well as the container keeps both in step, and GONE frees their
        // layout space.
        setVisibility(shouldViewBeVisible ? VISIBLE : GONE);
        mIvEmptyIcon.setVisibility(shouldViewBeVisible ? VISIBLE : GONE);
    }

    public void setModel(CustomEmptyListModel container){
        containerModel = container;

        setViewVisibility(containerModel.isVisible());
    }

    public void testSetVisibility(){
        // Shows only the icon and leaves the container's own visibility as it is, so the icon
        // stays unseen while the view is GONE.
        mIvEmptyIcon.setVisibility(VISIBLE);
    }
}
