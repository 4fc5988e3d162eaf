/*
 * Holds one process-wide flag for translation detail changes, initially false.
 */
package dk.velberel.bnet.utils.State

class StateManager {
    companion object {
        @JvmStatic
        var translationDetailStateChanged : Boolean = false
    }
}
