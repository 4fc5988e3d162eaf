package dk.velberel.bnet.models

import dk.velberel.bnet.models.profile.Child

import java.io.Serializable

/**
 * Generic wrapper around a user-like object; institutionObjectId stays 0 unless built from a
 * Child. Serializable so that a fragment can keep it in its arguments; description is not, so
 * only a model without one can be kept.
 */
class UserObjectModel<T> : Serializable {
    var userObjectId: Int = 0
    var name: String? = null
    var profileImageUrl: String? = null
    var presentedObject: T? = null
    var description: UserDescriptionModel? = null
    var institutionObjectId: Int = 0

    constructor(userObjectId: Int, name: String) {
        this.userObjectId = userObjectId
        this.name = name
    }

    constructor(userObjectId: Int, name: String, profileImageUrl: String?) {
        this.userObjectId = userObjectId
        this.name = name
        this.profileImageUrl = profileImageUrl
    }

    /**
     * Copies id, display name, image and institution id; child.institution must not be null.
     */
    constructor(child: Child) {
        this.userObjectId = child.id
        this.name = child.displayName
        this.profileImageUrl = child.profileImageUrl
        this.institutionObjectId = child.institution.InstitutionId
    }
}
