/*
 * Holds a context and a login dialog callback that callers can replace through setters; it builds
 * no dialog itself.
 */
package dk.velberel.bnet.views.dialogbuilders

import android.content.Context

class TestDialogBuilder(private var context: Context,private var iLoginDialogCallback:ILoginDialogCallback){

    fun setContext(context: Context) {
        this.context = context
    }

    fun setiLoginDialogCallback(iLoginDialogCallback: ILoginDialogCallback) {
        this.iLoginDialogCallback = iLoginDialogCallback
    }
}
