/*
 * Shows one institution's details and its offers for a child and start date taken from the
 * fragment arguments, and lets the user book an offer or ask to be notified. onActivityCreated
 * starts the institution request and, unless offers came in the arguments, an offers request. The
 * two isFetching flags let whichever request ends last clear the shared loading indicator. The
 * view reports taps through the listener interface. Booking asks for confirmation and then posts
 * an enrollment. Creating a notification posts to the notification endpoint. The map and street
 * view actions open an external map or a web content fragment.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.nemplads.Answer;
import dk.velberel.bnet.models.nemplads.AnswerTypes;
import dk.velberel.bnet.models.nemplads.InstitutionDetails;
import dk.velberel.bnet.models.nemplads.Notification;
import dk.velberel.bnet.models.nemplads.Offer;
import dk.velberel.bnet.views.nemplads.InstitutionOfferDetailView;

import java.util.Date;
import java.util.List;

public class InstitutionOfferDetailFragment extends Fragment implements InstitutionOfferDetailView.InstitutionOfferDetailListener
{

    /**
     * Kept across onCreateView calls: once inflated it is returned again, so its listener and
     * loaded content stay in place.
     */
    public InstitutionOfferDetailView view;
    public List<Offer>                offers;
    public InstitutionDetails         institution;

    /**
     * Each flag is set when its request starts and cleared inside the callback's main-thread
     * runnable; the loading indicator is turned off only when the other flag is already false.
     */
    public boolean isFetchingInstitution = false;
    public boolean isFetchingOffers = false;

    public Date startDate;
    public int  childId;
    public int  institutionId;

    /**
     * Set by onBookOfferClicked before the dialog is shown; the confirm click reads it later to
     * build the enrollment.
     */
    public Offer mOffer;

    private void getInstitutionDetails(int institutionId) {
        isFetchingInstitution = true;
        VolleyFeedHandles api = new VolleyFeedHandles(getActivity());
        api.nemplads_getInstitutionDetailsTask(institutionId, new NetworkListener<InstitutionDetails[]>() {
            @Override
            public void onError(final String errorMessage, final int errorCode) {
                // Flag updates and view changes are posted to the main looper, so the view is only
                // touched from the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        isFetchingInstitution = false;
                        if (!isFetchingOffers) {
                            view.setLoading(false);
                        }
                    }
                });

                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            }

            @Override
            public void acceptResponse(final InstitutionDetails[] response) {
                if (response != null && response.length != 0) {

                    // Only the first element of the array is used; any further entries are
                    // ignored.
                    final InstitutionDetails institutionDetails = response[0];
                    // Stored so onCreateNotificationClicked, onShowOnMapClicked and
                    // onShowStreetViewClicked can use it; until then those actions do nothing.
                    InstitutionOfferDetailFragment.this.institution = institutionDetails;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            isFetchingInstitution = false;
                            if (!isFetchingOffers) {
                                view.setLoading(false);
                            }

                            view.update(institutionDetails);
                        }
                    });
                }
                else {
                    //No result from server
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            isFetchingInstitution = false;
                            if (!isFetchingOffers) {
                                view.setLoading(false);
                            }
                            // An empty or null response hides every section instead of showing
                            // stale or empty content.
                            view.setAllSectionsVisible(false);
                        }
                    });
                }
            }

        });
    }

    private void getOffers(final int childId,
                           final int institutionId,
                           final Date selectedDate) {

        isFetchingOffers = true;
        VolleyFeedHandles api = new VolleyFeedHandles(getActivity());
        // The response array is handed to the view as is, so an empty array reaches view.update
        // unchanged.
        api.nemplads_getOffers(childId, institutionId, selectedDate, null ,new NetworkListener<Offer[]>() {
            @Override
            public void onError(final String errorMessage, final int errorCode) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        isFetchingOffers = false;
                        if (!isFetchingInstitution) {
                            view.setLoading(false);
                        }
                    }
                });

                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            }

            @Override
            public void acceptResponse(final Offer[] response) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        isFetchingOffers = false;
                        if (!isFetchingInstitution) {
                            view.setLoading(false);
                        }
                        view.update(response);
                    }
                });
            }
        });
    }

    /**
     * Builds the confirm action: it shows loading and sends an enrollment for the chosen offer's
     * availability window. On a Yes answer the activity goes back to SelfServiceFragment; any
     * other answer or an error clears loading and shows the sign-up error.
     */
    private DialogInterface.OnClickListener getPositiveBookOfferClick() {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                view.setLoading(true);

                final Date startDate = mOffer.getAvailableFromDate();
                final Date endDate = mOffer.getAvailableToDate();
                // The application end date sent is the same value as the start date.
                final Date applicationEndDate = startDate;

                new VolleyFeedHandles(getActivity())
                        .nemplads_performEnrollmentTask(childId, mOffer.getInstitutionObjectId(), startDate, endDate, applicationEndDate, new NetworkListener<Answer>() {
                            @Override
                            public void onError(String errorMessage, int errorCode) {
                                view.setLoading(false);
                                Toast.makeText(getActivity(), getString(R.string.nemplads_book_slot_alert_sign_up_error), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void acceptResponse(Answer response) {

                                // Answers other than Yes clear the loading indicator set above
                                // and show the sign-up error.
                                if (response.getAnswerType() == AnswerTypes.Yes) {
                                    // The toast is created before navigating back and shown after
                                    // the switch.
                                    Toast toast = Toast.makeText(getActivity(), response.getDescription(), Toast.LENGTH_LONG);

                                    // switch back to the Self Service fragment and show toast.
                                    ((BNetActivity)getActivity()).goBackToFragment(SelfServiceFragment.class);
                                    toast.show();
                                } else {
                                    view.setLoading(false);
                                    Toast.makeText(getActivity(), getString(R.string.nemplads_book_slot_alert_sign_up_error), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Arguments must be set. startDate is a long in epoch milliseconds; if it is missing,
        // Bundle returns 0, which gives the epoch. offers is optional.
        this.childId = getArguments().getInt("childId");
        this.startDate = new Date(getArguments().getLong("startDate"));
        this.institutionId = getArguments().getInt("institutionId");
        this.offers = getArguments().getParcelableArrayList("offers");

        getInstitutionDetails(institutionId);

        // When offers were passed in, isFetchingOffers stays false, so loading clears as soon as
        // the institution response arrives.
        if (this.offers == null) {
            getOffers(this.childId, this.institutionId, startDate);
        } else {
            // no data loading will occur
            view.update(this.offers);
        }
    }

    @Override
    public void onBookOfferClicked(Offer offer) {
        this.mOffer = offer;

        // The message template gets the child name from the static field on SelfServiceFragment,
        // the institution name and the offer's start date, in that order.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.nemplads_offer_book))
                .setMessage(String.format(getString(R.string.nemplads_book_slot_alert), SelfServiceFragment.childName, mOffer.getInstitutionName(), mOffer.getAvailableFromDate()))
                .setPositiveButton(getString(R.string.nemplads_book_slot_alert_confirm), getPositiveBookOfferClick())
                .setNegativeButton(getString(R.string.nemplads_book_slot_alert_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateNotificationClicked() {
        // Ignored until institution details have loaded.
        if (institution == null) {
            return;
        }
        // The notification is tied to the institution's objectId, the search start date and this
        // child.
        Notification notification = new Notification(institution.name, institution.objectId, this.startDate, this.childId);

        final NetworkListener<Answer> callback = new NetworkListener<Answer>() {
            @Override
            public void onError(String errorMessage, int errorCode) {
                // The numeric error code is appended directly after the error text.
                Toast.makeText(getActivity(), getString(R.string.neplads_notification_created_institution_offer_error) + errorCode, Toast.LENGTH_LONG).show();
            }

            @Override
            public void acceptResponse(Answer response) {
                Toast.makeText(getActivity(), getString(R.string.neplads_notification_created_institution_offer), Toast.LENGTH_LONG).show();

                // remove this fragment
                ((BNetActivity) getActivity()).removeLastFragment();
            }
        };

        // The shared create/delete call takes the endpoint path as a parameter; this path is the
        // create one.
        String endpoint = "api/notification/createnotification";
        VolleyFeedHandles api = new VolleyFeedHandles(getActivity());
        api.nemplads_createDeleteNotification(notification, callback, endpoint);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // See if we already have a view created for us
        if (view != null) {
            return view;
        }

        view = (InstitutionOfferDetailView) inflater.inflate(R.layout.nemplads_institution_offer_detail_fragment, container, false);
        // Loading is on from creation; the request callbacks turn it off.
        view.setLoading(true);
        view.listener = this;
        return view;
    }

    @Override
    public void onShowOnMapClicked() {
        if(institution != null && institution.addressInfo != null) {
            // Parts are joined in the order house number, street, city, zip, and each null part
            // becomes empty. For example "12", null, "City", "8000" gives "12,,City,8000". The
            // result is then URI-encoded into the maps query.
            String address =  (this.institution.addressInfo.houseNumber == null ? "" : this.institution.addressInfo.houseNumber ) + "," +
                    (this.institution.addressInfo.street == null? "" : this.institution.addressInfo.street) + "," +
                    (this.institution.addressInfo.city == null ? "" : this.institution.addressInfo.city) + "," +
                    (this.institution.addressInfo.zip == null ? "" : this.institution.addressInfo.zip);


            String loc = "http://maps.google.co.in/maps?q=" + Uri.encode(address);
            Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(loc));

            startActivity(i);
        }
    }

    @Override
    public void onShowStreetViewClicked() {
        // A null or empty street view link does nothing. Otherwise the link is passed under the
        // key "Uri" to a WebContentFragment that the activity switches to.
        if (institution != null && institution.addressStreetViewHref != null && !institution.addressStreetViewHref.isEmpty()) {
            Bundle b = new Bundle();
            b.putSerializable("Uri", institution.addressStreetViewHref);

            Fragment f = new WebContentFragment();
            f.setArguments(b);
            ((BNetActivity) getActivity()).switchFragment(f);
        }
    }
}
