/*
 * Shows a dialog that tells the user which pin code was just generated. showNewPinCodeDialog is
 * the only entry point. It stores the context, inflates the dialog layout and finds its views,
 * then puts the pin into the message text and builds the AlertDialog. initViews and initDialog
 * read the fields that this method sets, so they must run after it. The accept button does nothing
 * except dismiss the dialog.
 */
package dk.velberel.bnet.pincode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import dk.velberel.bnet.R;

import java.util.Objects;

public class NewPinCodeDialog extends DialogFragment {

    public Context mContext;
    public TextView acceptButton;
    public View mDialogView;
    public TextView mMainMessageBody;

    private AlertDialog initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(mDialogView);

        return builder.create();
    }

    private void initViews() {
        acceptButton = mDialogView.findViewById(R.id.new_pin_code_accept_button);
        mMainMessageBody = mDialogView.findViewById(R.id.new_pin_code_alert_message);
    }

    public void showNewPinCodeDialog(Context context, String pinCode) {
        mContext = context;
        // The layout is inflated with no parent because the AlertDialog builder supplies the
        // container.
        mDialogView = LayoutInflater.from(context).inflate(R.layout.new_pin_code_dialog_layout, null);
        initViews();
        // The string resource is a format pattern that takes the pin code as its single argument.
        String messageBody = String.format(mContext.getResources().getString(R.string.settings_checkin_pincode_section_generated_alert_message), pinCode);
        mMainMessageBody.setText(messageBody);
        final AlertDialog alertDialog = initDialog();
        // getWindow must not return null here. A transparent window lets the layout's own shape
        // show without the default dialog frame.
        Objects.requireNonNull(alertDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The title feature is requested before show, because a window only accepts feature
        // requests before its content is set up.
        alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        alertDialog.show();

        // alertDialog is final so the anonymous listener can capture it and dismiss that exact
        // dialog.
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        acceptButton.setEnabled(true);
    }
}
