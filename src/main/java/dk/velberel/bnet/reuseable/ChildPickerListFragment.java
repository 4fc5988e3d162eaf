/*
 * Reuses the child list screen as a picker. A caller supplies a listener, a top-bar title and the
 * children to offer, and receives the chosen Child when the user taps a row. newInstance stores
 * these values before the fragment is shown. onViewCreated then shows the title in the top bar
 * with its accept and cancel buttons hidden.
 */
package dk.velberel.bnet.reuseable;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dk.velberel.bnet.fragments.ChildListFragment;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ChildPickerListFragment extends ChildListFragment {

    public OnChildPicked onPicked;
    public String title;

    public interface OnChildPicked {
        void onChildPicked(Child child);
    }

    public ChildPickerListFragment() {}

    /**
     * Use this rather than the empty constructor, because onUserItemClick and onViewCreated read
     * the listener and title, which only init sets.
     */
    public static ChildPickerListFragment newInstance(OnChildPicked listener, String title, List<Child> children) {
        // Create new instance
        ChildPickerListFragment fragment = new ChildPickerListFragment();
        fragment.init(listener, title, children);

        // return it
        return fragment;
    }

    private void init(OnChildPicked listener, String title, List<Child> children) {
        onPicked = listener;
        this.title = title;
        super.setChildrenToBePicked(children);
    }

    @Override
    public Child getChildIfOnlyOne() {
        return super.getChildIfOnlyOne();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // This method is called by super class when user is picking one of the items
    @Override
    public void onUserItemClick(UserObjectModel item) {
        // The row carries only an id, so the Child is looked up in the shared Profile, and the
        // listener receives whatever that lookup returns.
        Child child = Profile.getInstance().getChildById(item.getUserObjectId());

        // Fire event
        onPicked.onChildPicked(child);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both accept and cancel are hidden, because picking happens by tapping a row.
        setupTopbar(title, false, false);
    }

    @Override
    public void setupTopbar(@NotNull String text, boolean showOk, boolean showCancel) {
        mTopBar.init(text);
        mTopBar.setAcceptVisibility(showOk);
        mTopBar.setCancelVisibility(showCancel);
    }

    /**
     * Empty override, so this fragment does nothing on resume.
     */
    @Override
    public void normalResume() {

    }


}
