/*
 * Hands out a bound reference to the activity's mChallengeDialog, so code in this module can read
 * or replace that dialog.
 */
package dk.velberel.bnet.activities.login

import dk.velberel.bnet.views.dialogs.CustomInputDialogBuilder
import kotlin.reflect.KMutableProperty0

internal fun challengeDialogReference(activity: NewLoginActivity): KMutableProperty0<CustomInputDialogBuilder?> {
    return activity::mChallengeDialog
}
