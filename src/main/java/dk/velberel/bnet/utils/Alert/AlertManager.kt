/*
 * Shows one-button alert dialogs built from string resources, each created and shown at once from
 * a static call. @JvmStatic lets Java callers write AlertManager.showErrorCode(...) without going
 * through Companion. Each helper differs only in its texts and its button action. Only the
 * background-location disclaimer reports back to the caller, through the listener it is given. The
 * Context must be able to host a window, such as an Activity, for show() to succeed.
 */
package dk.velberel.bnet.utils.Alert

import android.app.AlertDialog
import android.content.Context
import dk.velberel.bnet.Interfaces.OnBackgroundLocationProminentDisclaimerUserAction
import dk.velberel.bnet.R

class AlertManager {

    companion object {

        @JvmStatic
        fun showErrorCode( context: Context, code: String ) {
            // The resource text is used as a format pattern, and code fills its placeholder, so
            // the error code appears inside the localized sentence.
            val errorMsg = String.format(context.getString(R.string.fail_with_errorcode), code);

            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.Fejl_i_API))
            builder.setMessage(errorMsg)
            // AlertDialog dismisses itself when a button is pressed, so an empty handler is enough
            // to close the dialog.
            builder.setNeutralButton(context.getString(R.string.generic_button_text_ok)) { dialog, id ->
                // nothing additional should happen here
            }
            val dialog = builder.create()
            // No reference to the dialog is returned, so callers cannot dismiss or restyle it
            // later.
            dialog.show()
        }

        @JvmStatic
        fun showGenericFormPleaseCompleteAllRequiredFields(context: Context) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.generic_form_submit_alert_missing_required_fields_title))
            builder.setMessage(context.getString(R.string.generic_form_submit_alert_missing_required_fields_message))
            builder.setNeutralButton(context.getString(R.string.generic_form_submit_alert_missing_required_fields_action_ok)) { dialog, id ->
                // NOOP
            }
            val dialog = builder.create()
            dialog.show()
        }

        @JvmStatic
        fun showNoAccessToThisFeature( context: Context ) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.child_permissions_view_alert_no_access_title))
            builder.setMessage(context.getString(R.string.child_permissions_view_alert_no_access_message))
            builder.setNeutralButton(context.getString(R.string.generic_button_text_ok)) { dialog, id ->
                // nothing additional should happen here
            }
            val dialog = builder.create()
            dialog.show()
        }

        @JvmStatic
        fun showNoSupportForFile( context: Context ) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.portfolio_pdf_no_support_alert_title))
            builder.setMessage(context.getString(R.string.portfolio_pdf_no_support_alert_message))
            builder.setNeutralButton(context.getString(R.string.portfolio_pdf_no_support_alert_button)) { dialog, id ->
                // nothing additional should happen here
            }
            val dialog = builder.create()
            dialog.show()
        }

        @JvmStatic
        fun showProminentDisclaimerForBackgroundLocation( context: Context, onUserAction: OnBackgroundLocationProminentDisclaimerUserAction ) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(context.getString(R.string.android_background_location_prominent_disclaimer_title))
            builder.setMessage(context.getString(R.string.android_background_location_prominent_disclaimer_message))
            // The callback runs only on this button. The dialog stays cancelable by default, so
            // closing it with back or an outside tap skips disclaimerAccepted().
            builder.setNeutralButton(context.getString(R.string.android_background_location_prominent_disclaimer_btn_accept)) { dialog, id ->
                onUserAction.disclaimerAccepted()
            }
            val dialog = builder.create()
            dialog.show()
        }

    }
}
