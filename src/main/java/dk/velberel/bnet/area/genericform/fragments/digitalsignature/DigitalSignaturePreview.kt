/*
 * Shows a contract PDF, downloaded from a URL built from the model's file id and media type, and
 * lets the user agree, disagree or open the file in another app. Agreeing leads either to a
 * signature pad fragment, whose bitmap is saved as a JPEG, or to a photo picker or camera launched
 * with startActivityForResult. Both paths end in signingComplete, which asks for confirmation and
 * then passes the signature paths and the associated model to the model's callback. The model is
 * read from the arguments in onCreate, before getRealView triggers loadPDF, which reads it.
 * pdfFile is set when the download finishes and is used by the share button. imageIntentHandler is
 * set before the picker opens and is read in onActivityResult for the camera case.
 */
package dk.velberel.bnet.area.genericform.fragments.digitalsignature

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.google.gson.Gson

import dk.velberel.bnet.R
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.image.NemBornMediaType
import dk.velberel.bnet.area.genericform.models.GenericFormField
import dk.velberel.bnet.area.genericform.models.GenericFormFile
import dk.velberel.bnet.area.genericform.models.GenericformInputContractMetadata
import dk.velberel.bnet.feed.model.BaseAttachment
import dk.velberel.bnet.feed.model.FeedAttachment
import dk.velberel.bnet.fragments.BaseFragment
import dk.velberel.bnet.imagemanipulation.PathUtils
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.utils.Alert.AlertManager
import dk.velberel.bnet.utils.DownloadTaskException
import dk.velberel.bnet.utils.FileAttachmentDownloadManager
import dk.velberel.bnet.utils.GeneralUtils
import dk.velberel.bnet.utils.ImageIntentHandler
import dk.velberel.bnet.utils.PermissionsUtils
import dk.velberel.bnet.utils.ViewUtils

import java.io.File
import java.io.FileOutputStream
import java.io.Serializable
import java.util.UUID

/**
 * Preview step of the contract-signing flow: shows the downloaded PDF and lets the user agree
 * (sign digitally or by photo), disagree, or open the file elsewhere. The Model is passed through
 * the constructor, which keeps it in the fragment arguments, so a fragment recreated by the system
 * through the no-argument constructor gets it back in onCreate.
 */
class DigitalSignaturePreview() : BaseFragment() {

    /**
     * Assigned only in onCreate; reading it before then throws
     * UninitializedPropertyAccessException, so every use sits in view setup or later callbacks.
     */
    private lateinit var model : Model

    /**
     * The "model" key here must match the key onCreate reads back, or the cast there fails.
     */
    constructor(model : Model) : this() {
        arguments = Bundle().apply { putSerializable("model", model) }
    }

    /**
     * All view references stay null until getRealView inflates the layout and initViews fills
     * them, hence the safe calls in setupViews.
     */
    private var mMainView : View? = null
    private var mTxtTitle : TextView? = null
    private var mTxtDescription : TextView? = null
    private var mBtnAgree : Button? = null
    private var mBtnDisagree : Button? = null
    private var mBtnShare : Button? = null
    /**
     * Kept as a field because the camera result arrives in a separate onActivityResult call, which
     * needs this handler's cameraPhotoUri when the result intent carries no data.
     */
    private var imageIntentHandler : ImageIntentHandler? = null
    private var mPDFViewer : PDFView? = null
    /**
     * Stays null until the download callback reports a path, so the share button does nothing
     * while the PDF is still loading.
     */
    private var pdfFile : File? = null

    /**
     * Invoked only from the positive button of the confirmation dialog in signingComplete, with
     * the signature file paths and the model's associatedModel.
     */
    interface OnContractSigningComplete {
        fun onSignatureAccepted (signType: SignType, signatures : List<String>, associatedModel : Any)
    }

    /**
     * The constant names are used as they stand. Besides telling the receiver how the contract was
     * signed, digitally also makes signingComplete pop the signature pad fragment first.
     */
    enum class SignType {
        digitally,
        photo_of_contract
    }

    override fun normalResume() {

    }
    /**
     * The order matters: setupViews uses the views that initViews looks up, and loadPDF needs the
     * inflated layout to render into.
     */
    override fun getRealView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        mMainView = inflater.inflate(R.layout.fragment_digital_signature_preview, container, false)

        initViews()
        setupViews()
        loadPDF()

        return mMainView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was built without arguments, i.e. not through the model
        // constructor or newInstance.
        model = arguments!!.getSerializable("model") as Model
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Offers three choices in a list dialog. The tapped row is mapped back by comparing its text
     * with the array entries, so tapping index 1 yields choices[1] and starts the photo flow. If
     * two strings were equal, the earlier branch would win.
     */
    private fun buttonActionAgree () {
        //Show alert
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.resources.getString(R.string.generic_form_sign_contract_flow_agree_sheet_title))
        val choices = arrayOf(
            context.resources.getString(R.string.generic_form_sign_contract_flow_agree_sheet_choice_digitally),
            context.resources.getString(R.string.generic_form_sign_contract_flow_agree_sheet_choice_upload),
            context.resources.getString(R.string.generic_form_sign_contract_flow_agree_sheet_choice_cancel)
        )
        builder.setItems(
            choices
        ) { di, i ->
            val title = choices[i]
            if(title == choices[0]) {
                // Digitally
                handleSignDigitally()
            } else if(title == choices[1]) {
                // Photo
                handleSignByPhoto()
            } else if(title == choices[2]) {
                // Cancel
                di.dismiss()
            }
        }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * The dialog has only a neutral button, which leaves the preview by going back. Dismissing the
     * dialog any other way keeps the user on the preview.
     */
    private fun buttonActionDisagree () {
        // Show alert
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.resources.getString(R.string.generic_form_sign_contract_flow_disagree_alert_title))
        builder.setMessage(context.resources.getString(R.string.generic_form_sign_contract_flow_disagree_alert_message))
        builder.setNeutralButton(context.resources.getString(R.string.generic_form_sign_contract_flow_disagree_alert_choice_disagree)) { _, _ ->
            context.onBackPressed()
        }
        builder.show()
    }

    /**
     * Opens the PDF through a content URI from FileProvider. The authority string must match a
     * provider declared for the app, or getUriForFile throws IllegalArgumentException, which is
     * not caught here. The read-grant flag lets the chosen app open the URI, and NO_HISTORY keeps
     * that viewer off the back stack.
     */
    private fun buttonActionShare (file : File) {
        // Handle PDF share
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(FileProvider.getUriForFile(context.applicationContext, "dk.velberel.bnet.holbaek.provider", file), GeneralUtils.getMimeType(file.path, file.name))
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NO_HISTORY
        try {
            val startIntent = Intent.createChooser(intent, "Open File")
            context.startActivity(startIntent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            // Only a missing handler app is caught; it is reported with the generic error toast.
            Toast.makeText(context, context.resources.getString(R.string.general_error), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Proceeds only when the associated model is a GenericFormField with non-null metadata;
     * otherwise the tap does nothing. Malformed metadata JSON makes Gson throw
     * JsonSyntaxException, which is not caught here.
     */
    private fun handleSignByPhoto() {
        val model1 = model.associatedModel
        if(model1 is GenericFormField) {
            val metaData = model1.metadata
            if(metaData != null) {
                val contractMeta:GenericformInputContractMetadata = Gson().fromJson(metaData, GenericformInputContractMetadata::class.java)

                // When the storage permission is missing, the picker opens only if
                // requestPermission returns true. Request code 2 is one of the codes
                // onActivityResult accepts, and allowMultiple lets the picker return several
                // photos.
                val readPermissionGranted = ViewUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                if (!readPermissionGranted) {
                    val ok = PermissionsUtils.requestPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getString(R.string.permission_enable_storage_message))
                    if (ok) {
                        startImageIntent("", 2, true)
                    }
                } else {
                    startImageIntent("", 2, true)
                }
            }
        }
    }

    /**
     * Pushes the signature pad fragment. Its callback saves the signature in the app's external
     * "signature" directory under a random name, e.g. ".../signature/<uuid>.jpg", at JPEG quality
     * 100.
     */
    private fun handleSignDigitally() {
        val digitalSignatureFragment = DigitalSignatureFragment.newInstance (object : DigitalSignatureFragment.OnSignatureDone {
            override fun onSignatureAccepted(signature: Bitmap?) {
                if(signature != null) {
                    // Save file and attach to generic form
                    val path = "${UUID.randomUUID()}.jpg"
                    val directory = context.getExternalFilesDir("signature").toString() + "/" + path
                    val f = File(directory)
                    try{
                        writeBitmap(f, signature, Bitmap.CompressFormat.JPEG, 100)
                        // Uri.parse of a plain path keeps the string as given, so the list holds
                        // the saved file's path.
                        val data : List<String> = listOf (Uri.parse(f.path).toString())
                        signingComplete(SignType.digitally, data, model.associatedModel)
                    } catch (e : Exception){
                        Toast.makeText(context, context.resources.getString(R.string.general_error), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(context, context.resources.getString(R.string.general_error), Toast.LENGTH_SHORT).show()
                }
            }
        })
        activityCallback.switchFragment(digitalSignatureFragment)
    }

    /**
     * mPDFViewer is looked up here, but loadPDF finds the PDF view again through the fragment's
     * root view.
     */
    private fun initViews () {
        mTxtTitle = mMainView?.findViewById(R.id.txtTitle)
        mTxtDescription = mMainView?.findViewById(R.id.txtDescription)
        mBtnAgree = mMainView?.findViewById(R.id.buttonAgree)
        mBtnDisagree = mMainView?.findViewById(R.id.buttonDisagree)
        mBtnShare = mMainView?.findViewById(R.id.buttonShare)
        mPDFViewer = mMainView?.findViewById(R.id.pdfView)
    }

    /**
     * The download name is fileName and extension joined with no separator. Outcomes: a null path
     * shows error code "101", a path to a missing file or a download error shows the generic
     * toast, and an existing file is rendered fitted to width.
     */
    private fun loadPDF () {
        val urlMap = HashMap<String, String>()
        urlMap[UrlHandler.FormatTypes.ObjectId.name] = model.fileObj.id
        urlMap[UrlHandler.FormatTypes.NemBornMediaType.name] = model.mediaType.name
        val finalUrl = UrlHandler.Links.GET_FILE_URL.getFormattedUrl(urlMap)

        val fileAttachment : BaseAttachment = FeedAttachment()
        fileAttachment.FileName = model.fileObj.fileName + model.fileObj.extension

        val fileAttachmentDownloadManager = FileAttachmentDownloadManager(context)
        fileAttachmentDownloadManager.downloadFile(finalUrl, fileAttachment, object : FileAttachmentDownloadManager.OnAttachmentDownloaded {
            override fun onAttachmentDownloaded(path: String?) {
                if(path != null) {
                    pdfFile = File(path)
                    val exists = pdfFile?.exists()
                    if(exists == true) {
                        view!!.findViewById<PDFView>(R.id.pdfView).fromFile(pdfFile)
                            .onPageError { _, _ ->
                                Toast.makeText(context, context.resources.getString(R.string.general_error), Toast.LENGTH_SHORT).show()
                            }
                            .pageFitPolicy(FitPolicy.WIDTH)
                            .load()
                    } else {
                        Toast.makeText(context, context.resources.getString(R.string.general_error), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    AlertManager.showErrorCode(context, "101")
                }
            }

            override fun onAttachmentDownloadedError(ex: DownloadTaskException?) {
                Toast.makeText(context, context.resources.getString(R.string.general_error), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Texts come from resources. Share acts only once pdfFile is set; until then the click is
     * ignored.
     */
    private fun setupViews () {
        mTxtTitle?.text = getString(R.string.generic_form_sign_contract_flow_label_review_title)
        mTxtDescription?.text = getString(R.string.generic_form_sign_contract_flow_label_review_description)
        mBtnAgree?.text = getString(R.string.generic_form_sign_contract_flow_button_title_approve)
        mBtnDisagree?.text = getString(R.string.generic_form_sign_contract_flow_button_title_disapprove)
        mBtnShare?.text = getString(R.string.generic_form_sign_contract_flow_button_title_share)

        mBtnAgree?.setOnClickListener {
            buttonActionAgree()
        }

        mBtnDisagree?.setOnClickListener {
            buttonActionDisagree()
        }

        mBtnShare?.setOnClickListener {
            pdfFile?.let { file -> buttonActionShare(file) }
        }
    }

    /**
     * A new handler replaces any earlier one on each launch, so onActivityResult reads the handler
     * of the latest request. The request code becomes the requestCode that onActivityResult
     * checks.
     */
    private fun startImageIntent(title: String, intentRequestChooseMedia: Int, allowMultiple : Boolean) {
        // Launch activity to pic photo intent
        imageIntentHandler = ImageIntentHandler(context, Profile.getInstance().id)
        imageIntentHandler?.let {
            val intent = it.openPhotoRequest(title, allowMultiple)
            startActivityForResult(intent, intentRequestChooseMedia)
        }
    }

    /**
     * use closes the stream even if compress throws. The exception then reaches the caller's catch
     * in handleSignDigitally.
     */
    private fun writeBitmap(file: File, bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int) {
        FileOutputStream(file).use {
            bitmap.compress(format, quality, it)
            it.flush()
        }
    }

    /**
     * Results with code 1 or 2 and RESULT_OK are handled; any other result is ignored without a
     * message.
     */
    override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent? ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 || requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                var images : List<String>
                // Image has been picked
                if (data != null && (data.data != null || data.clipData != null)) {
                    // Selected multiple photos
                    if (data.clipData != null) {
                        images = ArrayList()
                        for (i in 0 until data.clipData!!.itemCount) {
                            val itemUri = data.clipData!!.getItemAt(i).uri
                            images.add(PathUtils.getPath(activity, itemUri))
                        }
                        images = ArrayList(images)
                        signingComplete(SignType.photo_of_contract, images, model.associatedModel)
                    } else {
                        if (data.data != null) {
                            images = ArrayList()
                            val uri = data.data
                            if (uri != null) {
                                images.add(PathUtils.getPath(activity, uri))
                                images = ArrayList(images)
                                signingComplete(SignType.photo_of_contract, images, model.associatedModel)
                            } else {
                                Toast.makeText(context, context.resources.getString(R.string.general_error), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                } else {
                    // No data in the intent means the camera was used. The photo is then found at
                    // the URI the handler prepared before launching.
                    val photoUri = imageIntentHandler!!.cameraPhotoUri
                    if (photoUri != null) {
                        images = ArrayList()
                        images.add(photoUri.path)
                        images = ArrayList(images)
                        signingComplete(SignType.photo_of_contract, (images as ArrayList), model.associatedModel)
                    } else {
                        Toast.makeText(context, context.resources.getString(R.string.general_error), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Shows a confirmation dialog. Every caller here passes model.associatedModel, which is also
     * what the callback receives.
     */
    fun signingComplete (signType: SignType, signatures : List<String>, associatedModel : Any){
        val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                // Only the digital path pushed a fragment, so only that path removes one. Progress
                // is shown before the callback so it is visible while the form processes the
                // signatures.
                DialogInterface.BUTTON_POSITIVE -> {
                    // Close the signature pad, if signed on one, and show progress; the form then
                    // closes this preview
                    if (signType == SignType.digitally) activityCallback.removeLastFragment()
                    activityCallback.setProgressVisibility(true)
                    model.onContractSigningComplete.onSignatureAccepted(signType, signatures, this.model.associatedModel)
                }
                // Cancelling only closes the dialog. The signature files stay on disk, and the
                // user stays where they were, on the pad or on the preview.
                DialogInterface.BUTTON_NEGATIVE -> // Cancel clicked, closes the dialog
                    dialog.dismiss()
            }
        }
        android.app.AlertDialog.Builder(context)
            .setMessage(getString(R.string.digital_signature_view_alert_complete_message))
            .setPositiveButton(getString(R.string.digital_signature_view_alert_complete_action_send_for_approval), dialogClickListener)
            .setNegativeButton(getString(R.string.digital_signature_view_alert_complete_action_cancel), dialogClickListener)
            .show()
    }

    /**
     * The callback is transient: it is a live object of the form that opened the preview, which a
     * saved state cannot hold.
     */
    class Model(
        var fileObj: GenericFormFile,
        @Transient var onContractSigningComplete: OnContractSigningComplete,
        var associatedModel: Any,
        var mediaType: NemBornMediaType
    ) : Serializable

    companion object {
        /**
         * Goes through the model constructor, so the model lands in the arguments that onCreate
         * needs.
         */
        fun newInstance(model : Model) = DigitalSignaturePreview(model)
    }
}
