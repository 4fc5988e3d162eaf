package dk.velberel.bnet.area.genericform.models.inputvalidation

/**
 * Actions apply per character position; Insert uses InsertChar, while Validate checks the existing
 * character.
 */
enum class CharActionType {
    /**
     * The validation context action has not been initialized
     */
    Unknown,
    /**
     * Validate the char at <CharIndex> in the EditTextView
     */
    Validate,
    /**
     * Insert <InsertChar> before the character at <CharIndex> in the EditTextView
     */
    Insert,
}
