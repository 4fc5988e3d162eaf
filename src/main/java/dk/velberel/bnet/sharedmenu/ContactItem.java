/*
 * Shows one child's name in a history list, with a folding list of that child's parent contacts.
 * init fills the container with one row and one divider per parent, or a single placeholder row
 * when there are none, then collapses it to zero height. toggleFolding then alternates between the
 * expand and collapse animations and turns the arrow to match, with isShown as the shared state.
 * Empty contact fields are hidden, and phone fields open the dialer on tap. The swipe members
 * return null or false, or do nothing, so this row cannot be swiped.
 */
package dk.velberel.bnet.sharedmenu;


import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.Contact;
import dk.velberel.bnet.models.ContactParent;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.utils.AnimationUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.IDualTouch;

public class ContactItem extends HistoryItemView implements IDualTouch {
    public final LayoutInflater inflater;
    public final Context mContext;

    public final TextView name;
    public final LinearLayout container;
    public final LinearLayout folder;
    public final ImageView arrow;

    public Contact contact;

    /**
     * True while the contact list is expanded. init resets it to false because init always
     * collapses the container.
     */
    public boolean isShown = false;

    public ContactItem(View view, Context context) {
        super(view, context);

        mContext = context;

        name = view.findViewById(R.id.history_contact_child_name);
        folder = view.findViewById(R.id.history_contact_folder);
        container = view.findViewById(R.id.history_contact_container);
        arrow = view.findViewById(R.id.history_contact_arrow);

        // Taken from the view's context rather than the context passed in, and used to inflate
        // every contact row, placeholder and divider.
        inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * in=true leaves the arrow unrotated, and false turns it 180 degrees around the drawable's
     * centre; for a 24x24 drawable the pivot is (12,12). Each call builds a fresh Matrix, so the
     * rotation is absolute and never adds to the previous one.
     */
    private void setArrow(boolean in) {

        Matrix matrix = new Matrix();
        arrow.setScaleType(ImageView.ScaleType.MATRIX);

        if (!in) {
            matrix.postRotate(180, arrow.getDrawable().getBounds().width() / 2, arrow.getDrawable().getBounds().height() / 2);
        } else {
            matrix.postRotate(0, arrow.getDrawable().getBounds().width() / 2, arrow.getDrawable().getBounds().height() / 2);
        }
        arrow.setImageMatrix(matrix);
    }

    /**
     * Fills one labelled value in a contact row, showing or hiding the value and its label
     * together. Both ids must refer to views inside the given view.
     */
    private void setupTextViews(View view, int valueLayoutId, int headerLayoutId, final String text, boolean makeClickable) {
        TextView valueTxt = view.findViewById(valueLayoutId);
        TextView headerLabel = view.findViewById(headerLayoutId);

        // Hide fields that contain no data
        if (ViewUtils.isNullOrEmpty(text)) {
            valueTxt.setVisibility(View.GONE);
            headerLabel.setVisibility(View.GONE);
        } else {
            // See that text is visible
            valueTxt.setText(text);
            valueTxt.setVisibility(View.VISIBLE);
            headerLabel.setVisibility(View.VISIBLE);
        }

        // Make call available if necessary
        if (makeClickable) {
            // The click listener is attached even when the text is empty, but in that case the
            // value view is GONE and cannot be tapped.
            valueTxt.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            valueTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Start call
                    Intent dial = new Intent(Intent.ACTION_DIAL);
                    // Builds a "tel:" URI from the trimmed text, so " 12345678 " becomes
                    // tel:12345678. ACTION_DIAL opens the dialer with the number filled in and
                    // does not place the call.
                    dial.setData(Uri.parse(new StringBuilder("tel:").append(text.trim()).toString()));
                    mContext.startActivity(dial);
                }
            });
        }
    }

    @Override
    public void init(ListItem item) {

        // The cast throws ClassCastException if any item other than a Contact is bound to this
        // holder.
        contact = (Contact) item;
        name.setText(contact.ChildName);

        // Start with empty container
        container.removeAllViews();

        // Add each contact into the container
        ContactParent[] parents = contact.Contacts;

        // A null or empty array shows the contact_no_item layout in place of any rows.
        if (parents == null || parents.length == 0) {
            View view = inflater.inflate(R.layout.contact_no_item, null);
            container.addView(view);
        } else {

            for (ContactParent parent : parents) {
                // Inflate the row
                View view = inflater.inflate(R.layout.contact_sub_item, null);

                // Special hide functions here
                setupTextViews(view, R.id.contact_sub_item_address, R.id.contact_sub_item_address_label, parent.Address, false);
                setupTextViews(view, R.id.contact_sub_item_name, R.id.contact_sub_item_name_label, parent.Name, false);
                setupTextViews(view, R.id.contact_sub_item_phone, R.id.contact_sub_item_phone_label, parent.Phone, true);
                setupTextViews(view, R.id.contact_sub_item_phone2, R.id.contact_sub_item_phone2_label, parent.Phone2, true);
                setupTextViews(view, R.id.contact_sub_item_mobile, R.id.contact_sub_item_mobile_label, parent.Mobile, true);
                setupTextViews(view, R.id.contact_sub_item_email, R.id.contact_sub_item_email_label, parent.Email, false);
                setupTextViews(view, R.id.contact_sub_item_email2, R.id.contact_sub_item_email2_label, parent.Email2, false);

                // Add view to container
                container.addView(view);

                // Add divider too
                View divider = inflater.inflate(R.layout.divider, null);
                // A divider follows every row, including the last one.
                container.addView(divider);
            }
        }

        // Zero height hides the rows whatever their content, and requestLayout applies the changed
        // params. A rebound item therefore always starts collapsed, even if it was expanded
        // before.
        container.getLayoutParams().height = 0;
        container.requestLayout();
        isShown = false;
    }

    public void toggleFolding() {

        new StringBuilder("toggleFolding: ").append(isShown).toString();
        // setArrow receives the state from before this tap. Expanding (isShown false) turns the
        // arrow 180 degrees, and collapsing sets it back to 0.
        setArrow(isShown);

        if (!isShown) {
            AnimationUtils.expand(container);
        } else {
            AnimationUtils.collapse(container);
        }

        // The flag is flipped last, so both setArrow and the branch above read the state from
        // before this tap.
        isShown = !isShown;
    }

    /* Solely so swiping is impossible */

    @Override
    public void onItemSelected() {

    }

    @Override
    public void onItemClear() {

    }

    public void restoreToNormal() {

    }

    @Override
    public RelativeLayout getNegativeBackground() {
        return null;
    }

    @Override
    public boolean isSwipeable() {
        // Returning false keeps this row from being swiped. The empty and null-returning members
        // around it only satisfy the interfaces.
        return false;
    }

    @Override
    public RelativeLayout getMainContainer() {
        return null;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        return null;
    }
}
