/*
 * Shows an input dialog prefilled with the given user name. On OK it requests a password reset for
 * whatever the field then holds and reports the result in a long toast. Cancel just closes the
 * dialog.
 */
package dk.velberel.bnet.forgotpassword;

import android.content.Context;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.views.dialogs.CustomInputDialogBuilder;

/**
 * Asks for the user name and has the backend send a password reset mail.
 */
public class ForgotPasswordDialog {

    public void showForgottenPasswordDialog(final Context context, String username) {
        final CustomInputDialogBuilder builder = new CustomInputDialogBuilder(context,
                context.getString(R.string.RecoverPasswordHeader),
                context.getString(R.string.RecoverPasswordContent),
                context.getString(R.string.login_reset_password_alert_text_hint));
        builder.setInputText(username);
        builder.setPositiveButton(context.getString(R.string.login_reset_password_alert_button_ok), (dialog, which) ->
                new VolleyFeedHandles(context).getPasswordReset(builder.getInputValue(), new NetworkListener<String>() {
                    @Override
                    public void acceptResponse(String response) {
                        Toast.makeText(context, context.getString(R.string.RecoverPasswordEmailSentSucces), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(String message, int statusCode) {
                        // Every failure shows the same text; the server's message and status code
                        // are not shown.
                        Toast.makeText(context, context.getString(R.string.RecoverPasswordEmailSentFailed), Toast.LENGTH_LONG).show();
                    }
                }));
        builder.setNegativeButton(context.getString(R.string.login_reset_password_button_cancel), (dialog, which) -> { });
        builder.show();
    }
}
