/*
 * Builds and shows the login flow's dialogs: two-factor code entry, fingerprint removal and
 * activation notices, password recovery, credential editing, a biometric help text and a choice
 * between entering the app and editing the user. Every button outcome that matters is forwarded to
 * the ILoginDialogCallback. setContext and setDialogInterfaceCallback must both be called before
 * any build method, because both fields are lateinit and reading them earlier throws
 * UninitializedPropertyAccessException. The credentials dialog returns its entered values through
 * onContainerModelGet, which copies them into credentialsModel, and that object is passed to
 * createUserCredentials once validation passes.
 */
package dk.velberel.bnet.views.dialogbuilders

import android.app.AlertDialog
import android.content.Context
import android.text.InputType
import android.view.Gravity
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView

import dk.velberel.bnet.R
import dk.velberel.bnet.area.genericform.models.customviewcontainers.BaseViewContainerModel
import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener
import dk.velberel.bnet.models.login.ActivationType.TwoFactorType
import dk.velberel.bnet.utils.ViewUtils
import dk.velberel.bnet.views.dialogs.CustomCredentialsDialogBuilder
import dk.velberel.bnet.views.dialogs.CustomInputDialogBuilder
import dk.velberel.bnet.views.dialogs.CustomMultipleChoiceDialog
import dk.velberel.bnet.views.dialogs.DialogItemModel

class LoginDialogBuilderManager : OnGetContainerModelListener {

    private lateinit var context: Context
    private lateinit var loginDialogCallback: ILoginDialogCallback
    /**
     * Assigned only by buildUserChoiceDialog. buildInputCredentialsDialog can also be opened on
     * its own, so it checks isInitialized before dismissing this dialog.
     */
    private lateinit var userChoiceDialog: CustomMultipleChoiceDialog

    /**
     * A single instance is reused for the manager's lifetime. onContainerModelGet overwrites its
     * fields in place, so values from an earlier credentials dialog stay until new ones are copied
     * in.
     */
    private var credentialsModel =  CredentialsModel()

    /**
     * Shows a numeric code entry dialog with stacked buttons and returns its builder. The body
     * text switches to the email variant only for TwoFactorType.Email; null and every other type
     * keep the SMS text.
     */
    fun buildChallengeDialog(activationType: TwoFactorType?): CustomInputDialogBuilder {
        val title = context.getString(R.string.login_twofactor_smsvalidation_alert_title)
        var content = context.getString(R.string.login_twofactor_smsvalidation_alert_content)
        val heading = context.getString(R.string.login_twofactor_activation_title)
        val approveButtonTitle = context.getString(R.string.login_twofactor_button_approve)
        val cancelButtonTitle = context.getString(R.string.login_twofactor_button_cancel)
        val resendMailTitle = context.getString(R.string.login_activation_button_resend_by_email)

        if (activationType == TwoFactorType.Email) {
            content = context.getString(R.string.login_twofactor_email_activation_text_body)
        }

        val builder = CustomInputDialogBuilder(context, R.style.StackedAlertDialogStyle, title, content, heading)

        builder.setInputType(InputType.TYPE_CLASS_NUMBER)

        // Reads the typed code at click time and sends it through the callback before closing the
        // dialog.
        builder.setPositiveButton(approveButtonTitle) { dialog, which ->
            loginDialogCallback.sendChallengeAnswer(builder.getInputValue())
            dialog.dismiss()
        }

        // This empty listener is a placeholder. The click listener that actually requests the
        // email challenge is attached directly on the button after show().
        builder.setNeutralButton(resendMailTitle) {
            dialog, which ->
            //Manually handled to avoid dialog dismiss
        }

        builder.setNegativeButton(cancelButtonTitle) { dialog, which ->
            dialog.dismiss()
        }

        val dialog = builder.create()

        // AlertDialog.getButton gives usable buttons only after the dialog is shown, so show()
        // must come before the button changes below.
        dialog.show()

        // Any exception here is swallowed. The dialog is then still visible, but the buttons may
        // not be stacked and the email resend listener may not be attached.
        try {
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            val parent = positiveButton.parent as LinearLayout
            // Stacks the buttons by turning their shared bar vertical rather than styling each
            // button.
            parent.orientation = LinearLayout.VERTICAL
            val neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
            // Setting the listener on the button itself replaces the dialog's own click handling,
            // so this press leaves the dialog open.
            neutralButton.setOnClickListener {
                loginDialogCallback.sendEmailChallengeRequest()
            }
        } catch (e: Exception) {
        }

        return builder
    }

    /**
     * Forces an explicit choice, since back and outside touches are disabled. Confirm removes
     * fingerprint login, and cancel returns to the fingerprint prompt.
     */
    fun buildConfirmRemoveFingerprintLoginDialog() {
        val title = context.getString(R.string.login_biometrics_fingerprint_dialog_remove_title)
        val description = context.getString(R.string.login_biometrics_fingerprint_dialog_remove_content)
        val buttonText = context.getString(R.string.login_biometrics_fingerprint_dialog_remove_confirm)
        val cancelButtonText = context.getString(R.string.login_biometrics_fingerprint_dialog_remove_cancel)

        val dialog = AlertDialog.Builder(context).create()
        dialog.setTitle(title)
        dialog.setMessage(description)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, buttonText)
        {
            _, _ ->
            loginDialogCallback.removeFingerprintLogin()
        }

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelButtonText)
        {
            _, _ ->
            loginDialogCallback.showFingerprintPrompt()
        }

        dialog.show()
    }

    /**
     * Informational only: the single OK button just dismisses.
     */
    fun buildFingerprintActivateDialog() {
        val title = context.getString(R.string.login_biometrics_fingerprint_dialog_activate_title)
        val description = context.getString(R.string.login_biometrics_fingerprint_dialog_activate_content)

        val dialog = AlertDialog.Builder(context).create()
        dialog.setTitle(title)
        dialog.setMessage(description)

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.generic_button_text_ok))
        {
            dialogInterface, _ ->
            dialogInterface.dismiss()
        }

        dialog.show()
    }

    /**
     * Pre-fills the field with inputText. Confirm passes whatever is typed at click time to
     * getPasswordReset, and cancel does nothing beyond closing.
     */
    fun buildForgotPasswordDialog(inputText: String?) {
        val title = context.getString(R.string.RecoverPasswordHeader)
        val text = context.getString(R.string.RecoverPasswordContent)
        val hint = context.getString(R.string.login_reset_password_alert_text_hint)
        val confirm = context.getString(R.string.login_reset_password_alert_button_ok)
        val cancel = context.getString(R.string.login_reset_password_button_cancel)

        val dialogBuilder = CustomInputDialogBuilder(context, title, text, hint)
        dialogBuilder.setInputText(inputText)
        dialogBuilder.setPositiveButton(confirm) { _, _ ->
            loginDialogCallback.getPasswordReset(dialogBuilder.getInputValue())
        }
        dialogBuilder.setNegativeButton(cancel) { _, _ -> }
        dialogBuilder.show()
    }

    /**
     * Passes this manager as the container-model listener so entered credentials reach
     * credentialsModel. The positive button is created with a null listener and rewired in the
     * OnShowListener, so invalid input keeps the dialog open.
     */
    fun buildInputCredentialsDialog(title: String, username: String = "") {

        val heading = context.getString(R.string.updateUserText)
        val builder = CustomCredentialsDialogBuilder(context, title, heading, this)
        builder.setPositiveButton(context.getString(R.string.login_edit_user__accept_button_title), null)
        builder.setNegativeButton(context.getString(R.string.login_nemid_choice_sheet_cancel_title)) {
            dialogInterface, i -> }
        builder.setUsernameValue(username)
        val dialog = builder.create()
        dialog.setOnShowListener {
            dialogInterface -> (dialogInterface as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // When validation fails, nothing is sent and the dialog stays open for correction.
                if (builder.isInputValid()) {
                    // Sends the shared credentialsModel, holding whatever onContainerModelGet last
                    // copied into it. The user choice dialog is also closed, because this dialog
                    // may have been opened from it.
                    loginDialogCallback.createUserCredentials(credentialsModel)
                    if (::userChoiceDialog.isInitialized) {
                        userChoiceDialog.dismiss()
                    }
                    dialog.dismiss()
                }
            }
        }
        dialog.show()
    }

    /**
     * Non-cancellable help dialog. Its OK button continues the flow through
     * handleNemIdUserCredentials, and the dialog closes because it uses a standard button.
     */
    fun buildNemIdFingerprintInfoDialog() {
        val title = context.getString(R.string.login_activate_biometric_help_text_title)
        val text = context.getString(R.string.login_activate_biometric_help_text_message)

        val dialogDescriptionOne = context.getString(R.string.login_activate_biometric_help_text_message_fingerprint_login_format_text);
        val dialogDescriptionTwo = context.getString(R.string.login_activate_biometric_help_text_message_fingerprint_login_format_text);
        val dialogDescriptionThree = context.getString(R.string.login_activate_biometric_help_text_message_fingerprint_login_format_text);
        val dialogDescriptionFour = context.getString(R.string.login_activate_biometric_help_text_message_fingerprint_login_format_text);
        val dialogDescriptionFive = context.getString(R.string.login_activate_biometric_help_text_message_fingerprint_login_format_text);


        // Fills the placeholders in text with the same fingerprint format string. For example, a
        // text with two %s ends up with that string twice, and surplus arguments are ignored.
        val content = String.format(
        text, dialogDescriptionOne,
        dialogDescriptionTwo,
        dialogDescriptionThree,
        dialogDescriptionFour,
        dialogDescriptionFive)

        val textView = TextView(context)
        textView.text = content
        textView.gravity = Gravity.CENTER_HORIZONTAL

        val dialog = AlertDialog.Builder(context).create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setTitle(title)
        dialog.setMessage(content)
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.generic_button_text_ok))
        { dialogInterface, _ ->
            loginDialogCallback.handleNemIdUserCredentials()
        }

        dialog.show()
    }

    /**
     * Inserts username into the question text. The positive and negative answers map to true and
     * false for hasUserAllowedFingerprint.
     */
    fun buildSaveFingerPrintDataToLoginDialog(username: String) {
        val dialogText = context.getString(R.string.alert_dialog_save_fingerprint_login_data)


        val questionContent = String.format(dialogText, username)
        ViewUtils.showQuestionDialog(context, questionContent, object : ViewUtils.QuestionResponse {
            override fun positive() {
                loginDialogCallback.hasUserAllowedFingerprint(true)
            }

            override fun negative() {
                loginDialogCallback.hasUserAllowedFingerprint(false)
            }
        })
    }

    /**
     * Non-cancellable prompt. Confirm asks the callback to open the device security settings and
     * then dismisses, while cancel only dismisses.
     */
    fun buildSecuritySettingsDialog() {
        val title = context.getString(R.string.login_biometrics_error_user_lockout_permanent_prompt_title)
        val description = context.getString(R.string.login_biometrics_error_user_lockout_permanent_prompt_content)
        val buttonText = context.getString(R.string.login_biometrics_error_user_lockout_permanent_prompt_confirm)
        val cancelButtonText = context.getString(R.string.login_biometrics_error_user_lockout_permanent_prompt_cancel)

        val dialog = AlertDialog.Builder(context).create()
        dialog.setTitle(title)
        dialog.setMessage(description)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, buttonText)
        {
            dialogInterface, _ ->
            loginDialogCallback.startSecuritySettingsIntent()
            dialogInterface.dismiss()
        }

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, cancelButtonText)
        {
            dialogInterface, _ ->
            dialogInterface.dismiss()
        }

        dialog.show()
    }

    /**
     * Lists two fixed options. Each item's identifier equals its displayed text, and the click
     * handler recognises the choice by comparing that text.
     */
    fun buildUserChoiceDialog(username: String, password: String) {

        userChoiceDialog = CustomMultipleChoiceDialog(context)

        val list = ArrayList<DialogItemModel>()

        val directNavigationModel = DialogItemModel()
        directNavigationModel.setColorResource(context.resources.getColor(R.color.azure_blue))
         // Produces the "go directly" string, one space, then the app name, and the click handler
         // must compare against exactly this value.
         val directNavigationText = context.getString(R.string.Gå_direkte_til) + " " + context.getString(R.string.app_name)
        directNavigationModel.setIdentifier(directNavigationText)
        directNavigationModel.setName(directNavigationText)

        val editUserModel = DialogItemModel()
        editUserModel.setColorResource(context.resources.getColor(R.color.azure_blue))
        val editUserText = context.getString(R.string.Rediger_eksisterende_bruger)
        editUserModel.setIdentifier(editUserText)
        editUserModel.setName(editUserText)

        list.add(directNavigationModel)
        list.add(editUserModel)

        val title = context.getString(R.string.login_nemid_action_selector_title)
        userChoiceDialog.init(list, title)

        userChoiceDialog.setListViewListener(AdapterView.OnItemClickListener{ adapterView, _, position, _ ->


            val dialogItemModel = adapterView.getItemAtPosition(position) as DialogItemModel
            val identifier = dialogItemModel.getIdentifier()

            // Editing opens the credentials dialog over this one and leaves it open; it is closed
            // only when credentials are accepted.
            if (identifier == editUserText) {
                val updateUserTitle = context.getString(R.string.Opdater_bruger)

                buildInputCredentialsDialog(updateUserTitle, username)
            } else if (identifier == directNavigationText){
                // Closes the choice dialog before handing the username to switchToMainActivity.
                userChoiceDialog.dismiss()
                loginDialogCallback.switchToMainActivity(username)
            }
        })

        userChoiceDialog.show()
    }


    /**
     * Only CredentialsModel instances are used; null and other container types are ignored. The
     * username and password are copied, so the shared model does not change when the incoming
     * object changes later.
     */
    override fun onContainerModelGet(containerModel: BaseViewContainerModel<*>?) {
        if (containerModel is CredentialsModel) {
            credentialsModel.password = containerModel.password
            credentialsModel.username = containerModel.username
        }
    }

    /**
     * Required before any build method, since every dialog loads its strings and creates its views
     * from this context.
     */
    fun setContext(context: Context) {
        this.context = context
    }

    /**
     * Required before any dialog button is pressed, since every forwarded action goes through this
     * callback.
     */
    fun setDialogInterfaceCallback(loginDialogCallback: ILoginDialogCallback) {
        this.loginDialogCallback = loginDialogCallback
    }
}
