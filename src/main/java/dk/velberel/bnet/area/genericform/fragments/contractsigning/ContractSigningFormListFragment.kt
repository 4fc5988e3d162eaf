/*
 * Lists the contract-signing forms of one child, grouped by state, and opens a form when an item
 * or the toolbar action is tapped. The child comes in through newInstance, is kept in the
 * arguments and is read back in onCreateView, which then builds the view model from it and starts
 * observing; each onResume asks the view model to reload the list. The observer toggles progress,
 * shows the empty view or builds header-grouped rows, and resets the form on error. A click fills
 * the child's ids into the get and post URLs and switches to a GenericFormFragment.
 */
package dk.velberel.bnet.area.genericform.fragments.contractsigning

import common.util.debug.log.DebugLogger

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import dk.velberel.bnet.R
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.image.NemBornMediaType
import dk.velberel.bnet.area.genericform.fragments.BaseGenericFormListFragment
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomEmptyListModel
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.repositories.helpers.RepoRequestStatusType
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.viewmodels.FormViewModelFactory
import dk.velberel.bnet.viewmodels.contractsigning.ContractSigningViewModel
import dk.velberel.bnet.views.CustomIconValueView

import java.io.Serializable

class ContractSigningFormListFragment : BaseGenericFormListFragment() {
    val TAG: String = "generic_form"

    companion object {
        @JvmStatic
        fun newInstance(userObjectModel: UserObjectModel<*>): ContractSigningFormListFragment =
            ContractSigningFormListFragment().apply {
                // init keeps the child in the arguments too, so a fragment recreated by the
                // system gets it back in onCreateView.
                init(userObjectModel)
            }
    }

    /**
     * Set by init and again from the arguments in onCreateView; initViewModels and onClick read
     * it, so it must be set before they run.
     */
    private lateinit var selectedUserObjectModel: UserObjectModel<*>
    private lateinit var viewModel: ContractSigningViewModel

    private fun init(userObject: UserObjectModel<*>) {
        selectedUserObjectModel = userObject
        // The "userObject" key must match the one read back in onCreateView.
        arguments = Bundle().apply { putSerializable("userObject", userObject) }
    }

    override fun setupToolbar() {
    }

    /**
     * The factory takes the selected child, so this must run after selectedUserObjectModel is set,
     * as onCreateView does.
     */
    override fun initViewModels() {
        viewModel = ViewModelProviders.of(
            this,
            FormViewModelFactory(selectedUserObjectModel)
        ).get(ContractSigningViewModel::class.java)
    }

    private fun observeViewModels() {
        viewModel.getContractSigningLiveEvent.observe(this, contractItemObserver)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The !! throws if the fragment was created without newInstance, since only init sets
        // these arguments.
        selectedUserObjectModel = arguments!!.getSerializable("userObject") as UserObjectModel<*>
        initViewModels()
        observeViewModels()

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    private val contractItemObserver : Observer<RequestResponseResource<List<FormListItemModel>>> =
        Observer { resource ->
            activityCallback.setProgressVisibility(false)
            when (resource?.status)
            {
                RepoRequestStatusType.LOADING -> {
                    activityCallback.setProgressVisibility(true)
                }
                RepoRequestStatusType.SUCCESS -> {
                    // If no items, show empty list
                    if (resource.data.isNullOrEmpty()) {
                        // The flag is true when there are no items and false when there are, so it
                        // marks the list as empty.
                        emptyListView.setModel(CustomEmptyListModel<Any>(true))
                    } else {
                        handleListItemsRecieved(resource.data)
                        emptyListView.setModel(CustomEmptyListModel<Any>(false))
                    }
                }
                RepoRequestStatusType.ERROR -> {
                    resetFormWithError()
                }
                // A null resource or status is handled like an error.
                null ->
                    resetFormWithError()
            }
        }

    private fun handleListItemsRecieved (items: List<FormListItemModel>) {
        // Buckets the items by the state parsed from each item's metadata, keeping their original
        // order inside each bucket.
        val itemsMap = HashMap<ListObjectState, ArrayList<FormListItemModelWrapper>>()
        items.forEach {
            // Items without metadata are skipped
            if (it.metadata != null) {
                // Gson maps the "State" key onto the enum by name, so metadata {"State":"Pending"}
                // gives state Pending.
                val metaData = Gson().fromJson(it.metadata, ContractListItemAdditionalData::class.java)

                if (itemsMap.containsKey(metaData.state)) {
                    itemsMap[metaData.state]?.add(FormListItemModelWrapper(metaData.state, it, false))
                } else {
                    val testList = ArrayList<FormListItemModelWrapper>()
                    testList.add(FormListItemModelWrapper(metaData.state, it, false))
                    itemsMap[metaData.state] = testList
                }
            }
        }

        val finalItemsList = ArrayList<FormListItemModelWrapper>()
        // Each state gets one header row followed by its items; HashMap key order is not the enum
        // order. Example: A(Sent), B(Pending), C(Sent) give a Sent header with A and C, and a
        // Pending header with B.
        itemsMap.keys.forEach {key ->
            finalItemsList.add(FormListItemModelWrapper(key, null, true))

            itemsMap[key]?.forEach {
                finalItemsList.add(it)
            }
        }

       initAdapterWithHeaders(finalItemsList)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the list is fetched again when this fragment comes back to
        // the front.
        viewModel.getContractSigningItemList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
    }

    override fun onClick(view: View?) {

        val fillDict = HashMap<String, String?>()
        // Both the form URL and the post URL are filled from these child and institution ids.
        fillDict[UrlHandler.FormatTypes.ChildObjectId.name] = selectedUserObjectModel.userObjectId.toString()
        fillDict[UrlHandler.FormatTypes.InstitutionObjectId.name] = selectedUserObjectModel.institutionObjectId.toString()
        // Stays empty unless the tapped view is a list item or the toolbar custom action.
        var urlForNewForm = ""

        when (view) {
            is CustomIconValueView -> {
                val customViewModel = view.getContainerModel()
                val associatedObject : FormListItemModel? = customViewModel.associatedDataModel as? FormListItemModel
                // Fill based on this item
                associatedObject?.apply {
                    // The item's first component is used as the form id.
                    val itemId = associatedObject.component1()
                    fillDict[UrlHandler.FormatTypes.FormId.name] = itemId
                }
                // When the tapped row has no FormListItemModel, FormId is not put in the map and
                // the URL is formatted without it.
                urlForNewForm = UrlHandler.Links.GET_CONTRACT_SIGNING_FORM_WITH_ID.getFormattedUrl(fillDict)
            }

            else -> {
                // The !! throws when the clicked view is null.
                if (view!!.id == R.id.imageview_menu_toolbar_custom_action) {
                    urlForNewForm = UrlHandler.Links.GET_CONTRACT_SIGNING_FORM.getFormattedUrl(fillDict)
                }
            }
        }

        DebugLogger.log("Contract URL: ", urlForNewForm)

        // Uses the same map, so FormId is included only when a list item was tapped.
        val postUrl = UrlHandler.Links.SEND_CONTRACT_SIGNING_FORM_ITEM_MULTI_PART.getFormattedUrl(fillDict)

        val formFragment =
            GenericFormFragment.newInstance(urlForNewForm, postUrl, NemBornMediaType.Contract, false)
        activityCallback.switchFragment(formFragment)
    }

    /**
     * One adapter row: a header has only a state and a null item, while a normal row has its state
     * and item.
     */
    class FormListItemModelWrapper (
        val state: ListObjectState,
        val item: FormListItemModel?,
        val isHeader: Boolean
    )

    enum class ListObjectState {
        Sent,
        Pending,
        Approved,
        Rejected,
        Unknown;

        /**
         * Unknown falls to the else branch and gets an empty label.
         */
        fun getTranslation (context: Context) : String {
            return when (this) {
                Sent -> context.resources.getString(R.string.generic_form_contract_list_state_sent)
                Pending -> context.resources.getString(R.string.generic_form_contract_list_state_pending)
                Approved -> context.resources.getString(R.string.generic_form_contract_list_state_approved)
                Rejected -> context.resources.getString(R.string.generic_form_contract_list_state_rejected)
                else -> ""
            }
        }
    }

    /**
     * Target type for the Gson parse of each item's metadata string.
     */
    data class ContractListItemAdditionalData (
        @SerializedName("State")
        val state: ListObjectState
    ): Serializable
}
