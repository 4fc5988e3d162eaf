/*
 * Keeps a mutable username and password, both empty by default, and links no data model while
 * always counting as fulfilled.
 */
package dk.velberel.bnet.area.genericform.models.customviewcontainers

class CredentialsModel (
    var username: String = "",
    var password: String = ""
) : BaseViewContainerModel<Any>(){
    override fun getAssociatedDataModel(): Any? {
        return null
    }

    override fun isRequiredfulfilled(): Boolean {
        return true
    }
}
