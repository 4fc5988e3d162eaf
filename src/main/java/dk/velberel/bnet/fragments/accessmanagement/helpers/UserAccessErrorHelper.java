/*
 * Shows a long toast with a message chosen from the API error code. Codes 406, 409 and 412 get
 * their own messages, while 403, 417 and 500 share the general error string.
 */
package dk.velberel.bnet.fragments.accessmanagement.helpers;

import android.content.Context;
import android.widget.Toast;

import dk.velberel.bnet.R;

public class UserAccessErrorHelper {

    /**
     * Takes care of the displaying of error messages connected to user access rights
     * @param errorCode from the API
     * @param activity context used for the message strings and the toast
     */
    public static void handleErrorMessages(int errorCode, Context activity) {
        String message;
        // An error code that no case matches, including any 4xx or 5xx code not listed, shows
        // nothing and returns silently.
        switch (errorCode) {
            case 403:
                message = activity.getString(R.string.general_error);
                resetFormWithError(message,activity);
                break;
            case 406:
                message = activity.getString(R.string.more_menu_user_administration_alert_password_not_up_to_standard_message);
                resetFormWithError(message,activity);
                break;
            case 409:
                message = activity.getString(R.string.more_menu_user_administration_alert_username_exist_message);
                resetFormWithError(message,activity);
                break;
            case 412:
                message = activity.getString(R.string.more_menu_user_administration_alert_login_already_exist_message);
                resetFormWithError(message,activity);
                break;
            case 417:
                message = activity.getString(R.string.general_error);
                resetFormWithError(message,activity);
                break;
            case 500:
                message = activity.getString(R.string.general_error);
                resetFormWithError(message,activity);
                break;
        }
    }

    /**
     * Shows the message as a long toast and does nothing else, so callers must restore any form
     * state themselves.
     */
    public static void resetFormWithError(String errorMessage, Context activity) {
        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
    }
}
