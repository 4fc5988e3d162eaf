/*
 * Fills the offer detail screen with a day care's name, its one-line address and one button per
 * bookable offer. Taps on the map, street view, notification and offer buttons go to the listener
 * field. onFinishInflate must run first, because it looks up the child views that setLoading,
 * setAllSectionsVisible and the update methods write to. The listener is read at each tap, so it
 * only has to be set before the first tap.
 */
package dk.velberel.bnet.views.nemplads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.nemplads.InstitutionDetails;
import dk.velberel.bnet.models.nemplads.Offer;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Root of nemplads_institution_offer_detail_fragment: a day care's name and address, its offers
 * to book, and buttons for a notification, the map and street view. Child views are looked up in
 * onFinishInflate.
 */
public class InstitutionOfferDetailView extends ScrollView {
    /**
     * Assigned directly by the host; each click lambda reads it when the tap happens, not when the
     * lambda is created.
     */
    public InstitutionOfferDetailListener listener;
    public View loading;
    public View sections;
    public TextView tvName;
    public TextView tvAddress;
    public LinearLayout offersContainer;

    public InstitutionOfferDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        // Runs once the XML children are attached, so findViewById finds them here, which it could
        // not do in the constructor.
        super.onFinishInflate();
        loading = findViewById(R.id.nemplads_offer_detail_loading);
        sections = findViewById(R.id.nemplads_offer_detail_sections);
        tvName = findViewById(R.id.nemplads_offer_detail_name);
        tvAddress = findViewById(R.id.nemplads_offer_detail_address);
        offersContainer = findViewById(R.id.nemplads_offer_detail_offers);
        findViewById(R.id.nemplads_offer_detail_map).setOnClickListener(v -> listener.onShowOnMapClicked());
        findViewById(R.id.nemplads_offer_detail_street_view).setOnClickListener(v -> listener.onShowStreetViewClicked());
        findViewById(R.id.nemplads_offer_detail_create_notification).setOnClickListener(v -> listener.onCreateNotificationClicked());
    }

    public void setLoading(boolean loading) {
        // VISIBLE and GONE are the View constants this ScrollView inherits; GONE also frees the
        // layout space.
        this.loading.setVisibility(loading ? VISIBLE : GONE);
    }

    public void setAllSectionsVisible(boolean visible) {
        sections.setVisibility(visible ? VISIBLE : GONE);
    }

    public void update(InstitutionDetails details) {
        tvName.setText(details.name);
        InstitutionDetails.AddressInfo address = details.addressInfo;
        // Builds "street houseNumber, zip city", for example "Vestergade 12, 8000 Aarhus"; a
        // missing addressInfo clears the text instead.
        tvAddress.setText(address == null ? null : address.street + " " + address.houseNumber + ", " + address.zip + " " + address.city);
    }

    public void update(Offer[] offers) {
        // Arrays.asList wraps the array as a fixed-size list, so both overloads share one
        // rendering path.
        update(Arrays.asList(offers));
    }

    /**
     * One button per offer, reading its period; a tap books it.
     */
    public void update(List<Offer> offers) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.LONG, Config.locale);
        // Clears the earlier buttons so each call replaces the list instead of adding to it.
        offersContainer.removeAllViews();
        for (final Offer offer : offers) {
            Button button = new Button(getContext());
            // Gives "<book label>: <from date>", and adds " - <to date>" only when the offer has
            // an end date; open-ended offers show their start alone.
            button.setText(getContext().getString(R.string.nemplads_offer_book) + ": " + format.format(offer.getAvailableFromDate())
                    + (offer.getAvailableToDate() != null ? " - " + format.format(offer.getAvailableToDate()) : ""));
            // offer is a fresh final variable on each pass, so every button books the offer it was
            // built for.
            button.setOnClickListener(v -> listener.onBookOfferClicked(offer));
            offersContainer.addView(button);
        }
    }

    /**
     * Implemented by the host to receive the four user actions this view raises.
     */
    public interface InstitutionOfferDetailListener {
        void onBookOfferClicked(Offer offer);
        void onCreateNotificationClicked();
        void onShowOnMapClicked();
        void onShowStreetViewClicked();
    }
}
