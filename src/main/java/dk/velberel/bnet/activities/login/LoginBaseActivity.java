package dk.velberel.bnet.activities.login;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.biometrics.FingerprintHandler;
import dk.velberel.bnet.forgotpassword.ForgotPasswordDialog;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.PrefUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The base of the two-step login screens (NewNemLoginActivity, SmsLoginActivity): user name and
 * password ask for a code (loginUsernamePassword), the code is sent back (sendSmsCode), and the
 * profile the session gives is handed to the subclass through acceptResponse.
 */
public abstract class LoginBaseActivity extends AppCompatActivity implements NetworkListener<Profile>
{
	public AutoCompleteTextView mUserView;
	public EditText mPasswordView;
	public EditText mSmsView;
	public TextView mSmsCodeSendEmail;
	public TextView mForgotPassword;
	public ImageView mFPIcon;
	public View mLoginFormView;
	public View mProgressView;
	public List<String> usernames;
	public ForgotPasswordDialog forgotPasswordDialog = new ForgotPasswordDialog();
	public NetworkInfo wifi;
	public NetworkInfo mobile;
	public boolean fingerprintLogin = false;

	public abstract void loginUsernamePassword(String username, String password, Boolean useEmail);

	public abstract void sendSmsCode(String username, String password, String smsCode);

	public abstract void resetFormWithError(String error);

	public abstract void resetViewToLoginPage(String error);

	public void onShowKeyboard(int keyboardHeight)
	{
	}

	public void onHideKeyboard()
	{
	}

	/**
	 * The login screen starts a new session, so the token kept for resuming the last one is dropped.
	 */
	public void cleanPrefs()
	{
		PreferenceManager.getDefaultSharedPreferences(this).edit().remove("lastKnownToken").apply();
	}

	/**
	 * Drops duplicates, keeping the order of first occurrences: [a, b, a] gives [a, b].
	 */
	public List<String> removeAllUnUnique(List<String> list)
	{
		return new ArrayList<>(new LinkedHashSet<>(list));
	}

	/**
	 * Asks for the code with the user name and password, or sends the code once its field is shown.
	 */
	public void attemptLogin()
	{
		String username = mUserView.getText().toString();
		String password = mPasswordView.getText().toString();
		// Both fields are required; with either one empty, nothing happens and no message is
		// shown.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
			return;
		showProgress(true);
		// The visibility of the code field marks the step, so the same action sends the code once
		// that field is shown.
		if (mSmsView.getVisibility() == View.VISIBLE)
			sendSmsCode(username, password, mSmsView.getText().toString());
		else
			loginUsernamePassword(username, password, false);
	}

	/**
	 * Reports the height of the window part that the keyboard covers, or that it is hidden.
	 */
	public void attachKeyboardListeners()
	{
		final View root = getWindow().getDecorView();
		root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
			Rect visible = new Rect();
			root.getWindowVisibleDisplayFrame(visible);
			// The covered height is the root height minus the bottom of the visible frame: a 2000
			// px root whose visible frame ends at 1200 px gives 800. This runs on every layout
			// pass, so either callback can repeat.
			int keyboardHeight = root.getHeight() - visible.bottom;
			if (keyboardHeight > 0)
				onShowKeyboard(keyboardHeight);
			else
				onHideKeyboard();
		});
	}

	/**
	 * Offers the stored fingerprint login (saved by BNetActivity) when the device has enrolled
	 * fingerprints; FingerprintHandler logs in with it.
	 */
	public void setupFingerprint()
	{
		// Hidden first, so it stays hidden on every early return below.
		mFPIcon.setVisibility(View.GONE);
		// The fingerprint API needs API 23, and with no stored encrypted password there is nothing
		// to log in with.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PreferenceManager.getDefaultSharedPreferences(this).getString("encrypted_password", null) == null)
			return;
		FingerprintManager manager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
		if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints())
			return;
		mFPIcon.setVisibility(View.VISIBLE);
		new FingerprintHandler(this).startAuth(manager, null);
	}

	public void checkInternetStatus()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Either result can be null on a device without that network type.
		mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	}

	public void showProgress(boolean show)
	{
		mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
		mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	public void getMe()
	{
		// The profile or the error comes back through this class's own NetworkListener<Profile>
		// methods.
		new VolleyFeedHandles(this).getMe(this);
	}

	public void handleConfig(Map<String, String> appConfigurationSettings)
	{
		// A null or empty map leaves the current configuration as it is.
		if (appConfigurationSettings != null && !appConfigurationSettings.isEmpty())
			ConfigUtils.handleConfigParametersFromDisctionary(appConfigurationSettings, this);
	}

	public void setFingerprintLogin(boolean fingerprintLogin)
	{
		this.fingerprintLogin = fingerprintLogin;
	}

	/**
	 * Logs in with the stored user name and password, with no code, on a device already known by
	 * its instance guid. When the backend asks for a code (409), the code step starts.
	 */
	public void loginWithoutSms(final String username, final String password)
	{
		// The fields are filled so that the code step and later form actions use the same
		// credentials.
		mUserView.setText(username);
		mPasswordView.setText(password);
		String instanceGuid = PrefUtils.getFromPrefs(this, "instanceguid", null);
		new VolleyFeedHandles(this).postLogin(username, password, instanceGuid, new NetworkListener<String>()
		{
			@Override
			public void acceptResponse(String response)
			{
				getMe();
			}

			@Override
			public void onError(String message, int statusCode)
			{
				// Only 409 moves on to the code step, with the same credentials; every other
				// failure resets the form with an error.
				if (statusCode == 409)
					loginUsernamePassword(username, password, false);
				else if (statusCode == 401)
					resetFormWithError(getString(R.string.login_error_wrong_credentials));
				else
					resetFormWithError(getString(R.string.login_error_generic));
			}
		});
	}
}
