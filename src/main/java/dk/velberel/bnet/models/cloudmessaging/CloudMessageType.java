/*
 * Declares seventeen message category constants with no attached behavior, so code elsewhere
 * decides how each one is handled.
 */
package dk.velberel.bnet.models.cloudmessaging;

public enum CloudMessageType {
    PlaydateInvitation,
    PlaydateReply,
    SleepRegistrationSleeping,
    SleepRegistrationAwake,
    Diary,
    News,
    Bulletin,
    Activity,
    Invitation,
    HolidayPeriod,
    NewNemPost,
    PhotosUploaded,
    ContactBook,
    BusCheckin,
    BusCheckout,
    BusRegretCheckIn,
    Permission
}
