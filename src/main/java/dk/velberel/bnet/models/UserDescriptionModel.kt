/*
 * Holds a description text and the color resource used when showing it.
 */
package dk.velberel.bnet.models

class UserDescriptionModel {
    val descriptionText: String
    val colorResource: Int

    constructor(descriptionText: String, colorResource: Int) {
        this.descriptionText = descriptionText
        this.colorResource = colorResource
    }
}
