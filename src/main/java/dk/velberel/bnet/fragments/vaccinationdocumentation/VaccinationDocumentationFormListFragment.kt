/*
 * Lists the vaccination forms of one user and opens a form screen for a chosen entry or for a new
 * one. newInstance and setChild both store the user through init, both in a field and in the
 * arguments bundle; onCreateView reads it back, builds the view model for that user and starts
 * observing before the base class inflates the view. The observer turns each list result into a
 * filled adapter, an empty-list view or an error reset. onClick builds URL parameters from the
 * user and, for a row, its form id, then switches to a GenericFormFragment.
 */
package dk.velberel.bnet.fragments.vaccinationdocumentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import dk.velberel.bnet.Interfaces.ChildConsumer
import dk.velberel.bnet.R
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.image.NemBornMediaType
import dk.velberel.bnet.area.genericform.fragments.BaseGenericFormListFragment
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomEmptyListModel
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.repositories.helpers.RepoRequestStatusType
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.viewmodels.FormViewModelFactory
import dk.velberel.bnet.viewmodels.vaccinationdocumentation.VaccinationViewModel
import dk.velberel.bnet.views.CustomIconValueView

class VaccinationDocumentationFormListFragment : BaseGenericFormListFragment(), ChildConsumer {
    /**
     * Set by init or onCreateView; initViewModels and onClick throw
     * UninitializedPropertyAccessException if they run before either.
     */
    private lateinit var selectedUserObjectModel: UserObjectModel<*>
    private lateinit var viewModel: VaccinationViewModel
    /**
     * Progress is hidden first and shown again only for LOADING, so it stays visible just while a
     * request is running.
     */
    private val vaccinationItemObserver: Observer<RequestResponseResource<List<FormListItemModel>>> =
            Observer { resource ->
                activityCallback.setProgressVisibility(false)
                when (resource?.status) {
                    RepoRequestStatusType.SUCCESS -> {
                        // A null list and an empty list both show the empty-list view, and
                        // initAdapter is not called for them.
                        if (resource.data.isNullOrEmpty()) {
                            emptyListView.setModel(CustomEmptyListModel<Any>(true))
                        } else {
                            initAdapter(resource.data!!)
                            emptyListView.setModel(CustomEmptyListModel<Any>(false))
                        }
                    }
                    RepoRequestStatusType.ERROR -> {
                        resetFormWithError()
                    }

                    RepoRequestStatusType.LOADING -> {
                        activityCallback.setProgressVisibility(true)
                    }
                    // A null resource gives a null status and is handled like ERROR.
                    null -> {
                        resetFormWithError()
                    }
                    else -> {
                    }
                }
            }


    private fun init(userObjectModel: UserObjectModel<*>) {
        selectedUserObjectModel = userObjectModel
        // Replaces any existing arguments with a bundle that holds only the user under
        // "userObject".
        arguments = Bundle().apply { putSerializable("userObject", userObjectModel) }
    }

    private fun observeViewModels() {
        viewModel.getVaccinationItemEvent.observe(viewLifecycleOwner, vaccinationItemObserver)
    }

    override fun initViewModels() {
        // The factory gets the selected user, and each call reloads the list, so every
        // onCreateView starts a new request.
        viewModel = ViewModelProviders.of(this, FormViewModelFactory(selectedUserObjectModel)).get(VaccinationViewModel::class.java)
        viewModel.getVaccinationItemList()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Throws if the fragment was built without newInstance or setChild, because arguments is
        // then null.
        selectedUserObjectModel = arguments!!.getSerializable("userObject") as UserObjectModel<*>
        initViewModels()
        // Must follow initViewModels, since it reads viewModel.
        observeViewModels()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
    }

    override fun onClick(v: View?) {
        val urlParams: HashMap<String, String?> = HashMap()
        // Both the child id and the institution id go into every URL this method builds.
        urlParams[UrlHandler.FormatTypes.ChildObjectId.name] = selectedUserObjectModel.userObjectId.toString()
        urlParams[UrlHandler.FormatTypes.InstitutionObjectId.name] = selectedUserObjectModel.institutionObjectId.toString()

        val url: String
        // A list row opens that form by id, the toolbar add button opens a blank form, and any
        // other view gives an empty URL.
        if (v is CustomIconValueView) {
            val associatedData = v.containerModel.associatedDataModel
            if (associatedData is FormListItemModel) {
                // If the row's data is not a FormListItemModel, FormId is left out and the URL is
                // built without it.
                urlParams[UrlHandler.FormatTypes.FormId.name] = associatedData.component1()
            }
            url = UrlHandler.Links.GET_VACCINATION_FORM_WITH_ID.getFormattedUrl(urlParams)
        } else if (v!!.id == R.id.imageview_menu_toolbar_custom_action) {
            url = UrlHandler.Links.GET_VACCINATION_FORM.getFormattedUrl(urlParams)
        } else {
            url = ""
        }
        // The post URL comes from the same parameters, so it also carries FormId when a row was
        // tapped.
        activityCallback.switchFragment(
                GenericFormFragment.newInstance(url, UrlHandler.Links.SEND_VACCINATION_FORM_ITEM_MULTI_PART.getFormattedUrl(urlParams), NemBornMediaType.Vaccination, null))
    }

    override fun setChild(child: Child) {
        // The child is wrapped in a UserObjectModel and stored the same way newInstance does.
        init(UserObjectModel<Child>(child))
    }

    override fun setupToolbar() {
        // Passing this as the listener sends the add button's taps to onClick, which matches them
        // by view id.
        mToolbar.setupToolbar(R.drawable.ic_action_add, this)
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param userObjectModel the user whose vaccination forms are listed
         * @return A new instance of fragment VaccinationDocumentationFormListFragment.
         */
        @JvmStatic
        fun newInstance(userObjectModel: UserObjectModel<*>): VaccinationDocumentationFormListFragment {
            // init keeps the user in the arguments too, so a fragment recreated by the system
            // gets it back in onCreateView.
            return VaccinationDocumentationFormListFragment().apply {
                init(userObjectModel)
            }
        }
    }
}
