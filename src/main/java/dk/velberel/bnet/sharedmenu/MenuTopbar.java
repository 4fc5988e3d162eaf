/*
 * A header bar with a title, an accept icon, a cancel icon and a progress spinner shown in place
 * of the icons while work runs. The init overloads set the title and wire the icons to a
 * HeaderResponse. Hiding uses INVISIBLE rather than GONE, so the icons keep their space and the
 * layout does not shift.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

public class MenuTopbar extends RelativeLayout {

    public final Context mContext;
    public TextView header;
    public ImageView accept;
    public ImageView cancel;
    public ProgressBar progress;

    public MenuTopbar(Context context) {
        super(context);
        RelativeLayout.inflate(context, R.layout.menu_topbar, this);
        mContext = context;
        // Inflating into this view does not trigger onFinishInflate, so it is called here to look
        // up the child views.
        onFinishInflate();
    }

    public MenuTopbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(context, R.layout.menu_topbar, this);
        mContext = context;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        header = (TextView)findViewById(R.id.menu_topbar_header);
        accept = (ImageView)findViewById(R.id.menu_topbar_accept);
        cancel = (ImageView)findViewById(R.id.menu_topbar_cancel);
        progress = (ProgressBar)findViewById(R.id.menu_topbar_accept_progress);
    }

    public void setAcceptVisibility(boolean isVisible){
        accept.setVisibility(isVisible ? VISIBLE : INVISIBLE);
    }

    public void setCancelVisibility(boolean isVisible){
        cancel.setVisibility(isVisible ? VISIBLE : INVISIBLE);
    }

    /**
     * Swaps both icons for the spinner, or back again when passed false.
     */
    public void setProgressVisible(boolean isVisible){
        cancel.setVisibility(isVisible ? INVISIBLE : VISIBLE);
        accept.setVisibility(isVisible ? INVISIBLE : VISIBLE);
        progress.setVisibility(isVisible ? VISIBLE : INVISIBLE);
    }

    /**
     * Like setProgressVisible, but leaves the cancel icon alone so the user can still cancel while
     * work runs.
     */
    public void setProgressVisibleOnlyAccept(boolean isVisible){
        accept.setVisibility(isVisible ? INVISIBLE : VISIBLE);
        progress.setVisibility(isVisible ? VISIBLE : INVISIBLE);
    }

    public void init(String headerTitle){
        header.setText(headerTitle);
    }

    public void init(final HeaderResponse headerResponse){

        // Accept switches to the spinner before calling back; the icons come back only when the
        // caller calls setProgressVisible(false).
        accept.setOnClickListener(view -> {
            setProgressVisible(true);
            headerResponse.accept();
        });

        cancel.setOnClickListener(view -> {
            headerResponse.cancel();
        });
    }

    public void init(String headerTitle, HeaderResponse headerResponse){
        init(headerTitle);
        init(headerResponse);
    }


    public ImageView getAccept() {
        return accept;
    }

    public ImageView getCancel() {
        return cancel;
    }


    public interface HeaderResponse{
        void accept();
        void cancel();
    }
}
