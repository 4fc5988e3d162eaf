/*
 * Shows one child's self-service status and lets the user send enrollment, cancellation and
 * resignation requests for that child. On start it fires three parallel requests (actions,
 * enrollments, municipality proposal) through VolleyFeedHandles and hands each result to
 * SelfServiceView. The shared counter runningTasks turns the loading state off once all three have
 * succeeded. User choices come back through the SelfServiceListener callbacks, which open a
 * confirm dialog or date picker and then send a request. Each answer is shown in an alert, and the
 * current fragment is rebuilt so fresh data is loaded.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.pickers.DatePickerFragment;
import dk.velberel.bnet.models.nemplads.Action;
import dk.velberel.bnet.models.nemplads.Answer;
import dk.velberel.bnet.models.nemplads.AnswerTypes;
import dk.velberel.bnet.models.nemplads.Enrollment;
import dk.velberel.bnet.models.nemplads.MunicipalityPropose;
import dk.velberel.bnet.models.nemplads.strategies.ResignationEndDateStrategy;
import dk.velberel.bnet.views.nemplads.SelfServiceView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SelfServiceFragment extends Fragment implements SelfServiceView.SelfServiceListener {

	/**
	 * Static, so every instance shares it; the value set by the most recent onActivityCreated
	 * wins.
	 */
	public static String childName;
	public int childId;
	public SelfServiceView selfServiceView;
	/**
	 * Counts successful feed responses since the last getData; loading ends when it reaches 3.
	 */
	public int runningTasks = 0;

	// ===========================================================
	// Private methods
	// ===========================================================

	private void getActionTask(VolleyFeedHandles feedHandles) {
		// On success this passes the static childName along with the list, then counts one
		// finished task.
		feedHandles.nemplads_getActionsTask(childId, new NetworkListener<Action[]>() {
			@Override
			public void onError(String errorMessage, int errorCode) {
				// Errors do not advance runningTasks, so the loading state is left as it is.
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
			}

			@Override
			public void acceptResponse(Action[] object) {
				List<Action> actions = Arrays.asList(object);
				selfServiceView.setActions(childName, actions);
				updateViewLoading();
			}
		});
	}

	private void getData() {
		// The counter is reset before the three requests are issued, so responses from an earlier
		// round cannot add to this one.
		runningTasks = 0;
		// One handle object is shared by the three requests; they are not chained, so their
		// responses can arrive in any order.
		VolleyFeedHandles feedHandles = new VolleyFeedHandles(getActivity());
		getEnrollmentsTask(feedHandles);
		getMunicipalityProposesTask(feedHandles);
		getActionTask(feedHandles);
	}

	private void getEnrollmentsTask(VolleyFeedHandles feedHandles) {
		feedHandles.nemplads_getEnrollmentsTask(childId, new NetworkListener<Enrollment[]>() {
			@Override
			public void onError(String errorMessage, int errorCode) {
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
			}

			@Override
			public void acceptResponse(Enrollment[] object) {
				List<Enrollment> enrollments = Arrays.asList(object);
				selfServiceView.setEnrollments(enrollments);
				updateViewLoading();
			}
		});
	}

	private void getMunicipalityProposesTask(VolleyFeedHandles feedHandles) {
		feedHandles.nemplads_getMunicipalityProposesTask(childId, new NetworkListener<MunicipalityPropose>() {
			@Override
			public void onError(String errorMessage, int errorCode) {
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
			}

			@Override
			public void acceptResponse(MunicipalityPropose object) {
				selfServiceView.setProposal(object);
				updateViewLoading();
			}
		});
	}

	private void performCancellationTask(Action action) {
		VolleyFeedHandles feedHandles = new VolleyFeedHandles(getActivity());
		// Only the action's own child, institution and date are sent; the fragment's childId is
		// not used here.
		feedHandles.nemplads_performCancellationTask(action.getChildObjectId(), action.getInstitutionObjectId(), action.getDate(),
				new NetworkListener<Answer>() {
					@Override
					public void onError(String errorMessage, int errorCode) {
						Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
						// Clearing loading here matters because the success path rebuilds the view
						// instead.
						selfServiceView.setLoading(false);
					}

					@Override
					public void acceptResponse(Answer object) {
						// Yes picks the success header; any other answer type picks the
						// not-completed header.
						String header = object.getAnswerType() == AnswerTypes.Yes ? getString(R.string.nemplads_selfservice_registration_canceled) : getString(R.string.nemplads_selfservice_registration_cancellation_not_completed);

						showAlert(object, header);
						// The rebuild runs right after the alert is shown, without waiting for the
						// user to dismiss it.
						refresh();
					}
				});
	}

	private void performEnrollment(Action action) {
		VolleyFeedHandles feedHandles = new VolleyFeedHandles(getActivity());
		// action.getDate() is passed both as the third and as the fifth argument.
		feedHandles.nemplads_performEnrollmentTask(action.getChildObjectId(), action.getInstitutionObjectId(), action.getDate(), action.getEndDate(), action.getDate(), new NetworkListener<Answer>() {
			@Override
			public void onError(String errorMessage, int errorCode) {
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
				selfServiceView.setLoading(false);
			}

			@Override
			public void acceptResponse(Answer object) {
				String header = object.getAnswerType() == AnswerTypes.Yes ? getString(R.string.nemplads_selfservice_registration_registered) : getString(R.string.nemplads_selfservice_registration_not_completed);

				showAlert(object, header);
				refresh();
			}
		});
	}

	private void performResignationTask(Action action) {
		VolleyFeedHandles feedHandles = new VolleyFeedHandles(getActivity());
		// Unlike the other two perform methods, this one sends the fragment's childId rather than
		// the action's child id.
		feedHandles.nemplads_performResignationTask(childId, action.getInstitutionObjectId(), action.getDate(), action.getEndDate(), new NetworkListener<Answer>() {
			@Override
			public void onError(String errorMessage, int errorCode) {
				Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
				selfServiceView.setLoading(false);
			}

			@Override
			public void acceptResponse(Answer object) {
				String header = object.getAnswerType() == AnswerTypes.Yes ? getString(R.string.nemplads_selfservice_resignation_registered) : getString(R.string.nemplads_selfservice_resignation_not_completed);

				showAlert(object, header);
				refresh();
			}
		});
	}

	private void refresh() {
		// The cast assumes the host is a BNetActivity; the detached and reattached fragment is
		// whatever the activity reports as current, which may not be this instance.
		BNetActivity activity = (BNetActivity) getActivity();
		Fragment currentFragment = activity.getCurrentFragment();
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// Detaching and then attaching in one transaction tears down and rebuilds that fragment's
		// view.
		fragmentTransaction.detach(currentFragment);
		fragmentTransaction.attach(currentFragment);
		fragmentTransaction.commit();
	}

	private void showAlert(final Answer object, String header) {
		// On Yes the alert shows the answer's description; otherwise it shows its error message.
		String description = object.getAnswerType() == AnswerTypes.Yes ? object.getDescription() : object.getErrorMessage();

		AlertDialog alert = new AlertDialog.Builder(getActivity()).setTitle(header).setMessage(description)
				.setPositiveButton(getString(R.string.generic_button_text_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();

						// Only a Yes answer swaps in a new SelfServiceFragment, built from the
						// same arguments so it loads the same child.
						if (object.getAnswerType() == AnswerTypes.Yes) {
							Fragment newFragment = new SelfServiceFragment();
							newFragment.setArguments(getArguments());

							BNetActivity ba = ((BNetActivity) getActivity());
							ba.switchFragment(newFragment);
						}
					}
				}).create();

		alert.show();
	}

	/**
	 * Example: the actions, enrollments and proposal responses arrive in any order, move the
	 * counter 1, 2, 3, and only the third clears loading.
	 */
	private synchronized void updateViewLoading() {
		runningTasks++;

		if (runningTasks == 3) {
			selfServiceView.setLoading(false);
		}
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onActionClicked(final Action action) {
		// Other action types are ignored here.
		switch (action.getActionType()) {
			case ConfirmResignation:

				// A ConfirmResignation action is confirmed in a dialog and then sent as a
				// cancellation request; the negative button has no listener and just closes the
				// dialog.
				AlertDialog alert = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.nemplads_selfservice_registration_cancel_registration)).setMessage(action.getConfirmDescription())
						.setPositiveButton(getString(R.string.nemplads_selfservice_registration_cancel_registration), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								selfServiceView.setLoading(true);
								performCancellationTask(action);
							}
						})
						.setNegativeButton(getString(R.string.Aflys), null)
						.create();

				alert.show();
				break;
			case ConfirmCancellation:
				// The picker opens on the action's current end date; Calendar.MONTH is zero-based,
				// so that is the month value passed on.
				Calendar calendar = Calendar.getInstance(Config.locale);
				calendar.setTime(action.getEndDate());

				DatePickerFragment datePickerFragment = new DatePickerFragment();
				Bundle arguments = new Bundle();
				// The bundle keys are passed as spelled here, mixed case included.
				arguments.putString("Message", action.getConfirmDescription());
				arguments.putString("ConfirmText", getString(R.string.registration_not_specified));
				arguments.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
				arguments.putInt("Month", calendar.get(Calendar.MONTH));
				arguments.putInt("Year", calendar.get(Calendar.YEAR));
				datePickerFragment.setArguments(arguments);
				// The chosen date is validated and sent by ActionResignationCallback, not by this
				// method.
				datePickerFragment.setCallback(new ActionResignationCallback(action));
				datePickerFragment.show(getFragmentManager(), "datePicker");
				break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// childId and childName must be in the arguments before getData runs, since every request
		// reads them.
		childId = getArguments().getInt("childId");

		childName = getArguments().getString("childName");
		// A missing name is replaced by a fixed fallback string.
		if (childName == null) childName = "intet navn";

		getData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built and set to loading in onCreateView, which runs before
		// onActivityCreated, so it exists before any response can reach it.
		selfServiceView = (SelfServiceView) inflater.inflate(R.layout.nemplads_selfservice_fragment, container, false);
		selfServiceView.setSelfServiceListener(this);
		selfServiceView.setLoading(true);

		return selfServiceView;
	}

	@Override
	public void onMunicipalityProposalAccepted(final Action action) {
		switch (action.getActionType()) {
			case ConfirmRegistration:
				performEnrollment(action);
				break;
			case ConfirmResignation:
				// ConfirmResignation proposals are accepted without sending any request.
				break;
			case ConfirmCancellation:
				performResignationTask(action);
				break;
		}
	}

	@Override
	public void onSearchClicked() {
		Bundle bundle = new Bundle();
		// Only childId is handed to the search screen; the child name is not.
		bundle.putInt("childId", childId);

		BNetActivity ba = (BNetActivity) getActivity();
		SearchFragment newFragment = new SearchFragment();
		newFragment.setArguments(bundle);
		ba.switchFragment(newFragment);
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	public class ActionResignationCallback implements DatePickerDialog.OnDateSetListener {

		/**
		 * The same Action instance is changed in onDateSet, where its end date is overwritten with
		 * the chosen date.
		 */
		public Action action;
		public ResignationEndDateStrategy endDateStrategy;

		public ActionResignationCallback(Action action) {
			this.action = action;
			// The strategy is read from Config once, when the callback is created.
			endDateStrategy = Config.getResignationEndDateStrategy();
		}

		@Override
		public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
			Calendar selectedEndDate = Calendar.getInstance(Config.locale);
			// The time is set to 23:59:59 so the whole chosen day counts; choosing the day on
			// which the earliest end date falls still passes the first check whenever that date
			// lies earlier in the day.
			selectedEndDate.set(year, monthOfYear, dayOfMonth, 23, 59, 59);

			// Both checks must pass: strictly after the action's earliest end date, and accepted
			// by the strategy.
			if (selectedEndDate.getTimeInMillis() > action.getEarliestEndDate().getTime() && endDateStrategy.isValidDate(selectedEndDate)) {
				selfServiceView.setLoading(true);
				action.setEndDate(selectedEndDate.getTime());
				performResignationTask(action);
			} else {
				// A rejected date only shows the strategy's requirement text; the picker is not
				// reopened.
				String info = endDateStrategy.getEndDateRequirementDescription(getActivity());
				Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
