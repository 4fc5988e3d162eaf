/*
 * Shows when the pickup-person pin code was last generated and lets the user request a new one.
 * onCreateView creates the network handle and date format, binds the views, wires the button and
 * immediately requests the stored generation date. onCreate must already have set mContext, which
 * the handle and the error toast use. Both the date request and the generate request answer
 * through NetworkListener callbacks that end in ShowGenerationDate, so the date views are made
 * visible only once a date is known and are refreshed after each new code.
 */
package dk.velberel.bnet.fragments.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.common.SimpleDateResponse;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.pincode.GeneratePinCodeRequest;
import dk.velberel.bnet.pincode.GeneratePinCodeResponse;
import dk.velberel.bnet.pincode.NewPinCodeDialog;
import dk.velberel.bnet.pincode.UserPinCodeType;

import java.text.DateFormat;
import java.util.Date;

public class CheckinPinCodePreferenceFragment extends PreferenceFragment {


    public LinearLayout mGeneratePinCodeButton;
    public ProgressBar progress;

    public TextView mGenerationDate;
    public LinearLayout mGenerationDateContainer;
    public View mGenerationDateView;

    public Context mContext;
    public View mView;
    public DateFormat dateFormat;
    public VolleyFeedHandles mVolleyFeedHandles;

    /**
     * Needs dateFormat and the date views, so it works only after onCreateView has set them; it
     * reveals both the container and the separate date view.
     */
    final void ShowGenerationDate(Date pinDate){
        String date = dateFormat.format(pinDate);
        mGenerationDate.setText(date);
        mGenerationDateContainer.setVisibility(View.VISIBLE);
        mGenerationDateView.setVisibility(View.VISIBLE);
    }


    private void initGenerationDateViews() {
        GeneratePinCodeRequest getDateRequest = new GeneratePinCodeRequest(Profile.getInstance().id, UserPinCodeType.PickUpPerson);
        // onError does nothing here, so on failure the date views keep whatever visibility the
        // layout gives them.
        mVolleyFeedHandles.getPinCodeGenerationDate(getDateRequest, new NetworkListener<SimpleDateResponse>() {
            @Override
            public void acceptResponse(SimpleDateResponse response) {
                ShowGenerationDate(response.getData());
            }

            @Override
            public void onError(final String message, final int statusCode) {
            }
        });
    }

    private void initViews() {

        mGenerationDateContainer = mView.findViewById(R.id.fragment_checkin_pincode_generation_date_container);
        mGenerationDate = mView.findViewById(R.id.fragment_checkin_pincode_generation_date);
        mGenerationDateView = mView.findViewById(R.id.fragment_checkin_pincode_generation_date_view);

        mGeneratePinCodeButton = mView.findViewById(R.id.fragment_checkin_pincode_generate_pincode_button_container);

        progress = mView.findViewById(R.id.fragment_checkin_pincode_progress);
    }

    /**
     * Returns a new fragment with no arguments and uses none of this instance's state.
     */
    public CheckinPinCodePreferenceFragment newInstance() {
        CheckinPinCodePreferenceFragment myFragment = new CheckinPinCodePreferenceFragment();
        return myFragment;
    }

    /**
     * Called with true when a generate request starts and with false in both of its callbacks, so
     * the spinner is hidden whether the call succeeds or fails.
     */
    final void setProgressVisibility(boolean show){
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }



    private void setupOnClickSettings() {

        mGeneratePinCodeButton.setOnClickListener(view -> {

            // The request carries the current profile id and the PickUpPerson type, the same pair
            // used to fetch the generation date.
            GeneratePinCodeRequest generatePinCodeRequest = new GeneratePinCodeRequest(Profile.getInstance().id, UserPinCodeType.PickUpPerson);

            setProgressVisibility(true);
            mVolleyFeedHandles.postGenerateNewPinCode(generatePinCodeRequest, new NetworkListener<GeneratePinCodeResponse>() {

                @Override
                public void onError(String message, int statusCode) {
                    setProgressVisibility(false);
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.general_error),  Toast.LENGTH_SHORT).show();

                }

                @Override
                public void acceptResponse(final GeneratePinCodeResponse response) {
                    setProgressVisibility(false);

                    // The returned code is turned into text and shown in a dialog. The date line
                    // is then set from the response's creation time, so the screen matches the new
                    // code without another fetch.
                    String pinCodeValue = response.getPinCode().toString();

                    NewPinCodeDialog newPinCodeDialog = new NewPinCodeDialog();
                    newPinCodeDialog.showNewPinCodeDialog(mContext, pinCodeValue);

                    ShowGenerationDate(response.getCreated());
                }



            });
        });
    }


//------------------------------------------------- LIFECYCLE ---------------------------------------------------------------------/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //init layout
        mView = inflater.inflate(R.layout.fragment_checkin_pincode, container, false);
        // The handle is built from mContext, which onCreate takes from the hosting activity.
        mVolleyFeedHandles = new VolleyFeedHandles(mContext);

        // Dates use the medium style and times the short style, both in the device's default
        // locale.
        dateFormat = DateFormat.getDateTimeInstance(
                DateFormat.MEDIUM,
                DateFormat.SHORT);

        initViews();

        setupOnClickSettings();
        // Runs after initViews and after dateFormat is created, so the response callback finds
        // everything ShowGenerationDate needs already set.
        initGenerationDateViews();


        return mView;
    }


}
