/*
 * A row with a child's picture and a spinner of timeslots, whose first entry is a "choose time"
 * placeholder followed by one entry per slot in array order. init fills the spinner and preselects
 * the slot already assigned to this child. getSelectedTimeslot and hasSelected then map the
 * spinner position back onto the array, offset by one. The views are looked up only in init, so it
 * must run before those getters.
 */
package dk.velberel.bnet.views;

import common.util.debug.log.DebugLogger;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.feed.model.Timeslot;
import dk.velberel.bnet.models.profile.Child;

import java.text.SimpleDateFormat;

public class ChildTimeChooserView extends RelativeLayout {
    public Child child;
    public Timeslot[] timeslots;

    public Spinner spinner;
    public RoundedNetworkImageView picture;

    public final Context mContext;
    public ChildTimeChooserView(Context context) {
        super(context);
        mContext = context;
        inflate(context,R.layout.child_time_chooser_view, this);
    }

    public ChildTimeChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        inflate(context, R.layout.child_time_chooser_view, this);
    }

    private void initVariables() {
        picture = (RoundedNetworkImageView) findViewById(R.id.child_time_chooser_view_imageview);
        spinner = (Spinner) findViewById(R.id.child_time_chooser_view_spinner);
    }

    public Child getChild() {
        return child;
    }

    public Timeslot getSelectedTimeslot() {
        if (spinner.getSelectedItemPosition() == 0) return null; // '0' is the "choose time" option
        // Any position p above zero maps to timeslots[p - 1]; for example, with three slots,
        // position 3 returns timeslots[2].
        return timeslots[spinner.getSelectedItemPosition() - 1];
    }

    public boolean hasSelected() {
        return spinner.getSelectedItemPosition() != 0;
    }

    public void init(Child child, Timeslot[] timeslots) {
        initVariables();

        this.child = child;
        this.timeslots = timeslots;

        DebugLogger.loadImage(picture,child.profileImageUrl);
        picture.setInitials(child.getInitials());

        // The adapter starts empty and the placeholder is added before the slots, which is what
        // puts slot i at position i + 1.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.child_time_chooser_item);
        spinner.setAdapter(adapter);

        // The pattern gives day-month and 24-hour time, such as 07-03 14:30, formatted with the
        // device's default locale.
        SimpleDateFormat format = new SimpleDateFormat("dd-MM HH:mm");
        adapter.add(getContext().getString(R.string.choose_time));
        int defaultIndex = 0;

        int index = 1;
        for (Timeslot slot : timeslots) {
            // Preselects a slot whose ChildId equals this child's id. If several slots match, the
            // last one wins; if none matches, the placeholder at 0 stays selected.
            if (slot.ChildId == child.id) defaultIndex = index;
            adapter.add(format.format(slot.SlotStart));
            index++;
        }

        spinner.setSelection(defaultIndex);

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }
}
