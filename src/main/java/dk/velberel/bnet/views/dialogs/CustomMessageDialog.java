/*
 * Builds an alert dialog whose title is set on the builder and whose message is shown in an
 * inflated custom layout instead of the builder's own message area.
 */
package dk.velberel.bnet.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import dk.velberel.bnet.R;

public class CustomMessageDialog extends AlertDialog.Builder
{
    public TextView tvContent;

    public CustomMessageDialog(Context context) {
        super(context);
    }

    /**
     * Only this constructor fills the dialog. The one-argument form leaves the title and view
     * unset, and tvContent stays null.
     */
    public CustomMessageDialog(Context context, String title, String content) {
        super(context);
        initContent(title);
        initViews(content);
    }

    private void initContent(String title) {
        this.setTitle(title);
    }

    private void initViews(String content) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_message, null);

        tvContent = view.findViewById(R.id.input_dialog_content);
        tvContent.setText(content);
        this.setView(view);
    }
}
