package dk.velberel.bnet.feed.model.overview;

/**
 * What a health note is about.
 */
public enum HealthStatusType {
    /**
     * Gson matches these constant names against the JSON strings, so renaming one breaks
     * StatusType parsing.
     */
    MealTime,
    DiaperChange,
    NapTime,
    Temperature,
    GeneralComment
}
