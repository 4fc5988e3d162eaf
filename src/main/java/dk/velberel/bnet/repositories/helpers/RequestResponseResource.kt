/*
 * Bundles a request's state with its optional payload, message and status code, and the companion
 * factories set which of those fields each state fills in.
 */
package dk.velberel.bnet.repositories.helpers

data class RequestResponseResource<T>(val status: RepoRequestStatusType, val data: T?, val message: String?, val statusCode: Int) {
    companion object {
        /**
         * Callers that omit statusCode get 200, and the message is always null on success.
         */
        fun <T> success(data: T?, statusCode: Int = 200): RequestResponseResource<T> {
            return RequestResponseResource(RepoRequestStatusType.SUCCESS, data, null, statusCode)
        }

        fun <T> error(msg: String?, data: T?, statusCode: Int): RequestResponseResource<T> {
            return RequestResponseResource(RepoRequestStatusType.ERROR, data, msg, statusCode)
        }

        fun <T> loading(data: T?): RequestResponseResource<T> {
            // LOADING always uses status code 0 and has no message, so 0 means that no response
            // has arrived yet.
            return RequestResponseResource(RepoRequestStatusType.LOADING, data, null, 0)
        }
    }

    /**
     * trimIndent removes the raw string's leading and trailing blank lines and its indentation,
     * which leaves a single line.
     */
    override fun toString(): String {
        return """
            RequestResponseResource(status=$status, data=$data, message=$message, statusCode=$statusCode)
        """.trimIndent()
    }
}
