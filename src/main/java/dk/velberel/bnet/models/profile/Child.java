/*
 * Holds one child as Gson maps it from JSON, along with the child's institution and beacons, a map
 * of feature settings and a current status. The first getStatus call builds the status from the
 * raw state string. setStatus replaces the status and then calls each registered listener in the
 * order it was added. The name helpers return an empty string rather than null when no name is
 * set.
 */
package dk.velberel.bnet.models.profile;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.models.Status;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Child implements Serializable {
	@SerializedName("Id") public int id;
	/**
	 * Has no SerializedName, so Gson reads it from a JSON key spelled exactly "InstitutionId";
	 * Type below works the same way.
	 */
	public int InstitutionId;
	@SerializedName("Name") public String name;
	@SerializedName("DisplayName") public String displayName;
	@SerializedName("ProfileImageUrl") public String profileImageUrl;
	@SerializedName("Age") public int age;
	@SerializedName("Gender") public String gender;
	@SerializedName("State") public String state;
	@SerializedName("IsArchived") public boolean isArchived;
	/**
	 * hasFeature reads these string values; a value counts as on only if it parses as the boolean
	 * true.
	 */
	@SerializedName("AppConfigurationSettings") public Map<String, String> appConfigurationSettings;
	public ChildType Type;
	@SerializedName("Institution") public Institution institution;
	/**
	 * Stays null until the first addChildStatusChangeListener call; setStatus skips notification
	 * while it is null.
	 */
	public List<ChildStatusChangeListener> listeners;
	
	
	/**
	 * Types of children possible.
	 */
	public enum ChildType {
		Child,
		Youth
	}

	// Current child status
	public Status status;

	/**
	 * Duplicates are not checked, so adding the same listener twice makes it hear each change
	 * twice.
	 */
	public void addChildStatusChangeListener(ChildStatusChangeListener bc) {
		if (listeners == null) {
			listeners = new ArrayList<>();
		}
		listeners.add(bc);
	}

	/**
	 * Linear search that returns the first beacon whose Uuid equals the argument. It returns null
	 * when there is no institution, no beacon list or no match.
	 */
	public BeaconModel getBeaconFromUuid(UUID uuid) {
		if (institution != null && institution.Beacons != null) {
			for (int i = 0; i < institution.Beacons.size(); i++) {
				BeaconModel beacon = institution.Beacons.get(i);
				if (beacon.Uuid.equals(uuid)) {
					return beacon;
				}
			}
		}

		return null;
	}
	/**
	 * Falls back from displayName to name to "", treating empty like null; displayName "" with
	 * name "Anna Berg" gives "Anna Berg".
	 */
	public String getDisplayName() {
		if (displayName == null || displayName.isEmpty()) {
			if (name == null || name.isEmpty()) {
				return "";
			} else {
				return name;
			}
		} else {
			return displayName;
		}
	}

	public String getFirstName() {
		if (this.name == null || this.name.length() == 0) {
			return "";
		}
		// Splits on single spaces, so "Anna Marie Berg" gives "Anna".
		String[] parts = name.split(" ");
		return parts[0];
	}

	public String getInitials() {
		if (name == null) {
			return "";
		}

		// Writes the trimmed value back into name, so calling this changes the stored name.
		name = name.trim();
		if (name.equals("")) {
			return "";
		}

		// Takes the first letters of the first and last parts after upper-casing, so "anna marie
		// berg" gives "AB" and "anna" gives "A".
		String[] parts = name.toUpperCase().split(" ");
		if (parts.length > 0) {
			if (parts.length == 1) {
				return parts[0].substring(0, 1);
			} else {
				String firstName = parts[0];
				String lastName = parts[parts.length - 1];

				return firstName.substring(0, 1) + lastName.substring(0, 1);
			}
		}

		return "";
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	/**
	 * Get the current status of the child, creating one from the state if none is set.
	 *
	 * @return The status of the child.
	 */
	public Status getStatus() {
		// The status is created only once, so later changes to state do not reach an existing
		// status.
		if (status == null) {
			status = new Status();
			status.status = state;
		}

		return status;
	}

	/**
	 * A missing map, a missing key or an empty value all give false. Otherwise
	 * Boolean.parseBoolean decides, so "TRUE" gives true and "1" gives false.
	 */
	public boolean hasFeature(String key) {
		Boolean yes = false;
		if(appConfigurationSettings != null) {
			String val = appConfigurationSettings.get(key);
			if(!TextUtils.isEmpty(val)) {
				yes = Boolean.parseBoolean(val);
			}
		}
		return yes;
	}


	/**
	 * Updates the status of the child
	 *
	 * @param status The new status
	 */
	public void setStatus(Status status) {
		// The status is stored before listeners run, so any listener that reads getStatus sees the
		// new value.
		this.status = status;
		("listeners: " + (listeners == null)).toString();
		if (listeners != null) {
			// Inform listeners
			for (ChildStatusChangeListener bc : listeners) {
				// Listeners run synchronously on the caller's thread, one after another.
				bc.onStatusChanged(this, status);
			}
		}
	}

	/**
	 * Listener interface for receiving updates concerning child statuses.
	 */
	public interface ChildStatusChangeListener {
		public void onStatusChanged(final Child child, final Status newStatus);
	}

}
