/*
 * Shows a terms-of-service popup built as an AlertDialog around an inflated layout. The terms
 * arrive as HTML for a WebView, and the accept button is wired to the caller's listener.
 * showTermsOfServiceDialog must run before dismissAlert, since it creates the dialog that
 * dismissAlert closes. The key listener swallows every key, and the back key closes the calling
 * Activity rather than only the popup, so the user can leave only by accepting or by quitting the
 * screen.
 */
package dk.velberel.bnet.termsofagreement;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import dk.velberel.bnet.R;

public class TermsOfAgreementDialog extends DialogFragment {

    public Context mContext;
    public TextView          acceptButton;
    public TextView          termsOfServiceSubHeader;
    public WebView           termsOfServiceText;
    public ScrollView        scrollView;
    public View              mDialogView;
    public AlertDialog       alertDialog;

    private AlertDialog initDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(mDialogView);
        return builder.create();
    }

    private void initViews()
    {
        // Needs mDialogView to be inflated first; every lookup runs against the dialog layout, not
        // an Activity.
        acceptButton            = mDialogView.findViewById(R.id.terms_of_agreement_accept_button);
        termsOfServiceText      = mDialogView.findViewById(R.id.terms_of_agreement_text);
        termsOfServiceSubHeader = mDialogView.findViewById(R.id.terms_of_agreement_subtitle);
        scrollView              = mDialogView.findViewById(R.id.terms_of_agreement_scroll_view);
    }

    public void dismissAlert()
    {
        alertDialog.dismiss();
    }

    public void showTermsOfServiceDialog(final Context context, String text, View.OnClickListener accpdButtonListener) {
        mContext    = context;
        mDialogView = LayoutInflater.from(mContext).inflate(R.layout.terms_of_agreement_dialog_layout, null);

        initViews();
        String insttitutionName =  mContext.getResources().getString(R.string.app_name);
        // The string resource is a format pattern whose placeholder takes the app name.
        String subHeaderText    = String.format(mContext.getResources().getString(R.string.terms_of_agreements_subheader_new_placeholders),insttitutionName);
        termsOfServiceSubHeader.setText(subHeaderText);
        alertDialog = initDialog();
        alertDialog.show();
        // The HTML string is loaded as data with UTF-8 encoding and no base URL, so it must be
        // self-contained.
        termsOfServiceText.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
        acceptButton.setOnClickListener(accpdButtonListener);
        acceptButton.setEnabled(true);
        acceptButton.setBackgroundColor(context.getResources().getColor(R.color.nemborn_green));
        acceptButton.setTextColor(context.getResources().getColor(R.color.real_white));
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((Activity)context).finish();
                }
                return true; // Consumes the event and prevents further propagation.
            }
        });
    }
}
