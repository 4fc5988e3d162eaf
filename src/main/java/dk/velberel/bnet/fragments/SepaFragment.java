/*
 * Edits the user's SEPA direct-debit details (account holder, bank name, BIC and IBAN) together
 * with a consent switch for automatic withdrawal. getRealView sets up the topbar, starts getData
 * and then calls initViews, so the server response is written into views bound right after the
 * request goes out. Saving goes through setupPostData, called from either the topbar's accept
 * button or the switch. getDebitorInfo checks the form only when withdrawal is being turned on,
 * and postData sends the DTO and reloads from the server on success. Turning the switch off first
 * asks for confirmation and turns it back on if the user cancels.
 */
package dk.velberel.bnet.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.DebitorCreditInfoDto;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.DateTimeUtils;

import java.util.Date;

import org.apache.commons.validator.routines.checkdigit.IBANCheckDigit;

public class SepaFragment extends BaseFragment {

  public View mainView;
  public EditText etAccountHolder;
  public EditText etCreditInstitution;
  public EditText etBIC;
  public EditText etIBAN;
  public TextView tvIdentificationDescription;
  public Switch acceptSwitch;
  public TextView tvSepaApprovalTime;
  /**
   * IBAN check-digit validator, created once each time the view is built.
   */
  public IBANCheckDigit ibanCheckDigit;

  public MenuTopbar topbar;

  public SepaFragment() {
  }

  /**
   * Tells setupPostData where a save came from; only a SWITCH save that fails validation turns the
   * switch back off.
   */
  public enum RequestType {
    TOPBAR,
    SWITCH
  }

  @Override
  public View getRealView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    mainView = inflater.inflate(R.layout.fragment_sepa, container, false);
    ibanCheckDigit = new IBANCheckDigit();

    // initTopbar must run before getData, which shows progress on the topbar; initViews then binds
    // the form fields that getData's response fills.
    initTopbar();
    getData();
    initViews();

    // The description is built from Config values and string resources, not from the server
    // response.
    setupTextViewValues();

    return mainView;
  }

  private void initTopbar() {
    topbar = mainView.findViewById(R.id.fragment_sepa_top);
    topbar.init(getString(R.string.more_sepa_title), new MenuTopbar.HeaderResponse() {
      @Override
      public void accept() {
        // Saves with the switch's current state, so a topbar save made with withdrawal off skips
        // the form checks.
        setupPostData(acceptSwitch.isChecked(), RequestType.TOPBAR);
      }

      @Override
      public void cancel() {
        // not used
      }
    });
    // The cancel action is hidden, so only accept is offered in the topbar.
    topbar.setCancelVisibility(false);
  }

  private void initViews() {
    etAccountHolder = mainView.findViewById(R.id.edittext_sepa_account_holder_name);
    etCreditInstitution = mainView.findViewById(R.id.edittext_sepa_credit_institution_name);
    etBIC = mainView.findViewById(R.id.edittext_sepa_BIC);
    etIBAN = mainView.findViewById(R.id.edittext_sepa_IBAN);
    tvIdentificationDescription = mainView.findViewById(R.id.textview_sepa_identification);
    acceptSwitch = mainView.findViewById(R.id.switch_sepa_agreement);
    tvSepaApprovalTime = mainView.findViewById(R.id.textview_sepa_aproval_time);

    // The click listener runs after the switch has already toggled, so isChecked gives the new
    // state: turning off goes through the confirmation dialog, turning on saves at once with the
    // form checks.
    acceptSwitch.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!acceptSwitch.isChecked()) {
          withrawSepaDialog();
        } else {
          setupPostData(true, RequestType.SWITCH);
        }
      }
    });
  }

  /**
   * Gets data from server, updates local values
   */
  private void getData() {
    // Progress stays visible on the accept button until the request answers, on success or on
    // error.
    topbar.setProgressVisibleOnlyAccept(true);
    VolleyFeedHandles feed = new VolleyFeedHandles(getContext());
    feed.getDebitorCreditInfo(dk.velberel.bnet.models.profile.Profile.getInstance().id, new NetworkListener<DebitorCreditInfoDto>() {
      @Override
      public void onError(String message, int statusCode) {
		// Each branch shows the general error toast, and progress is hidden afterwards whatever
		// the status code.
		if(statusCode == 500) {
			Toast.makeText(getContext(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
		}
		else if(statusCode == 406) {
			Toast.makeText(getContext(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(getContext(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
		}
		topbar.setProgressVisibleOnlyAccept(false);
      }

      @Override
      public void acceptResponse(DebitorCreditInfoDto response) {
        // A null response leaves the form fields as they are and only hides the progress.
        if (response != null) {
          setupFormFieldValues(response);
        }
        topbar.setProgressVisibleOnlyAccept(false);
      }
    });
  }

  private void setupFormFieldValues(DebitorCreditInfoDto response) {
    etAccountHolder.setText(response.getUserFullName());
    etCreditInstitution.setText(response.getBankName());
    // The IBAN field maps to the DTO's bank account number and the BIC field to its bank
    // identification number.
    etIBAN.setText(response.getBankAccountNumber());
    etBIC.setText(response.getBankIdentificationNumber());

	Date auth = response.getDateAutoWithdrawalWasAccepted();
	// The approval time is shown, formatted as MMM dd, yyyy inside the last-changed string, only
	// while withdrawal is allowed and a date is known; otherwise the label is cleared.
	if(auth != null && response.isAllowAutoWithdrawal()) {
		String lastmod = getString(R.string.more_sepa_last_changed);
		String date = DateTimeUtils.getDateAsString("MMM dd, yyyy", auth);
		tvSepaApprovalTime.setText(String.format(lastmod, date));
	}
	else {
		tvSepaApprovalTime.setText("");
	}
	
    // setChecked from code does not fire the click listener, so loading data never starts a save.
    acceptSwitch.setChecked(response.isAllowAutoWithdrawal());
  }

  private void setupTextViewValues() {
    // The arguments fill the format string in order: identification number, app name, payment
    // deadline.
    String sepaDescription = String.format(
        getString(R.string.more_sepa_description_of_accept),
        Config.sepaIdentificationNumber,
        getString(R.string.app_name),
        Config.sepaPaymentDeadline);
    tvIdentificationDescription.setText(sepaDescription);
  }

  /**
   * Triggers an update to the server
   *
   * @param allowAutoWithdrawal enable/disable autowithdrawal
   */
  private void setupPostData(boolean allowAutoWithdrawal, RequestType requestType) {
    DebitorCreditInfoDto dto = getDebitorInfo(allowAutoWithdrawal);
    // A null DTO means a check failed and a toast has already been shown.
    if (dto != null) {
      postData(dto);
    } else {
      topbar.setProgressVisibleOnlyAccept(false);
      // A rejected switch-on is turned back off so the switch matches what was saved; a topbar
      // save leaves the switch as it is.
      if (requestType.equals(RequestType.SWITCH)) {
        acceptSwitch.setChecked(false);
      }
    }
  }

  /**
   * Builds a DTO from form fields
   * <p>
   * If allowAutoWithdrawal is false the form fields are not checked.
   * If allowAutoWithdrawal is true form fields are checked and potential errors are shown with a toast message.
   *
   * @param allowAutoWithdrawal enable/disable autowithdrawal
   * @return null - if form field checks fails, DebitorCredtInfoDto
   */
  private DebitorCreditInfoDto getDebitorInfo(boolean allowAutoWithdrawal) {
    String userFullName = etAccountHolder.getText().toString();
    String bankName = etCreditInstitution.getText().toString();
    String bankAccountNumber = etIBAN.getText().toString();
    String bankRegistrationNumber = etBIC.getText().toString();

    if (allowAutoWithdrawal) {
      // Spaces are stripped only for the check-digit test; the value sent in the DTO keeps them as
      // typed.
      if (!ibanCheckDigit.isValid(bankAccountNumber.replaceAll(" ", ""))) {
        Toast.makeText(getContext(), getString(R.string.more_sepa_alert_iban_not_valid), Toast.LENGTH_SHORT).show();
        return null;
      }

      // matches("") is true only for an empty string, so a field holding only spaces passes this
      // check.
      if (userFullName.matches("") || bankName.matches("") || bankRegistrationNumber.matches("")) {
        Toast.makeText(getContext(), getString(R.string.more_sepa_alert_all_fields_required), Toast.LENGTH_SHORT).show();
        return null;
      }
    }

    DebitorCreditInfoDto dto = new DebitorCreditInfoDto();
    // The flag comes from the switch, not the parameter; on every path shown the two agree, since
    // the dialog path runs after the switch is already off.
    dto.setAllowAutoWithdrawal(acceptSwitch.isChecked());
    dto.setBankAccountNumber(bankAccountNumber);
    dto.setBankIdentificationNumber(bankRegistrationNumber);
    dto.setBankName(bankName);
    dto.setUserFullName(userFullName);
    return dto;
  }

  /**
   * Show an Alert dialog when user turns off auto payment and sets fields + triggers an update when dialog is accepted
   * <p>
   * OnNegative: reverts back view interaction
   */
  private void withrawSepaDialog() {
    String title = getString(R.string.more_sepa_alert_turn_off_title);
    String message = getString(R.string.more_sepa_alert_turn_off_message);
    String positiveAction = getString(R.string.more_sepa_alert_turn_off_action_accept);
    String negativeAction = getString(R.string.more_sepa_alert_turn_off_action_cancel);

    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
    // Not cancelable, so the user has to pick an action and the switch is not left off without
    // either a save or a revert.
    alertDialog.setCancelable(false);
    alertDialog.setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveAction, (dialog, which) -> setupPostData(false, RequestType.SWITCH))
        .setNegativeButton(negativeAction, (dialog, which) -> acceptSwitch.setChecked(true));

    alertDialog.show();
  }

  @Override
  public void normalResume() {

  }

  private void init() {

  }

  public static SepaFragment newInstance() {
    SepaFragment fragment = new SepaFragment();
    fragment.init();
    return fragment;
  }

  public void postData(DebitorCreditInfoDto dto) {
    // Progress stays visible on the accept button until the save answers.
    topbar.setProgressVisibleOnlyAccept(true);
    VolleyFeedHandles feed = new VolleyFeedHandles(getContext());
    feed.postDebitorCreditInfo(dto, dk.velberel.bnet.models.profile.Profile.getInstance().id, new NetworkListener<String>() {
      @Override
      public void onError(String message, int statusCode) {
		// A 406 shows the missing-email message, and any other code shows the general error.
		if(statusCode == 406) {
			Toast.makeText(getActivity(), getString(R.string.more_sepa_alert_user_missing_email), Toast.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(getActivity(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
		}
		topbar.setProgressVisibleOnlyAccept(false);
      }

      @Override
      public void acceptResponse(String response) {
        // On success the form is reloaded from the server so the fields and approval time show the
        // stored values.
        getData();
        topbar.setProgressVisibleOnlyAccept(false);
      }
    });
  }
}
