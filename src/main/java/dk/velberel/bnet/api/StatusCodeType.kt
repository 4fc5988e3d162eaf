package dk.velberel.bnet.api

/**
 * A list of custom API status codes.
 *
 * @property statusCode The status code value
 */
enum class StatusCodeType constructor(val statusCode: Int) {
    /**
     * Codes are not unique to HTTP meaning; 306, 402, 575 and 576 carry app-specific meanings
     * defined by these names.
     */
    UserBlacklisted(306),
    Unauthorised(401),
    SMSDisabled(402),
    Forbidden(403),
    NotAcceptable(406),
    Conflict(409),
    Expired(410),
    LengthRequired(411),
    UserDisabled(412),
    CustomerPaymentMissing(575),
    UserTypeNotValidForApp(576)
}
