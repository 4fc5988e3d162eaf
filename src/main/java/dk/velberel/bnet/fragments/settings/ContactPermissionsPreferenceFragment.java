/*
 * Lets the user set, for each child with contact access, an access level on six contact fields.
 * The levels are kept in default shared preferences and sent to the web API. onCreate starts one
 * permissions fetch per child, and each reply writes that child's levels and record id into
 * preferences. When the countdown in childCount reaches zero, initView builds one category per
 * child from the same keys. Picking a level writes it back and sets hasChanged, and onDestroy then
 * reads every child's keys into a ContactInfoPermissions and puts one update per child. Each key
 * is a prefix plus the child id, such as pref_email_42.
 */
package dk.velberel.bnet.fragments.settings;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.SettingsActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.settings.AccessLevel;
import dk.velberel.bnet.models.settings.ContactInfoPermissions;
import dk.velberel.bnet.utils.ConfigUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Contact info permissions per child.
 * <p>
 * It stores settings in preferences but also sends them to the web api.
 */
@TargetApi(11)
public class ContactPermissionsPreferenceFragment extends PreferenceFragment {
    /**
     * Set only by a user choice in a permission list. onDestroy uploads only when it is true, so
     * opening and closing the screen without a choice sends nothing.
     */
    public boolean hasChanged = false;
    /**
     * Counts outstanding permission fetches, failed ones included; initView runs when it reaches
     * zero.
     */
    public int childCount = 0;
    /**
     * Resolved once at construction; the same list drives the fetch, the view and the upload, so
     * they stay in the same order and size. A child whose fetch fails is taken out of it.
     */
    public List<Child> childrenWithAccess = Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.CHILD_CONTACT);
    public EditTextPreference email;
    public EditTextPreference phone;
    public Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener;

    /**
     * Rebuilds the upload body for one child from the keys that the fetch and the lists write. A
     * level never stored comes back as None through getValue, and a missing id comes back as 0.
     */
    private ContactInfoPermissions getContactInfoPermissions(int childId){
        ContactInfoPermissions contactPerms = new ContactInfoPermissions();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        contactPerms.Adresse = getValue(prefs, "pref_address_" + childId);
        contactPerms.Email = getValue(prefs, "pref_email_" + childId);
        contactPerms.Email2 = getValue(prefs, "pref_email2_" + childId);
        contactPerms.Phone = getValue(prefs, "pref_phone_" + childId);
        contactPerms.Phone2 = getValue(prefs, "pref_phone2_" + childId);
        contactPerms.PhoneMobile = getValue(prefs, "pref_phonemobile_" + childId);
        contactPerms.Id = prefs.getInt("pref_id_" + childId, 0);

        return contactPerms;
    }

    /**
     * Builds one ListPreference for a single stored level. The list has no key, so the framework
     * does not persist it and the listener writes the storage key itself. Entry index and
     * AccessLevel ordinal are used as the same number, so both resource arrays must list levels in
     * the enum's order. For example, a stored level with ordinal 2 selects entry 2, and picking
     * entry 2 stores AccessLevel.values()[2].
     */
    private Preference getPreferenceItem(String title, final String storage) {
        final ListPreference pref = new ListPreference(getActivity());
        pref.setEntries(R.array.pref_permissions_levels);
        pref.setEntryValues(R.array.pref_permissions_levels_values);
        pref.setTitle(title);
        pref.setSummary(pref.getEntry());

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        /*
            Init the set value
         */
        String current = sp.getString(storage, null);

        // With nothing stored yet, the first entry is shown. AccessLevel.valueOf throws
        // IllegalArgumentException for a string that names no constant.
        pref.setValueIndex(current != null ? AccessLevel.valueOf(current).ordinal() : 0);
        pref.setSummary(pref.getEntry());

        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                // Scans the entry values for the chosen one. Its position, not its text, picks
                // both the summary and the enum constant that is stored.
                int i = 0;
                while (i < pref.getEntryValues().length) {
                    if (pref.getEntryValues()[i].equals(value)) {
                        pref.setSummary(pref.getEntries()[i]);

                        String val = String.valueOf(AccessLevel.values()[i]);

                        // commit writes synchronously, so postUpdate in onDestroy reads the new
                        // level.
                        sp.edit()
                                .putString(storage, val)
                                .commit();

                        hasChanged = true;
                    }
                    i++;
                }
                // Returning true lets the ListPreference take the new value as well.
                return true;
            }
        });

        return pref;
    }

    /**
     * Null or empty maps to None, so a field that was never fetched or chosen still yields a
     * level. Any other string must be an exact constant name.
     */
    private AccessLevel getValue(SharedPreferences prefs, String key){
        String stringValue = prefs.getString(key, null);

        AccessLevel result;

        if(stringValue == null || stringValue.equals("")){
            result = AccessLevel.None;
        }else{
            result = AccessLevel.valueOf(stringValue);
        }

        return result;
    }

    /*
     * Builds one category of permission items per child
     */
    private void initView(){
        // Called only from the fetch callbacks, after every child's keys have been written or the
        // child has been removed, so each list finds its stored level.
        PreferenceScreen rootScreen = getPreferenceManager().createPreferenceScreen(getActivity());

        for(Child child : childrenWithAccess){
            PreferenceCategory category = new PreferenceCategory(getActivity());
            category.setTitle(child.getDisplayName());
            rootScreen.addPreference(category);

            category.addPreference(getPreferenceItem(
                    getString(R.string.Adresse),
                    "pref_address_" + child.id));

            category.addPreference(getPreferenceItem(
                   getString(R.string.Email),
                            "pref_email_" + child.id));

            category.addPreference(getPreferenceItem(
                    getString(R.string.contact_subitem_email2),
                            "pref_email2_" + child.id));

            category.addPreference(getPreferenceItem(
                    getString(R.string.Phone),
                            "pref_phone_" + child.id));

            category.addPreference(getPreferenceItem(
                    getString(R.string.contact_subitem_phone2),
                            "pref_phone2_" + child.id));

            category.addPreference(getPreferenceItem(
                    getString(R.string.Mobile),
                            "pref_phonemobile_" + child.id));
        }

        setPreferenceScreen(rootScreen);
    }

    /**
     * Sends one update per remaining child, each built from preferences. Responses and errors are
     * ignored, so after a failed upload only the local values hold the change.
     */
    private void postUpdate(){
        VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(getActivity());

        for(Child child : childrenWithAccess){
            ContactInfoPermissions contactInfoPermissions = getContactInfoPermissions(child.id);

            volleyFeedHandles.putContactInfoPermissions(Profile.getInstance().id, child.id, contactInfoPermissions, new NetworkListener<JSONObject>() {
                @Override
                public void acceptResponse(JSONObject object) {

                }

                @Override
                public void onError(String message, int id) {

                }
            });
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before any request is sent, so no callback can see the count reach zero early.
        childCount = childrenWithAccess.size();

        VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(getActivity());
        for(final Child child : childrenWithAccess){
            volleyFeedHandles.getContactInfoPermissions(Profile.getInstance().id, child.id, new NetworkListener<ContactInfoPermissions>() {
                @Override
                public void acceptResponse(ContactInfoPermissions contactPermission) {
                    if (getActivity() == null) {
                        return;
                    }
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

                    SharedPreferences.Editor editor = prefs.edit();
                    // Each level is stored in its String.valueOf form, which getValue and
                    // getPreferenceItem read back with AccessLevel.valueOf.
                    editor.putString("pref_address_" + child.id, String.valueOf(contactPermission.Adresse));
                    editor.putString("pref_email_" + child.id, String.valueOf(contactPermission.Email));
                    editor.putString("pref_email2_" + child.id, String.valueOf(contactPermission.Email2));
                    editor.putString("pref_phone_" + child.id, String.valueOf(contactPermission.Phone));
                    editor.putString("pref_phone2_" + child.id, String.valueOf(contactPermission.Phone2));
                    editor.putString("pref_phonemobile_" + child.id, String.valueOf(contactPermission.PhoneMobile));
                    // The record id is kept so that postUpdate can send it back with the levels.
                    editor.putInt("pref_id_" + child.id, contactPermission.Id);
                    editor.commit();

                    // Successful and failed fetches both count down.
                    childCount--;

                    if(childCount == 0){
                        // Run init when all children has been evaluated
                        initView();
                    }
                }

                @Override
                public void onError(String message, int id) {
                    if (getActivity() == null) {
                        return;
                    }
                    // The child is left out of the screen and the upload, so levels that could not
                    // be read are not sent back over the server's.
                    childrenWithAccess.remove(child);
                    childCount--;

                    if(childCount == 0){
                        initView();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(hasChanged){
            // Runs as the fragment is torn down, so all edits made on the screen go up in one
            // batch.
            postUpdate();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home in the action bar starts SettingsActivity and consumes the event. Other items get
        // the default handling.
        if (id == android.R.id.home) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
