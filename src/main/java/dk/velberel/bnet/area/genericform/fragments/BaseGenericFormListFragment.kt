/*
 * Abstract base fragment that inflates a list layout, adds an empty-list view to its container and
 * gives a RecyclerView a vertical linear layout manager, leaving subclasses to fill the list
 * through one of two adapters. initAdapter shows a flat list of form items as icon-value rows,
 * while initAdapterWithHeaders mixes header rows and item rows chosen by each wrapper's isHeader
 * flag. Row icons come from a drawable resource ID or from a Base64 string resource that
 * getEncodedString picks by key. Item rows send their clicks to this fragment as its
 * View.OnClickListener. getRealView must run before either adapter method, since both write to the
 * RecyclerView assigned in initViews.
 */
package dk.velberel.bnet.area.genericform.fragments

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dk.velberel.bnet.R
import dk.velberel.bnet.adapters.GenericAdapter
import dk.velberel.bnet.adapters.GenericViewHolder
import dk.velberel.bnet.area.genericform.fragments.contractsigning.ContractSigningFormListFragment.FormListItemModelWrapper
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomEmptyListModel
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomGenericIconValueModel
import dk.velberel.bnet.area.genericform.models.customviewcontainers.models.CustomHeaderModel
import dk.velberel.bnet.components.CustomGenericToolbar
import dk.velberel.bnet.fragments.BaseFragment
import dk.velberel.bnet.imagemanipulation.BitmapHelper
import dk.velberel.bnet.views.CustomEmptyListView
import dk.velberel.bnet.views.CustomHeaderView
import dk.velberel.bnet.views.CustomIconValueView

abstract class BaseGenericFormListFragment : BaseFragment(), View.OnClickListener {
    private lateinit var mMainView: View
    private lateinit var mRecycleView: RecyclerView
    lateinit var mToolbar: CustomGenericToolbar
    private lateinit var mLayoutContainer: RelativeLayout
    lateinit var emptyListView: CustomEmptyListView
    override fun getRealView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The inflater is force-unwrapped, so a null inflater throws here; initViews must follow
        // inflation because it looks up its children in mMainView.
        mMainView = inflater!!.inflate(R.layout.fragment_generic_form_list, container, false)
        initViews()
        return mMainView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun normalResume() {}
    abstract fun setupToolbar()
    abstract fun initViewModels()
    private fun initViews() {
        mToolbar = mMainView.findViewById<View>(R.id.topbar_fragment_generic_form) as CustomGenericToolbar
        // The empty-list view starts with a false flag and resetFormWithError later swaps in a
        // model with a true flag; it is added as a child of the container so both share the same
        // layout area.
        emptyListView = CustomEmptyListView(getContext(), CustomEmptyListModel<Any>(false))
        mLayoutContainer = mMainView.findViewById<View>(R.id.relativelayout_fragment_voucher) as RelativeLayout
        mLayoutContainer.addView(emptyListView)
        mRecycleView = mMainView.findViewById<View>(R.id.recycleview_fragment_generic_fragment) as RecyclerView
        val manager = LinearLayoutManager(context)
        mRecycleView.layoutManager = manager
    }

    /**
     * Open so subclasses can replace the flat-list adapter; each call builds a new adapter over
     * the given list and replaces the previous one.
     */
    open fun initAdapter(items: List<FormListItemModel>) {
        val adapter: GenericAdapter<*> = object : GenericAdapter<FormListItemModel>(context, items) {
            override fun setViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
                val view = CustomIconValueView(this@BaseGenericFormListFragment.context)
                view.setOnClickListener(this@BaseGenericFormListFragment)
                return GenericViewHolder(view)
            }

            override fun onBindData(holder: RecyclerView.ViewHolder, item: FormListItemModel, position: Int) {
                val view = (holder as GenericViewHolder).mainView as CustomIconValueView
                val genericIconValueModel = CustomGenericIconValueModel<FormListItemModel>(item.displayName)
                // The form item is stored on the row model as its associated data, alongside the
                // display name shown in the row.
                genericIconValueModel.setAssociatedDataModel(item)
                val bitmap: Bitmap?
                bitmap = if (item.drawableIconID != null) {
                    BitmapFactory.decodeResource(this@BaseGenericFormListFragment.context.resources, item.drawableIconID)
                } else {
                    BitmapHelper.getBitmapFromBase64String(getEncodedString(item.statusIconKey))
                }
                genericIconValueModel.bitmap = bitmap
                view.setContainerModel(genericIconValueModel)
            }
        }
        mRecycleView.adapter = adapter
    }

     /**
      * Maps four known status keys to string resources holding encoded icons; any other key,
      * including a mistyped one, falls through to an empty string that is still passed to
      * BitmapHelper.
      */
     open fun getEncodedString(statusIconKey : String) : String? {
        when (statusIconKey) {
            "icon_voucher_approved" -> { return getString(R.string.icon_voucher_approved); }
            "icon_voucher_pending" -> { return getString(R.string.icon_voucher_pending); }
            "icon_contract_documentation_pending" -> { return getString(R.string.icon_contract_documentation_pending); }
            "icon_voucher_rejected" -> { return getString(R.string.icon_voucher_rejected); }
        }
         return "";
     }

    open fun initAdapterWithHeaders(items: ArrayList<FormListItemModelWrapper>) {
        val adapter: GenericAdapter<*> = object : GenericAdapter<FormListItemModelWrapper>(context, items) {
            override fun getItemViewType(position: Int): Int {
                // Reads the same list the adapter was given, so the view type always follows the
                // wrapper at that position.
                val itemWrapper = items[position]
                if (itemWrapper.isHeader) {
                    return ROW_HEADER
                }
                return ROW_ITEM
            }

            override fun setViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
                // Header views get no click listener, so only item rows reach this fragment's
                // onClick.
                if (viewType == ROW_HEADER) {
                    val headerView = CustomHeaderView(this@BaseGenericFormListFragment.context)
                    return GenericViewHolder(headerView)
                }
                val listItemView = CustomIconValueView(this@BaseGenericFormListFragment.context)
                listItemView.setOnClickListener(this@BaseGenericFormListFragment)
                return GenericViewHolder(listItemView)
            }

            override fun onBindData(
                holder: RecyclerView.ViewHolder?,
                itemWrapper: FormListItemModelWrapper,
                position: Int
            ) {
                // Binding branches on whether item is null, not on isHeader, so a non-header
                // wrapper must carry an item and a header must not; otherwise the cast to the view
                // built for its view type fails.
                if (itemWrapper.item != null) {
                    val listItemView = (holder as GenericViewHolder).mainView as CustomIconValueView
                    val genericIconValueModel = CustomGenericIconValueModel<FormListItemModel>(itemWrapper.item.displayName)
                    genericIconValueModel.setAssociatedDataModel(itemWrapper.item)
                    // Unlike initAdapter, no drawable ID is checked here: the icon always comes
                    // from statusIconKey.
                    genericIconValueModel.bitmap = BitmapHelper.getBitmapFromBase64String(getEncodedString(itemWrapper.item.statusIconKey))
                    listItemView.setContainerModel(genericIconValueModel)
                } else {
                    val headerView = (holder as GenericViewHolder).mainView as CustomHeaderView
                    val customHeaderModel =
                        CustomHeaderModel<FormListItemModelWrapper>(itemWrapper.state.getTranslation(this@BaseGenericFormListFragment.context))
                    customHeaderModel.setAssociatedDataModel(itemWrapper)
                    headerView.setContainerModel(customHeaderModel)
                }
            }
        }
        mRecycleView.adapter = adapter
    }

    fun resetFormWithError() {
        // Replacing the model with a true flag updates the existing empty-list view in place
        // rather than adding a new one.
        emptyListView.setModel(CustomEmptyListModel<Any>(true))
        val errorMessage = getString(R.string.general_error)
        Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()
    }

    companion object {
        /**
         * View types returned by getItemViewType in initAdapterWithHeaders: 0 for a header row, 1
         * for an item row.
         */
        const val ROW_HEADER = 0
        const val ROW_ITEM = 1
    }
}
