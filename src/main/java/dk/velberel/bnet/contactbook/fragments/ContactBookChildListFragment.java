/*
 * Shows the children from the Profile singleton together with their latest contact book messages,
 * reloaded from the server each time the fragment resumes. getRealView inflates the layout once
 * and binds the views. onResume calls fetchChildrenData, which shows a progress text, requests the
 * items, keeps only those for a child in the profile with messenger access, and hands the list to
 * initAdapter. initAdapter builds the adapter on the first data and only updates it afterwards.
 * Tapping an item clears its badge when badge counts exist and opens that child's messages
 * fragment.
 */
package dk.velberel.bnet.contactbook.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.badges.BadgeHelper;
import dk.velberel.bnet.contactbook.adapters.ContactBookChildRecycleAdapter;
import dk.velberel.bnet.contactbook.models.ContactBookChildItem;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ContactBookChildListFragment extends BaseFragment{
    public EmptyRecyclerView mRecyclerView;
    public ContactBookChildRecycleAdapter recyleAdapter;
    public List<ContactBookChildItem> mData;
    public LayoutInflater mInflater;
    public View mView;
    public ProgressBar mProgressBar;
    public TextView mProgressText, mTopBar;
    public boolean mUpdatingAdapterList;
    public ArrayList<ContactBookChildItem> mChildViewItem;
    public LinearLayoutManager mLinearLayoutManager;


    /**
     * Does nothing while mData is null, so a call before the first response leaves the list empty.
     * The first call with data creates the adapter and attaches it; later calls pass the new list
     * to updateAdapter instead of replacing the adapter.
     */
    private void initAdapter(){
        if(mData != null) {
            if (recyleAdapter == null) {
                recyleAdapter = new ContactBookChildRecycleAdapter(mData, getActivity(), new ContactBookChildRecycleAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(ContactBookChildItem item) {
                        ContactBookMessagesFragment messagesFragment = ContactBookMessagesFragment.newInstance(item.getObjectId());
                        // The badge is removed and the activity's badges refreshed only when badge
                        // counts exist; the switch to the messages fragment happens either way.
                        if (Profile.getInstance().getBadgeCounts() != null) {
                            BadgeHelper.removeBadgeCountFromChildMessage(item.getObjectId());
                            ((BNetActivity) getActivity()).setupBadges();
                        }
                        ((BNetActivity) getActivity()).switchFragment(messagesFragment);
                    }
                });

                mRecyclerView.setAdapter(recyleAdapter);
            } else {
                recyleAdapter.updateAdapter(mData);
            }
        }

    }

    @Override
    public void normalResume() {

    }

    /**
     * Init the different views
     */
    private void initView(){
        mRecyclerView = (EmptyRecyclerView) mView.findViewById(R.id.contactbook_child_list);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.fragment_contactbook_progress);
        mProgressText = (TextView) mView.findViewById(R.id.fragment_contactbook_progress_text);
        mTopBar = (TextView) mView.findViewById(R.id.fragment_contactbook_topbar);

        // The top bar title is chosen by a config key. Any value other than these two keys leaves
        // the text as the layout set it.
        if(Config.client_translation_key_contactbook.equals("contact_book_title")){
            mTopBar.setText(getResources().getString(R.string.contact_book_title));
        }else if (Config.client_translation_key_contactbook.equals("contact_book_title_alt")){
            mTopBar.setText(getResources().getString(R.string.contact_book_title_alt));
        }

        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
    }

    /**
     * Create a new instance of this fragment
     * @return instance of the fragment.
     */
    public static ContactBookChildListFragment newInstance() {
        ContactBookChildListFragment contactBookChildListFragment = new ContactBookChildListFragment();
        contactBookChildListFragment.init();
        return contactBookChildListFragment;
    }

    public void init() {}


    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and inflated view are kept from the first call, so a recreated view reuses
        // the same layout. initView still runs each time, rebinding the fields and setting a new
        // LinearLayoutManager.
        if (mInflater == null) {
            mInflater = inflater;
        }
        if (mView == null) {
            mView = mInflater.inflate(R.layout.fragment_contactbook_childlist, container, false);
        }

        initView();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume means returning from a messages fragment shows the newest
        // messages.
        fetchChildrenData();
    }

    /**
     * Make sure latest messages from server is available and displayed in the UI
     */
    public void fetchChildrenData(){
        setProgressVisibility(getString(R.string.contact_book_fetching_data), true, false);

        VolleyFeedHandles volleyHandles = new VolleyFeedHandles(getActivity());
        volleyHandles.getContactBookChildrenWithLatestMessages(new NetworkListener<ContactBookChildItem[]>() {
            @Override
            public void onError(String message, int statusCode) {
                // mData and the adapter are untouched on error, so any list from an earlier fetch
                // stays visible. The toast is shown only while a context is still available.
                setProgressVisibility("", false, true);
                if (getContext() != null) {
                    Toast.makeText(getContext(), getContext().getResources().getText(R.string.general_error), Toast.LENGTH_SHORT).show();
                }
                String logMsg = statusCode + " " + message;
            }

                @Override
                public void acceptResponse (ContactBookChildItem[]responses){

                    Profile profile = Profile.getInstance();
                    List<Child> childIds = profile.getChildList();

                    List<ContactBookChildItem> contactBookChildListItem = new ArrayList<ContactBookChildItem>();

                    // The result follows the order of the profile's child list, not the response
                    // order. For example, children 7 then 3 with responses 3, 7 and 9 give items 7
                    // then 3, and 9 is dropped. Children without messenger access are skipped.
                    for (Child id : childIds) {

                        for (ContactBookChildItem childListItem : responses) {

                            // The boxed object id is unboxed to compare with the child's int id.
                            if (id.id == childListItem.getObjectId().intValue() &&
                                    Profile.getInstance().doesChildHasAccess(id.id, ConfigUtils.CustomerFeatureType.MESSENGER)) {
                                // The portrait and name come from the profile's child, replacing
                                // whatever the response item held.
                                childListItem.setPortraitUrl(id.profileImageUrl);
                                childListItem.setName(id.getDisplayName());
                                contactBookChildListItem.add(childListItem);
                                }
                            }

                        }

                        // The filtered list replaces mData as a whole and is then passed to the
                        // adapter by initAdapter.
                        mData = contactBookChildListItem;


                    setProgressVisibility("", false, true);

                    initAdapter();
                    }
            });
    }

    /**
     * Set the visibility of the progress views
     * @param message text shown in the progress text view
     * @param showProgressText whether the progress bar and text are shown
     * @param showRecycleView not used
     */
    private void setProgressVisibility(String message, boolean showProgressText, boolean showRecycleView){
        // Only the progress bar and text are toggled; the recycler view's visibility is not
        // changed here.
        mProgressText.setText(message);
        mProgressBar.setVisibility(showProgressText ? View.VISIBLE : View.GONE);
        mProgressText.setVisibility(showProgressText ? View.VISIBLE : View.GONE);
    }

}
