/*
 * Shows the inherited child list under the contract-signing title and, when a child is tapped,
 * passes that child to a new ContractSigningFormListFragment through the activity callback. The
 * top bar is set once the view exists, with accept and cancel both hidden.
 */
package dk.velberel.bnet.area.genericform.fragments.contractsigning

import android.os.Bundle
import android.view.View

import dk.velberel.bnet.R
import dk.velberel.bnet.fragments.ChildListFragment
import dk.velberel.bnet.models.UserObjectModel

class ContractSigningChildListFragment : ChildListFragment() {

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment ContractSigningChildListFragment.
         */
        @JvmStatic
        fun newInstance(): ContractSigningChildListFragment {
            return ContractSigningChildListFragment()
        }
    }

    override fun onUserItemClick(item: UserObjectModel<*>) {
        val fragment = ContractSigningFormListFragment.newInstance(item)
        activityCallback.switchFragment(fragment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val title = getString(R.string.more_menu_contract_signing_title)
        setupTopbar(title, false, false)
    }

    /**
     * Sets the title and shows or hides accept and cancel by the given flags; onViewCreated passes
     * false for both.
     */
    override fun setupTopbar(title: String, hasAccept: Boolean, hasCancel: Boolean) {
        mTopBar.init(title)
        mTopBar.setAcceptVisibility(hasAccept)
        mTopBar.setCancelVisibility(hasCancel)
    }
}
