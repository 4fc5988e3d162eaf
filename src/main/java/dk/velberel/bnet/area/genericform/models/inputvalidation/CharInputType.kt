package dk.velberel.bnet.area.genericform.models.inputvalidation

/**
 * Defines the allowed input types for a character during input
 */
enum class CharInputType {
    /**
     * The character input type has not been initialized
     */
    Unknown,
    /**
     * Restrict entering non-numeric characters
     */
    Numeric,
    /**
     * Restrict entering numeric characters
     */
    NonNumeric,
}
