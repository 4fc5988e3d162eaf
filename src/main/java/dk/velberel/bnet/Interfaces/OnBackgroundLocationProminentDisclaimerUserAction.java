package dk.velberel.bnet.Interfaces;

/**
 * Told when the user accepts the disclaimer shown before background location is asked for.
 */
public interface OnBackgroundLocationProminentDisclaimerUserAction {
    void disclaimerAccepted();

    /**
     * The counterpart of disclaimerAccepted, for when the user declines.
     */
    void disclaimerRejected();
}
