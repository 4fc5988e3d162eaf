/*
 * A row showing one child's or one profile's picture, name and an on/off switch. The layout is
 * inflated in the constructors, but the child views are looked up only when an init overload runs,
 * so init must be called before anything that touches the switch. Both init overloads follow the
 * same steps: find the views, store the subject, load the image and initials, set the switch, and
 * optionally lock the row. The lock goes through the overridden setEnabled, which also disables
 * the switch.
 */
package dk.velberel.bnet.views;

import common.util.debug.log.DebugLogger;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

public class ChildSelectView extends RelativeLayout {

    public Child child;
    public Profile profile;

    public Switch childSwitch;

    public TextView name;
    public RoundedNetworkImageView picture;

    public ChildSelectView(Context context) {
        super(context);
        inflate(context,R.layout.child_select, this);

    }

    public ChildSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.child_select, this);

    }

    private void initVariables() {
        this.picture = (RoundedNetworkImageView) findViewById(R.id.child_switch_imageview);
        this.name = (TextView) findViewById(R.id.child_switch_name);
        this.childSwitch = (Switch) findViewById(R.id.child_switch_switch);
    }

    public Child getChild() {
        return this.child;
    }

    public Profile getProfile() {
        return this.profile;
    }

    public boolean getSwitchState() {
        return childSwitch.isChecked();
    }

    public void init(Child child, boolean defaultSelection) {
        // Without an explicit flag the row is locked when the shared profile lists exactly one
        // child; for example, a list of size 1 gives mustBeSelected true and size 2 gives false.
        init(child, defaultSelection, Profile.getInstance().getChildList().size() == 1);
    }

    public void init(Child child, boolean defaultSelection, boolean mustBeSelected) {
        initVariables();

        this.child = child;

        DebugLogger.loadImage(picture,child.profileImageUrl);
        picture.setInitials(child.getInitials());
        name.setText(child.getDisplayName());
        childSwitch.setChecked(defaultSelection);

        // Locking calls this class's setEnabled(false), which also disables the switch, and greys
        // the name. The switch keeps the value from defaultSelection, and nothing in init
        // re-enables the row or restores the colour on a later call.
        if (mustBeSelected) {
            this.setEnabled(false);
            name.setTextColor(getResources().getColor(R.color.grayed_out_text));
        }
    }

    /**
     * Same steps as the child overload, but it stores the profile and leaves the child field
     * untouched, so getChild returns whatever an earlier init set, or null.
     */
    public void init(Profile profile, boolean defaultSelection, boolean mustBeSelected) {
        initVariables();

        this.profile = profile;

        DebugLogger.loadImage(picture,profile.profileImageUrl);
        picture.setInitials(profile.getInitials());
        name.setText(profile.getDisplayName());
        childSwitch.setChecked(defaultSelection);

        if (mustBeSelected) {
            this.setEnabled(false);
            name.setTextColor(getResources().getColor(R.color.grayed_out_text));
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // childSwitch is assigned only in initVariables, so this depends on an init overload
        // having run.
        childSwitch.setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        // Only the switch changes; super.setSelected is not called, so the view's own selected
        // state stays as it was.
        childSwitch.setChecked(selected);
    }
}
