/*
 * Shows a signature pad with a title, a description, and Accept and Clear buttons, and hands the
 * pad's bitmap to an OnSignatureDone listener when Accept is pressed. getRealView inflates the
 * layout, initViews looks up the views, and setupViews fills in their texts and click listeners.
 * The view fields these methods share stay null until that sequence runs.
 */
package dk.velberel.bnet.area.genericform.fragments.digitalsignature

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.github.gcacace.signaturepad.views.SignaturePad

import dk.velberel.bnet.R
import dk.velberel.bnet.fragments.BaseFragment

/**
 * Hosts a signature pad and hands the drawn signature to the callback given in the constructor.
 * When the system recreates the fragment it has no callback, and accepting does nothing.
 */
class DigitalSignatureFragment(var onSignatureDone: OnSignatureDone? = null) : BaseFragment() {

    /**
     * Assigned only by initViews, so all of these fields are null before getRealView has run.
     */
    private var mSignaturePad : SignaturePad? = null
    private var mTxtDescription:EditText? = null
    private var mTxtTitle:EditText? = null
    private var mBtnAccept:Button? = null
    private var mBtClear:Button? = null
    private var mMainView:View? = null

    override fun normalResume() {
    }

    interface OnSignatureDone{
        fun onSignatureAccepted(signature:Bitmap?)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The order is required: initViews reads mMainView, and setupViews reads the fields that
     * initViews sets, so running them earlier would leave the buttons without listeners.
     */
    override fun getRealView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mMainView = inflater.inflate(R.layout.fragment_digital_signature, container, false)
        initViews()
        setupViews()
        return mMainView
    }

    private fun initViews() {
        mSignaturePad = mMainView?.findViewById<SignaturePad>(R.id.signature_pad)
        mTxtDescription = mMainView?.findViewById<EditText>(R.id.digital_signature_description)
        mTxtTitle = mMainView?.findViewById<EditText>(R.id.digital_signature_title)
        mBtnAccept = mMainView?.findViewById<Button>(R.id.buttonAccept)
        mBtClear = mMainView?.findViewById<Button>(R.id.digital_signature_button_clear)
    }

    private fun setupViews() {
        // These texts are set every time the view is created, so they replace whatever the layout
        // declares.
        mTxtTitle?.setText(getString(R.string.digital_signature_view_title))
        mTxtDescription?.setText(getString(R.string.digital_signature_view_description))
        mBtnAccept?.text = getString(R.string.digital_signature_view_button_done)
        mBtClear?.text = getString(R.string.digital_signature_view_button_clear)

        mBtClear?.setOnClickListener {
            buttonActionClear()
        }

        mBtnAccept?.setOnClickListener{
            buttonActionAccept()
        }
    }

    private fun buttonActionAccept() {
        // If the pad view was not found, the listener receives null, which the interface's
        // nullable parameter allows.
        onSignatureDone?.onSignatureAccepted(mSignaturePad?.signatureBitmap)
    }

    private fun buttonActionClear() {
        mSignaturePad?.clearView()
    }

    companion object {
        /**
         * Unlike the constructor, this requires a non-null listener, and Java callers can invoke
         * it on the class.
         */
        @JvmStatic
        fun newInstance(onSignatureDone: OnSignatureDone) =
            DigitalSignatureFragment(onSignatureDone)
    }
}
