/*
 * Shows a child's portfolio entries as a list and opens a tapped entry as a PDF. The child arrives
 * through setChild, which stores it in the arguments. onCreateView reads it back, sets up
 * PortfolioViewModel with a new repository, requests the list and observes it. The observer turns
 * each Portfolio into a FormListItemModel keyed by fileId and drives the progress and empty-list
 * views. A row click builds a file URL from that id, downloads it, and hands the file to an
 * outside viewer through a FileProvider URI.
 */
package dk.velberel.bnet.fragments.portfolio

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.github.barteksc.pdfviewer.listener.OnPageErrorListener

import dk.velberel.bnet.Interfaces.ChildConsumer
import dk.velberel.bnet.R
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.area.genericform.fragments.BaseGenericFormListFragment
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomEmptyListModel
import dk.velberel.bnet.area.portfolio.Portfolio
import dk.velberel.bnet.area.portfolio.PortfolioViewModel
import dk.velberel.bnet.area.portfolio.repository.PortfolioRepository
import dk.velberel.bnet.feed.model.FeedAttachment
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.repositories.helpers.RepoRequestStatusType
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.utils.Alert.AlertManager
import dk.velberel.bnet.utils.DownloadTaskException
import dk.velberel.bnet.utils.FileAttachmentDownloadManager
import dk.velberel.bnet.views.CustomIconValueView

import java.io.File

class PortfolioListFragment : BaseGenericFormListFragment(), ChildConsumer{

    companion object {
        /**
         * Creates the fragment without a child, since init does nothing. setChild must still run
         * before the view is created, or the arguments!! in onCreateView throws.
         */
        @JvmStatic
        fun newInstance(): PortfolioListFragment {
            return PortfolioListFragment().apply {
                init()
            }
        }
    }

    /**
     * Star-projected because it is restored from a Serializable in the arguments, where the type
     * argument is lost.
     */
    lateinit var selectedUserObjectModel: UserObjectModel<*>

    private fun init() {

    }

    override fun setChild(child: Child) {
        // Must be called before onCreateView, since initViewModels reads selectedUserObjectModel
        // and a missing value throws. It is kept in the arguments too, so a fragment recreated by
        // the system gets it back in onCreateView.
        selectedUserObjectModel = UserObjectModel<Child>(child)
        // Replaces any earlier arguments bundle as a whole, not just this key.
        arguments = Bundle().apply { putSerializable("userObject", selectedUserObjectModel) }
    }

    override fun setupToolbar() {
    }

    private lateinit var viewModel: PortfolioViewModel
    /**
     * Progress is hidden first on every emission, so only LOADING leaves it visible. ERROR and a
     * null status both reset the form with an error. On SUCCESS a non-empty list rebuilds the
     * adapter and hides the empty view. A null or empty list only shows the empty view and leaves
     * the adapter untouched.
     */
    private val portFolioItemObserver = Observer<RequestResponseResource<List<Portfolio>>> {activityCallback.setProgressVisibility(false)
        when (it?.status) {
            RepoRequestStatusType.ERROR -> resetFormWithError()
            RepoRequestStatusType.LOADING -> activityCallback.setProgressVisibility(true)
            RepoRequestStatusType.SUCCESS -> {
                if(it.data != null && !it.data.isEmpty()) {
                    val items: MutableList<FormListItemModel> = arrayListOf()
                    it.data.forEach {
                        // fileId becomes the row id, which onClick turns back into the object id
                        // of the download URL. The two middle texts stay blank.
                        items.add(FormListItemModel(it.fileId, it.title, "", "", R.drawable.nav_portfolio))
                    }
                    initAdapter(items)
                    emptyListView.setModel(CustomEmptyListModel<Any>(false))
                } else {
                    emptyListView.setModel(CustomEmptyListModel<Any>(true))
                }
            }
            null -> resetFormWithError()
        }
    }

    private fun observeViewModels() {
        // Bound to the view's lifecycle, so updates stop when the view is destroyed and resume for
        // a new view.
        viewModel.getPortfolioItemEvent().observe(viewLifecycleOwner, portFolioItemObserver)
    }

    /**
     * Fills the GET_FILE_URL template with the id and the media type "portfolio", and names the
     * download after the title plus ".pdf". Each failure shows its own error code: no path
     * returned, a path whose file is missing, or a download error.
     */
    private fun requestPDF(fileID: String, title: String) {
        val formatStrings = hashMapOf(
                UrlHandler.FormatTypes.ObjectId.name to fileID,
                UrlHandler.FormatTypes.NemBornMediaType.name to "portfolio"
        )
        val url = UrlHandler.Links.GET_FILE_URL.getFormattedUrl(formatStrings)
        val attachment = FeedAttachment()
        attachment.FileName = "$title.pdf"
        val downloadManager = FileAttachmentDownloadManager(context)
        object: OnPageErrorListener
        {
            override fun onPageError(page: Int, t: Throwable?) {
                AlertManager.showErrorCode(context, "302")
            }
        }
        downloadManager.downloadFile(url, attachment, object: FileAttachmentDownloadManager.OnAttachmentDownloaded{
            override fun onAttachmentDownloaded(path: String?) {
                if (path != null) {
                    val file = File(path)
                    if (file.exists()) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        // FileProvider throws if no provider with this authority is declared for
                        // the app. The content URI lets the viewer read a file it could not reach
                        // by path.
                        val uri = FileProvider.getUriForFile(
                                context,
                                "dk.velberel.bnet.holbaek.provider",
                                file)
                        intent.setDataAndType(uri, "application/pdf")
                        // Assigning flags replaces all earlier ones, so this must come before
                        // addFlags, or the read grant would be lost. NO_HISTORY keeps the viewer
                        // off the back stack once left.
                        intent.flags =Intent.FLAG_ACTIVITY_NO_HISTORY
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        val newIntent = Intent.createChooser(intent, "Open File")
                        try {
                            // Without an app that handles PDFs the start throws, and the user gets
                            // the no-support alert.
                            startActivity(newIntent)
                        } catch (e: ActivityNotFoundException) {
                            // No app can open the file
                            AlertManager.showNoSupportForFile(context)
                        }
                    } else {
                        AlertManager.showErrorCode(context, "300")
                    }
                } else {
                    AlertManager.showErrorCode(context, "101")
                }
            }
            override fun onAttachmentDownloadedError(ex: DownloadTaskException?) {
                AlertManager.showErrorCode(context, "3001")
            }
        })
    }

    override fun initViewModels() {
        // Scoped to this fragment, so a recreated view gets the same view model. Its repository is
        // still replaced and the list requested again each time this runs.
        viewModel = ViewModelProviders.of(this)[PortfolioViewModel::class.java]
        viewModel.portfolioRepository = PortfolioRepository()
        viewModel.getPortfolioItemList(selectedUserObjectModel)
    }

    override fun onClick(v: View?) {
        (v as? CustomIconValueView)?.let {
            val model = it.containerModel
            if (model?.associatedDataModel is FormListItemModel) {
                val item = model.associatedDataModel as FormListItemModel
                requestPDF("" + item.id, item.displayName)
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Reread on every view creation, so a fragment the system recreated without setChild still
        // has its child. This must precede initViewModels, which reads the value, and
        // observeViewModels, which needs the view model.
        selectedUserObjectModel = arguments!!.getSerializable("userObject") as UserObjectModel<*>
        initViewModels()
        observeViewModels()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupToolbar is empty here, so no toolbar setup happens for this screen.
        setupToolbar()
    }
}
