package dk.velberel.bnet.api;

import android.content.Context;
import android.util.SparseBooleanArray;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.fragments.FeedFragment;
import dk.velberel.bnet.fragments.pickup.PickupFragment;
import dk.velberel.bnet.fragments.pickup.PickupFragmentWithPeriods;
import dk.velberel.bnet.models.nemplads.strategies.EndOfMonthResignationEndDateStrategy;
import dk.velberel.bnet.models.nemplads.strategies.ResignationEndDateStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's settings: the customer's configuration (set from the server's configuration
 * parameters after login) and the menu items it switches on.
 */
public class Config {
    /** Locale for dates and calendars (weeks start on Monday). */
    public static Locale locale = new Locale("da", "DK");

    /**
     * The flags stay false until the configuration sets them; only hasNemId starts as true.
     */
    public static boolean hasContractHours;
    public static boolean hasBeacons;
    public static boolean hasNewLogin;
    public static boolean hasSurveys;
    public static boolean hasContactBook;
    public static boolean hasSettings;
    public static boolean hasGeofence;
    public static boolean hasNemId = true;
    public static boolean hasMealPlan;
    public static boolean hasNotificationCheckinSection;
    public static boolean hasEmailNotifications;
    public static boolean role_has_attendance_rolling_week;
    public static boolean role_has_media_download;
    public static boolean role_has_nemplads_availability_notification;
    public static boolean client_has_about_html_version;

    /** "contact_book_title" or "contact_book_title_alt": which title the contact book gets. */
    public static String client_translation_key_contactbook = "contact_book_title";
    public static String client_help_center_url;
    public static String sepaIdentificationNumber;
    public static String sepaPaymentDeadline;

    /** Settings header id to whether it is shown. */
    public static SparseBooleanArray headerBoolArray = new SparseBooleanArray();
    /** Ids of the menu items and buttons switched on. */
    public static List<Integer> itemIds = new ArrayList<>();
    /** Ids of the additional modules' menu items switched on. */
    public static List<Integer> additionItemIds = new ArrayList<>();

    /** The rule for the end date of a resigned day-care place. */
    public static ResignationEndDateStrategy getResignationEndDateStrategy() {
        // Always the end-of-month rule, as a new object on each call.
        return new EndOfMonthResignationEndDateStrategy();
    }

    /** The screen the main screen opens with: the feed. */
    public static Fragment getStartFragment(Context context) {
        // Always a new FeedFragment.
        return FeedFragment.newInstance();
    }

    /**
     * The pick-up plan for customers without contract hours: with rolling weeks the one that leads
     * to them, else the one by attendance periods.
     */
    public static Fragment getPickupFragment() {
        // The flag is read on each call, so the result follows whatever value the configuration
        // last set.
        return role_has_attendance_rolling_week ? PickupFragment.newInstance() : PickupFragmentWithPeriods.newInstance();
    }
}
