/*
 * Turns one form element model into an Android view. A caller first stores a model with
 * setContainerModel and then calls getConvertedView, which tests the model's runtime class in a
 * fixed order and hands it to a matching builder method. Each builder creates a custom view with
 * the shared context. Some builders also pass the shared listener so the view can report its model
 * back. Text input, drop-down, selectable hint and icon-value views also get a thin gray line
 * added at their bottom edge by addDivider.
 */
package dk.velberel.bnet.area.genericform;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.GenericFormField;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.BaseViewContainerModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomAvatarModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomFormSelectableTextHintModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomGenericFormSpinnerModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomGenericHeaderModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomGenericIconValueModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomGenericTextBodyModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomGenericTextInputModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomSimpleTextButtonModel;
import dk.velberel.bnet.area.genericform.views.CustomFormSelectableTextHintView;
import dk.velberel.bnet.area.genericform.views.CustomGenericFormImageTitleView;
import dk.velberel.bnet.area.genericform.views.CustomGenericFormNetworkImageTitleView;
import dk.velberel.bnet.area.genericform.views.CustomGenericFormSpinnerView;
import dk.velberel.bnet.area.genericform.views.CustomGenericHeaderView;
import dk.velberel.bnet.area.genericform.views.CustomGenericTextBodyView;
import dk.velberel.bnet.area.genericform.views.CustomGenericTextInputView;
import dk.velberel.bnet.area.genericform.views.CustomSimpleTextButtonView;
import dk.velberel.bnet.views.CustomAvatarView;

public class GenericFormConverterViewManager {

    /**
     * Used to build every view, and by addDivider to read the screen density and the divider
     * colour.
     */
    public Context context;
    /**
     * The model that the next getConvertedView call converts; only one model is held at a time, so
     * set it again before converting another.
     */
    public BaseViewContainerModel baseContainerModel;


    /**
     * Passed only to the text button, text input, selectable hint and icon-value views; the
     * avatar, header, text body and drop-down views are built without it.
     */
    public OnGetContainerModelListener containerModelListener;

    /**
     * The model stays null until setContainerModel is called; converting before that returns null,
     * because instanceof is false for null.
     */
    public GenericFormConverterViewManager(Context context, OnGetContainerModelListener containerModelListener) {

        this.containerModelListener = containerModelListener;
        this.context = context;
    }

    private View showAvatar(CustomAvatarModel avatarModel) {

        View view = new CustomAvatarView(context, avatarModel);
        return view;
    }


    private View showSimpleTextButtonModel(CustomSimpleTextButtonModel customSimpleTextButtonModel) {

        View view = new CustomSimpleTextButtonView(context, customSimpleTextButtonModel, containerModelListener);
        return view;
    }

    private View showTextBody(CustomGenericTextBodyModel customGenericTextBodyModel) {

        View view = new CustomGenericTextBodyView(context, customGenericTextBodyModel);
        return view;
    }

    /**
     * The first matching instanceof test wins, so the order only matters if one listed model class
     * extends another. Each call builds a new view, so calling twice for the same model gives two
     * separate views.
     */
    public View getConvertedView() {


        if (baseContainerModel instanceof CustomGenericTextInputModel) {

            return getInputText((CustomGenericTextInputModel) baseContainerModel);
        } else if (baseContainerModel instanceof CustomGenericHeaderModel) {
            return getShowHeader((CustomGenericHeaderModel) baseContainerModel);
        } else if (baseContainerModel instanceof CustomGenericTextBodyModel) {

            return showTextBody((CustomGenericTextBodyModel) baseContainerModel);
        } else if (baseContainerModel instanceof CustomFormSelectableTextHintModel) {

            // The selectable text hint model goes through getInputDate, which gives it the
            // listener and a divider.
            return getInputDate((CustomFormSelectableTextHintModel) baseContainerModel);
        } else if (baseContainerModel instanceof CustomGenericFormSpinnerModel) {

            return getInputDropDown((CustomGenericFormSpinnerModel) baseContainerModel);
        } else if (baseContainerModel instanceof CustomGenericIconValueModel) {

            return showIconValue((CustomGenericIconValueModel) baseContainerModel);
        } else if (baseContainerModel instanceof CustomAvatarModel) {

            return showAvatar((CustomAvatarModel) baseContainerModel);
        } else if (baseContainerModel instanceof CustomSimpleTextButtonModel) {

            return showSimpleTextButtonModel((CustomSimpleTextButtonModel) (baseContainerModel));
        }

        // Reached for a null model and for any type not tested above, such as
        // CustomEmptyListModel, CustomHeaderModel or CustomMultipleIconValueModel.
        return null;
    }

    /*******************************************************************
     *              SHOW INFORMATION VIEW
     *******************************************************************/

    private View showIconValue(CustomGenericIconValueModel customGenericIconValueModel) {
        // Typed as RelativeLayout because both view variants are passed to addDivider, which needs
        // a RelativeLayout to add its line to.
        RelativeLayout toReturn;

        // With no bitmap set, the network image variant is built; with a bitmap set, the other
        // variant is built. Both variants get the listener.
        if (customGenericIconValueModel.getBitmap() == null) {
            toReturn = new CustomGenericFormNetworkImageTitleView(context, customGenericIconValueModel, containerModelListener);
        } else {
            toReturn = new CustomGenericFormImageTitleView(context, customGenericIconValueModel, containerModelListener);
        }
        addDivider(toReturn);

        return toReturn;
    }

    /*******************************************************************
     *              HEADER VIEW
     *******************************************************************/
    public void setContainerModel(BaseViewContainerModel baseContainerModel) {
        // The model is stored as given, so later changes to it are seen by the next
        // getConvertedView call.
        this.baseContainerModel = baseContainerModel;
    }

    private View getShowHeader(CustomGenericHeaderModel customGenericHeaderModel) {

        View view = new CustomGenericHeaderView(context, customGenericHeaderModel);
        return view;
    }


    /*******************************************************************
     *              INPUT VIEW
     *******************************************************************/

    private View getInputText(CustomGenericTextInputModel customGenericTextInputModel) {

        CustomGenericTextInputView view = new CustomGenericTextInputView(context, customGenericTextInputModel, containerModelListener);
        // addDivider takes a RelativeLayout, so this view type has to be a RelativeLayout subclass
        // for this call to compile.
        addDivider(view);
        return view;
    }

    private View getInputDropDown(CustomGenericFormSpinnerModel customGenericFormSpinnerModel) {

        CustomGenericFormSpinnerView view = new CustomGenericFormSpinnerView(context, customGenericFormSpinnerModel);
        addDivider(view);
        return view;
    }

    private View getInputDate(CustomFormSelectableTextHintModel customFormSelectableTextHintModel) {

        CustomFormSelectableTextHintView view = new CustomFormSelectableTextHintView(context, customFormSelectableTextHintModel, containerModelListener);
        addDivider(view);
        return view;
    }

    private View getInputImage(GenericFormField field) {
        View view = new CustomGenericFormNetworkImageTitleView(context);

        return view;
    }

    /*******************************************************************
     *              ADD A DIVIDER
     *******************************************************************/

    private void addDivider(RelativeLayout view) {

        // The divider is an ImageView that shows only its background colour, added as the last
        // child of the given layout.
        ImageView viewLine = new ImageView(context);
        // Converts 1 dp to pixels, and the int cast drops any fraction: a density of 3.0 gives 3
        // px, and 2.625 gives 2 px.
        int hPx = (int) (1 * context.getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams params;

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, hPx);
        // Pins the line to the bottom edge of the parent, whatever the parent's other children
        // are.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // These margins are raw pixel values, not dp, so they are the same pixel size on every
        // screen density.
        params.setMargins(60, 5, 60, 10);
        viewLine.setLayoutParams(params);

        viewLine.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
        // Added after the view's own children, so it is drawn above any child that overlaps the
        // bottom edge.
        view.addView(viewLine);
    }
}
