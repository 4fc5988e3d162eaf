package dk.velberel.bnet.biometrics

/**
 * sets biometrics state
 *
 * @enum [FirstTime] app first time open has never had a user logged in
 * @enum [On] more than once login has occurred and user selected to USE biometrics
 * @enum [Off] more than once login has occurred and user selected to NOT USE biometrics. route to login screen
 * @enum [ActivateOnLogin] use or not use dialog has been dismissed or it is but not login, return state back, to be used on login screen
 * @enum [NoBiometrics] app device has no or is no longer using biometrics but user has a saved password for convenience or no biometrics was setup
 */
enum class BiometricsState {
    /**
     * Default returned when no state has been saved yet.
     */
    FirstTime,
    /**
     * Only this state makes the controller build and show the prompt.
     */
    On,
    Off,
    /**
     * Names are saved with .name and read back with valueOf, so renaming a constant breaks states
     * already saved.
     */
    ActivateOnLogin,
    NoBiometrics
}
