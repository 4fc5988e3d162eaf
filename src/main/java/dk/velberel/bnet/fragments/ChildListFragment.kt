/*
 * Base fragment that lists children as tappable rows with name, initials and profile picture.
 * getRealView inflates the layout and binds the views, and only then builds the adapter, since
 * initAdapter needs mRecycleView. The rows come from the list given to setChildrenToBePicked or,
 * if none was given, from Profile's child list, and are converted to UserObjectModel through the
 * overridable getChildList. Each row's tap is passed to onUserItemClick.
 */
package dk.velberel.bnet.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import dk.velberel.bnet.R
import dk.velberel.bnet.adapters.GenericAdapter
import dk.velberel.bnet.adapters.UserItemHolder
import dk.velberel.bnet.api.VolleySingleton
import dk.velberel.bnet.fragments.settings.listeners.OnUserItemClickListener
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.sharedmenu.MenuTopbar
import dk.velberel.bnet.utils.GeneralUtils

abstract class ChildListFragment : BaseFragment(),OnUserItemClickListener {

    private lateinit var mMainView: View
    lateinit var mTopBar: MenuTopbar
    lateinit var mRecycleView: RecyclerView
    private var childrenToPresent: List<Child>? = null

    abstract fun setupTopbar(title:String,hasAccept:Boolean,hasCancel:Boolean)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initAdapter() {
        // The source is chosen once, when the view is created, so setChildrenToBePicked must be
        // called before getRealView; a later call does not refresh the adapter.
        val listToPresent = childrenToPresent ?: Profile.getInstance().childList
        val adapter = object : GenericAdapter<UserObjectModel<*>>(
            context,
            getChildList(listToPresent)
        ) {
            override fun setViewHolder(
                viewGroup: ViewGroup,
                viewType: Int
            ): RecyclerView.ViewHolder? {
                val inflater = LayoutInflater.from(viewGroup.context)
                val itemView = inflater.inflate(R.layout.user_selection_item, viewGroup, false)
                return UserItemHolder(itemView)
            }

            override fun onBindData(
                holder: RecyclerView.ViewHolder,
                item: UserObjectModel<*>,
                position: Int
            ) {
                val userItemHolder = holder as UserItemHolder
                val name = userItemHolder.displayName
                name.text = item.name
                // The listener is reset on every bind, so a recycled row reports the item it
                // currently shows.
                userItemHolder.mainView.setOnClickListener { onUserItemClick(item) }

                val initials = GeneralUtils.getInitials(item.name)
                userItemHolder.profilePicture.setInitials(initials)

                // Initials are set before the image request, which goes through the shared Volley
                // image loader.
                userItemHolder.profilePicture.setImageUrl(
                    item.profileImageUrl,
                    VolleySingleton.getInstance().imageLoader
                )
            }
        }

        mRecycleView.adapter = adapter

    }

    private fun initViews() {
        mTopBar = mMainView.findViewById(R.id.topbar_fragment_child_list)
        mRecycleView = mMainView.findViewById(R.id.recycleview_fragment_child_list)
        val layoutManager = LinearLayoutManager(context)
        mRecycleView.layoutManager = layoutManager

    }

    fun setChildrenToBePicked(children: List<Child>){
        childrenToPresent = children
    }

    private fun parseToUserObjectModel(children: List<Child>): MutableList<UserObjectModel<*>> {
        val list: MutableList<UserObjectModel<*>> = mutableListOf()
        for (child in children) {
            val id = child.id
            val name = child.name
            val profileImageUrl = child.profileImageUrl
            val userObjectModel = UserObjectModel<Any>(id, name, profileImageUrl)
            // Only id, name, image URL and institution id are carried over, and the result is a
            // new list in the same order as the children.
            userObjectModel.institutionObjectId = child.institution.InstitutionId
            list.add(userObjectModel)
        }
        return list
    }

    /**
     * Returns the child only when an explicit list of exactly one was set. It returns null when no
     * list was set, even if Profile holds a single child, and also for zero or several children.
     */
    open fun getChildIfOnlyOne(): Child? {
        if (childrenToPresent != null) {
            if (childrenToPresent!!.size == 1)
                return childrenToPresent!![0]
        }
        return null
    }

    open fun getChildList(children: List<Child>): MutableList<UserObjectModel<*>>? {
        return parseToUserObjectModel(children)
    }

    override fun getRealView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The !! throws if the inflater is null.
        mMainView = inflater!!.inflate(R.layout.fragment_child_list, container, false)
        initViews()
        initAdapter()

        return mMainView
    }

    override fun normalResume() {

    }
}
