/*
 * Holds a translated title and content as a value-compared data class.
 */
package dk.velberel.bnet.models.translation

data class Translated (
        val title: String,
        val content: String
)
