/*
 * Carries an optional activation type and a wasEmail flag defaulting to false.
 */
package dk.velberel.bnet.models.login

class ChallengeRequestResponseDtm (
        val data: ActivationType?,
        val wasEmail: Boolean = false
)
