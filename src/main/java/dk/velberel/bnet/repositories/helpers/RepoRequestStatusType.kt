/*
 * Marks a RequestResponseResource as succeeded, failed or still loading.
 */
package dk.velberel.bnet.repositories.helpers

enum class RepoRequestStatusType {
    SUCCESS,
    ERROR,
    LOADING
}
