/*
 * Enum of four answer forms that an index card phrase can take.
 */
package dk.velberel.bnet.indexcard.enums;

public enum IndexCardPhraseType {
    FreeText,
    MultipleChoice,
    TrueOrFalse,
    TrueOrCustom,
}
