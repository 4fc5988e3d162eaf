/*
 * A user row that inflates its layout and looks up its child views in every constructor. Only when
 * it is built with a CustomAvatarModel does it fill in the display name, arrow visibility,
 * initials and profile image from that model. Views created without a model keep the layout's
 * defaults, and the model is kept in containerModel for callers to read.
 */
package dk.velberel.bnet.views;

import common.util.debug.log.DebugLogger;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.BaseViewContainerModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomAvatarModel;
import dk.velberel.bnet.fragments.settings.listeners.OnUserItemClickListener;
import dk.velberel.bnet.utils.GeneralUtils;

public class CustomAvatarView extends RelativeLayout {

    public RoundedNetworkImageView profilePicture;
    public TextView description, displayName;
    public ImageView ivArrow;
    public OnUserItemClickListener mUserItemClickListener;
    /**
     * Holds the model given to the model constructor; it stays null for the other two
     * constructors.
     */
    public BaseViewContainerModel containerModel;
    public RelativeLayout relativeLayoutSelectionContainer, negativeBackground;

    public CustomAvatarView(Context context) {
        super(context);
        initViews();
    }

    public CustomAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CustomAvatarView(Context context, CustomAvatarModel container){
        super(context);
        initViews();

        setupViewValues(container);
    }

    private void initViews() {
        // Inflating attaches the layout to this view, so the lookups below find its children; all
        // three constructors run this before anything else.
        inflate(getContext(), R.layout.user_selection_item, this);

        displayName = (TextView) findViewById(R.id.textview_user_selection_display_name);
        profilePicture = (RoundedNetworkImageView) findViewById(R.id.imageview_user_selection_profile_picture);
        description = (TextView) findViewById(R.id.textview_user_selection_description);
        ivArrow = (ImageView) findViewById(R.id.imageview_user_selection_arrow);
        relativeLayoutSelectionContainer = (RelativeLayout) findViewById(R.id.relativelayout_selection_container);
        negativeBackground = (RelativeLayout) findViewById(R.id.user_selection_delete);
    }

    /**
     * The arrow uses GONE rather than INVISIBLE, so it takes no space when hidden. The initials
     * are derived from the full name while the text shows the display name, and the image load is
     * started last, after the initials are set.
     */
    private void setupViewValues(CustomAvatarModel containerModel) {
        this.containerModel = containerModel;

        this.displayName.setText(containerModel.getAvatarDisplayName());
        this.ivArrow.setVisibility(containerModel.isClickArrowVisible() ? View.VISIBLE : View.GONE);
        this.profilePicture.setInitials(GeneralUtils.getInitials(containerModel.getAvatarFullName()));

        DebugLogger.loadImage(this.profilePicture, containerModel.getAvatarImageUrl());
    }
}
