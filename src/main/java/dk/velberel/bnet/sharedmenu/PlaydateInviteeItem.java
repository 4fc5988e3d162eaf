/*
 * A small row showing an invited person's name next to an icon, inflated from a layout file.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

public class PlaydateInviteeItem extends RelativeLayout {

    public final Context mContext;


    public PlaydateInviteeItem(Context context) {
        super(context);
        RelativeLayout.inflate(context, R.layout.playdate_invitee_item, this);

        mContext = context;
    }

    public PlaydateInviteeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(context, R.layout.playdate_invitee_item, this);

        mContext = context;
    }

    /**
     * Looks up the icon and text views on each call; picture must be a drawable resource id.
     */
    public void init(String name, int picture){
        ((ImageView)findViewById(R.id.playdate_invitee_item_icon)).setImageResource(picture);
        ((TextView)findViewById(R.id.playdate_invitee_item_text)).setText(name);
    }
}
