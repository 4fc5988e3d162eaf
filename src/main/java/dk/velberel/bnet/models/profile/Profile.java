/*
 * Holds a profile as Gson maps it from JSON: children, conditions-of-use data, feature settings
 * and badge counts. One shared instance sits in the static self field; getInstance creates an
 * empty one on demand and setSelf replaces it. The child lookups go through getChildList, which
 * stores an empty list in place of a null one, so loops over children never meet null. The feature
 * checks ask each child's hasFeature using the key from CustomerFeatureType.getConfigKey.
 */
package dk.velberel.bnet.models.profile;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.models.nemplads.NemPladsChild;
import dk.velberel.bnet.utils.ConfigUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Profile implements Serializable {

	/**
	 * Public and static, so code can assign it directly as well as through setSelf.
	 */
	public static Profile self;

	/**
	 * After setSelf(null), the next call builds a fresh empty Profile.
	 */
	public static Profile getInstance() {
		if (self == null) {
			self = new Profile();
		}

		return self;
	}
	
	public static void setSelf(Profile self) {
		Profile.self = self;
	}

	@SerializedName("Id") public int id;
	@SerializedName("Name") public String name;
	@SerializedName("DisplayName") public String displayName;
	@SerializedName("ProfileImageUrl") public String profileImageUrl;

	@SerializedName("Children") public List<Child> childList;
	@SerializedName("ConditionsOfUseText") public String termsOfServiceText;
	@SerializedName("ConditionsOfUseId") public String termsOfServiceId;
	@SerializedName("ConditionsOfUseAcceptedStatus") public boolean conditionsOfUseAcceptedStatus;
	@SerializedName("ChildrenNemPlads") public List<NemPladsChild> nemPladsChildList;
	@SerializedName("AppConfigurationSettings") public Map<String, String> appConfigurationSettings;
	@SerializedName("BadgeCounts") public ParentBadgeCountModel badgeCounts;
	public boolean hasShownLocationSetupDialog = false;
	/**
	 * Has no SerializedName, so Gson reads it from the JSON key "Username".
	 */
	public String Username;

	/**
	 * Uses getChildList, so a missing list gives false. It keeps looping after
	 * a match.
	 */
	public boolean doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType key) {
		Boolean yes = false;

		for (Child c : getChildList()) {
			if(c.hasFeature(key.getConfigKey())) {
				yes = true;
			}
		}
		return yes;
	}

	public boolean doesChildHasAccess(int childId, ConfigUtils.CustomerFeatureType key) {
		// Reads the shared instance self, not this, so the answer always comes from the shared
		// profile's children. childId must belong to one of them, because the lookup result is
		// used without a null check.
		return self.getChildById(childId).hasFeature(key.getConfigKey());
	}

	/**
	 * Uses getChildList, so a missing list gives an empty list.
	 */
	public List<Child> getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType key) {
		List<Child> list = new ArrayList<>();
		for (Child c : getChildList()) {
			if(c.hasFeature(key.getConfigKey())) {
				list.add(c);
			}
		}
		return list;
	}

	public ParentBadgeCountModel getBadgeCounts() {
		return badgeCounts;
	}

	/**
	 * Synchronized on this Profile. It returns the first child with a matching id, or null if none
	 * matches.
	 */
	public synchronized Child getChildById (int id) {
		for (Child child : getChildList()) {
			if (child.id == id) {
				return child;
			}
		}

		return null;
	}

	public List<Child> getChildList() {
		if (childList == null) {
			childList = new ArrayList<>();
		}

		return childList;
	}

	/**
	 * A null list becomes an empty stored list whatever the flag. With the flag set, the method
	 * returns a new list without archived children, so children A (archived) and B give [B].
	 * Changing that new list leaves childList untouched.
	 */
	public List<Child> getChildList(boolean onlyIncludeActiveChildren) {
		if (childList == null) {
			childList = new ArrayList<>();
		}
		else if (onlyIncludeActiveChildren) {
			List<Child> filteredList = new ArrayList<>();
			for (Child child : childList) {
				if (!child.isArchived) {
					filteredList.add(child);
				}
			}

			return filteredList;
		}

		return childList;
	}

	/**
	 * The result follows childList order, not ids order, and the contains check stops repeats.
	 * With ids {5,3,5} and children [3,5], the result is [3,5].
	 */
	public List<Child> getChildListById(int[] ids) {
		List<Child> children = new ArrayList<>();
		for (Child child : getChildList()) {
			for (int id : ids) {
				if (id == child.id && !children.contains(child)) {
					children.add(child);
				}
			}
		}
		return children;
	}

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

	/**
	 * Unlike Child.getInitials this does not store the trimmed name. A blank name gives an empty
	 * string.
	 */
	public String getInitials() {
		if (name == null || name.trim().isEmpty()) {
			return "";
		}

		// "mette lund hansen" gives "MH", and a single word gives one letter.
		String[] parts = name.trim().toUpperCase().split(" ");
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

	public void setBadgeCounts(ParentBadgeCountModel badgeCounts) {
		this.badgeCounts = badgeCounts;
	}

	@Override
	public String toString() {
		return "Profile{" +
				"id=" + id +
				", name='" + name + '\'' +
				", displayName='" + displayName + '\'' +
				", profileImageUrl='" + profileImageUrl + '\'' +
				", childList=" + childList +
				", termsOfServiceText='" + termsOfServiceText + '\'' +
				", termsOfServiceId='" + termsOfServiceId + '\'' +
				", conditionsOfUseAcceptedStatus=" + conditionsOfUseAcceptedStatus +
				", Username='" + Username + '\'' +
				", nemPladsChildList=" + nemPladsChildList +
				", appConfigurationSettings=" + appConfigurationSettings +
				", badgeCounts=" + badgeCounts +
				'}';
	}
}
