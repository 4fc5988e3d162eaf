/*
 * Shows a list of users, each row with the user's name and a round network profile picture, and
 * passes the tapped user to the given click listener. The adapter keeps the list it was given,
 * inflates one row layout per holder and hands each position's model to UserItemHolder.bind, which
 * fills the row and wires its click. updateAdapterData swaps in a new list and redraws every row.
 */
package dk.velberel.bnet.fragments.settings.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dk.velberel.bnet.R
import dk.velberel.bnet.api.VolleySingleton
import dk.velberel.bnet.api.image.RoundedNetworkImageView
import dk.velberel.bnet.fragments.settings.listeners.OnUserItemClickListener
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.models.usermanagement.RoleUserModel
import dk.velberel.bnet.utils.GeneralUtils

class UserSelectionRecycleAdapter(
        private var mUserItems: List<UserObjectModel<RoleUserModel>>,
        private val mUserItemClickListener: OnUserItemClickListener,
        private val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(viewGroup.context)
        val shouldAttachToParentImmediately = false
        // The parent is passed so the row gets its layout params from it, but attaching is left
        // false because RecyclerView adds the view itself.
        val user_selection_item = layoutInflater.inflate(R.layout.user_selection_item, viewGroup, shouldAttachToParentImmediately)
        return UserItemHolder(user_selection_item)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because getItemViewType is not overridden and onCreateViewHolder only
        // ever creates UserItemHolder.
        val itemModel = mUserItems[position]
        (viewHolder as UserItemHolder).bind(itemModel)
    }

    override fun getItemCount(): Int {
        return mUserItems.size
    }

    fun updateAdapterData(itemList: List<UserObjectModel<RoleUserModel>>) {
        // Only the reference to the new list is stored, so later changes to that list reach the
        // adapter only after another notify call.
        mUserItems = itemList
        // With no diffing, every visible row is rebound after the swap.
        notifyDataSetChanged()
    }


    inner class UserItemHolder(private val mainView: View) : RecyclerView.ViewHolder(mainView) {
        private val username: TextView = mainView.findViewById<View>(R.id.textview_user_selection_display_name) as TextView
        private val profilePicture: RoundedNetworkImageView = mainView.findViewById<View>(R.id.imageview_user_selection_profile_picture) as RoundedNetworkImageView

        internal fun bind(item: UserObjectModel<RoleUserModel>) {
            username.text = item.name
            // The listener is set again on each bind, so a recycled row reports its current user,
            // not the one it showed before.
            mainView.setOnClickListener { view: View? -> mUserItemClickListener.onUserItemClick(item) }

            // Initials are set on every bind, so a recycled row never keeps the previous user's
            // initials.
            profilePicture.setInitials(GeneralUtils.getInitials(item.name))
            val keyInstitution = item.profileImageUrl
            profilePicture.setImageUrl(keyInstitution, VolleySingleton.getInstance().imageLoader)
        }

    }

}
