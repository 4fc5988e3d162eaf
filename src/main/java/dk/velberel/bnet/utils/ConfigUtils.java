package dk.velberel.bnet.utils;

import android.content.Context;
import android.util.SparseBooleanArray;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

/**
 * Turns the customer's configuration into Config: its parameters, the menu items and buttons
 * switched on, the settings headers shown and whether check-in by location is used.
 */
public class ConfigUtils {

    /**
     * A feature switched on per child, under its key in the child's configuration settings.
     */
    public enum CustomerFeatureType {
        AUTO_TROANSLATION("customer_has_auto_translation"),
        CHECKIN_MESSAGE("customer_has_checkin_message"),
        CHECKIN_OUT("customer_has_checkin_out"),
        CHILD_CONTACT("customer_has_child_contact"),
        GALLERY("customer_has_gallery"),
        INDEXCARD("customer_has_indexcard"),
        MESSENGER("customer_has_messenger"),
        PERMISSION("customer_has_permission"),
        PLAYDATE("customer_has_playdate"),
        PORTFOLIO("customer_has_portfolio"),
        PROFILE_IMAGE("customer_has_profile_image"),
        TIME_MANAGEMENT("customer_has_time_management"),
        VACATION("customer_has_vacation"),
        VACCINATION_DOCUMENTATION("customer_has_vaccination_documentation"),
        VOUCHER("customer_has_voucher");

        /**
         * Passed to Child.hasFeature for each child.
         */
        private final String configKey;

        CustomerFeatureType(String configKey) {
            this.configKey = configKey;
        }

        public String getConfigKey() {
            return configKey;
        }
    }

    /** Shown to every user. */
    private static final List<Integer> BASE_ITEMS = Arrays.asList(R.id.nav_feed, R.id.nav_bulletin, R.id.nav_calendar_hub,
            R.id.nav_mail_all, R.id.nav_inbox, R.id.nav_archive, R.id.nav_sendt, R.id.nav_deleted, R.id.nav_illness,
            R.id.nav_relaylogs, R.id.nav_child_report, R.id.nav_contact_info, R.id.nav_logout, R.id.nav_nemplads,
            R.id.nav_nemplads_self_service, R.id.nav_nemplads_rules, R.id.nav_nemplads_contact, R.id.nav_nemplads_guide,
            R.id.nav_sepa, R.id.nav_child_access_management, R.id.nav_user_access_role_management,
            R.id.multiple_actions, R.id.bnet_header_fab_calendar, R.id.bnet_header_fab_composemail,
            R.id.bnet_header_fab_sickness, R.id.feed_meta_icon);

    /**
     * Fills items with the ids of the menu items and buttons switched on: the base ones, and
     * those of each feature some child has. Config.itemIds becomes that list.
     */
    public static void prepareItemList(List<Integer> items) {
        // Appends to whatever items already holds; calling twice with the same list repeats every
        // id.
        items.addAll(BASE_ITEMS);
        // A feature's ids are added once if at least one child has the feature, however many
        // children do.
        addIfAnyChildHas(items, CustomerFeatureType.GALLERY, R.id.nav_gallery);
        addIfAnyChildHas(items, CustomerFeatureType.PLAYDATE, R.id.nav_playdate);
        addIfAnyChildHas(items, CustomerFeatureType.VACATION, R.id.nav_vacation, R.id.nav_vacation_periods,
                R.id.nav_holiday_periods, R.id.bnet_header_fab_vacation);
        addIfAnyChildHas(items, CustomerFeatureType.CHECKIN_MESSAGE, R.id.nav_dailymessages);
        addIfAnyChildHas(items, CustomerFeatureType.CHECKIN_OUT, R.id.nav_pickup, R.id.bnet_header_fab_pickup);
        addIfAnyChildHas(items, CustomerFeatureType.TIME_MANAGEMENT, R.id.nav_basis_invoice);
        addIfAnyChildHas(items, CustomerFeatureType.CHILD_CONTACT, R.id.nav_address_list);
        addIfAnyChildHas(items, CustomerFeatureType.MESSENGER, R.id.nav_contact_book);
        addIfAnyChildHas(items, CustomerFeatureType.INDEXCARD, R.id.nav_indexcard);
        addIfAnyChildHas(items, CustomerFeatureType.PERMISSION, R.id.nav_questionnaire);
        addIfAnyChildHas(items, CustomerFeatureType.PORTFOLIO, R.id.nav_portfolio);
        addIfAnyChildHas(items, CustomerFeatureType.VOUCHER, R.id.nav_voucher);
        // Contract signing is switched on by the same feature as vaccination documentation.
        addIfAnyChildHas(items, CustomerFeatureType.VACCINATION_DOCUMENTATION, R.id.nav_vaccination_documentation, R.id.nav_contract_signing);
        // This id depends on a role setting rather than on any child's features. If the server
        // parameters set it, that must happen before this call.
        if (Config.role_has_nemplads_availability_notification) {
            items.add(R.id.nav_nemplads_notification);
        }
        // Config keeps the caller's list itself, not a copy, so later changes to items show in
        // Config.itemIds.
        Config.itemIds = items;
    }

    private static void addIfAnyChildHas(List<Integer> items, CustomerFeatureType feature, Integer... ids) {
        // With no children, no feature ids are added.
        for (Child child : Profile.getInstance().getChildList()) {
            if (child.hasFeature(feature.getConfigKey())) {
                items.addAll(Arrays.asList(ids));
                // Stops at the first match so the ids are not added once per child.
                return;
            }
        }
    }

    /**
     * Marks the settings headers that depend on the configuration as shown or hidden, in headers
     * and in Config.headerBoolArray (whose other entries, such as the terms header, stay).
     */
    public static void prepareSettingsHeaderList(SparseBooleanArray headers) {
        // Only these two keys are written; other entries in headers pass through unchanged.
        headers.put(R.id.pref_header_email_notifications, Config.hasEmailNotifications);
        headers.put(R.id.pref_header_checkin_notifications, Config.hasNotificationCheckinSection);
        // Copies every entry of headers into Config.headerBoolArray; keys absent from headers keep
        // their old value there.
        for (int i = 0; i < headers.size(); i++) {
            Config.headerBoolArray.put(headers.keyAt(i), headers.valueAt(i));
        }
    }

    /**
     * Check-in by geofence is used when a child with check-in has an institution.
     */
    public static void setGeofenceStatus(List<Child> children) {
        // True if any child qualifies; false with no children. Looping on after a match does not
        // change the result.
        boolean hasGeofence = false;
        for (Child child : children) {
            if (child.hasFeature(CustomerFeatureType.CHECKIN_OUT.getConfigKey()) && child.institution != null) {
                hasGeofence = true;
            }
        }
        Config.hasGeofence = hasGeofence;
    }

    /**
     * Check-in by beacon is used when a child with check-in has an institution with beacons.
     */
    public static void setBeaconStatus(List<Child> children) {
        boolean hasBeacons = false;
        for (Child child : children) {
            // An empty beacon list counts as none, the same as null.
            if (child.hasFeature(CustomerFeatureType.CHECKIN_OUT.getConfigKey()) && child.institution != null
                    && child.institution.Beacons != null && !child.institution.Beacons.isEmpty()) {
                hasBeacons = true;
            }
        }
        Config.hasBeacons = hasBeacons;
    }

    /**
     * Sets each Config setting named by a key of the server's configuration parameters: "true"
     * or "false" for a switch, the text for a string setting.
     */
    public static void handleConfigParametersFromDisctionary(Map<String, String> parameters, Context context) {
        // Only public fields of Config are matched, by exact field name; parameters with no such
        // field are ignored.
        for (Field field : Config.class.getFields()) {
            String value = parameters.get(field.getName());
            try {
                if (value == null) {
                    // A missing parameter leaves the field's current value.
                    continue;
                }
                if (field.getType() == boolean.class) {
                    // Boolean.parseBoolean gives true only for "true" in any letter case; any
                    // other text, e.g. "1" or "yes", sets false.
                    field.setBoolean(null, Boolean.parseBoolean(value));
                } else if (field.getType() == String.class) {
                    // The null target means these are set as static fields of Config.
                    field.set(null, value);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
