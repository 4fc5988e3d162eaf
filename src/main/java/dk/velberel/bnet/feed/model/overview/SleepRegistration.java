package dk.velberel.bnet.feed.model.overview;

import dk.velberel.bnet.feed.model.OverviewSubType;

/**
 * A child falling asleep or waking up.
 */
public class SleepRegistration extends OverviewSubType {

    /**
     * Gson matches these names against the JSON value of RegistrationType.
     */
    public enum RegType {
        Sleep,
        Awake
    }

    public RegType RegistrationType;
}
