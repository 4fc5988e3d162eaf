/*
 * Shows a dialog that cannot be cancelled. On accept it sends the entered user name and password,
 * and on success it stores the user name on the profile and opens BNetActivity as a fresh task
 * with those credentials. The negative button opens BNetActivity with null credentials instead.
 * The dialog's field values arrive through onContainerModelGet, which replaces the model that
 * putUserCredentials reads, and "firstTime" is passed through unchanged.
 */
package dk.velberel.bnet.activities.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.BaseViewContainerModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.CredentialsModel;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.views.dialogs.CustomCredentialsDialogBuilder;

/**
 * After a NemID login: lets the user choose a user name (extra "username", the current one or
 * null) and a password for logging in without NemID, or go directly to the app.
 */
public class CreateUserCredentialsActivity extends AppCompatActivity implements OnGetContainerModelListener
{
	/**
	 * Starts empty; it is replaced by the model the dialog reports and is read only when the
	 * credentials are sent.
	 */
	private CredentialsModel credentials = new CredentialsModel();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final CustomCredentialsDialogBuilder builder = new CustomCredentialsDialogBuilder(this, getString(R.string.Opret_bruger), getString(R.string.updateUserText), this);
		String username = getIntent().getStringExtra("username");
		// With a null extra, the user name field keeps the builder's default.
		if (username != null)
			builder.setUsernameValue(username);
		builder.setCancelable(false);
		// The button is created without a listener; its click handler is attached once the dialog
		// is shown.
		builder.setPositiveButton(getString(R.string.login_edit_user__accept_button_title), null);
		builder.setNegativeButton(getString(R.string.Gå_direkte_til) + " " + getString(R.string.app_name), (dialog, which) -> switchToMainActivity(null, null));
		final AlertDialog dialog = builder.create();
		// Set on show so that an invalid entry or a refused one leaves the dialog open.
		dialog.setOnShowListener(shown -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
			// While the input is invalid, the click does nothing.
			if (builder.isInputValid())
				putUserCredentials(dialog);
		}));
		dialog.show();
	}

	@Override
	public void onContainerModelGet(BaseViewContainerModel baseContainerModel)
	{
		// The cast expects the dialog to report a CredentialsModel.
		credentials = (CredentialsModel) baseContainerModel;
	}

	private void putUserCredentials(final AlertDialog dialog)
	{
		final String username = credentials.getUsername();
		final String password = credentials.getPassword();
		new VolleyFeedHandles(this).putUserCredentials(username, password, new NetworkListener<String>()
		{
			@Override
			public void acceptResponse(String response)
			{
				Profile.getInstance().Username = username;
				dialog.dismiss();
				switchToMainActivity(username, password);
			}

			@Override
			public void onError(String message, int statusCode)
			{
				// Maps the status to a message: 400 gives the validation message, 401 the create
				// failure, 409 the user name taken, and any other code the general error. The
				// dialog stays open so the user can retry.
				int error = statusCode == 400 ? R.string.login_nemid_create_user_username_password_validation_error_message
					: statusCode == 401 ? R.string.create_user_fail_error
					: statusCode == 409 ? R.string.login_error_username_exists : R.string.general_error;
				Toast.makeText(CreateUserCredentialsActivity.this, getString(error), Toast.LENGTH_LONG).show();
			}
		});
	}

	private void switchToMainActivity(String username, String password)
	{
		Intent intent = new Intent(this, BNetActivity.class);
		intent.putExtra("username", username);
		intent.putExtra("password", password);
		// Defaults to false when this activity was started without "firstTime".
		intent.putExtra("firstTime", getIntent().getBooleanExtra("firstTime", false));
		// NEW_TASK together with CLEAR_TASK removes this activity and the rest of its task, so
		// back cannot return here.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}
}
