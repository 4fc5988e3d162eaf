package dk.velberel.bnet.activities.login

import android.content.DialogInterface

/**
 * A click listener that dismisses the dialog shown after login.
 */
object PostLoginDismissListener : DialogInterface.OnClickListener {
    /**
     * Ignores which button was pressed, so a single instance can serve every button of the dialog.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
