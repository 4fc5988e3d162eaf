/*
 * Declaration order fixes the integer codes that Action.getActionType indexes, starting at 0.
 */
package dk.velberel.bnet.models.nemplads;

public enum ActionTypes {
    Empty,
    ConfirmRegistration,
    ConfirmCancellation,
    ConfirmResignation
}
