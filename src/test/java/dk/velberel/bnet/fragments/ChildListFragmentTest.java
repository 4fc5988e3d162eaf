/*
 * Shows ChildListFragment subclasses in a plain FragmentActivity and checks which children they
 * list and what a tapped row hands on. setUp places three children in a static Profile that
 * tearDown clears: Anna (11, institution 100), Bo (12, 200) and Carl (13, 200). ContractChildList
 * reads its list from that profile and records each tap. ChildPickerListFragment is given a subset
 * and a callback instead. Rows are reached through the holders that show() leaves laid out.
 */
package dk.velberel.bnet.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.UserObjectModel;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Institution;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.reuseable.ChildPickerListFragment;
import dk.velberel.bnet.testing.AppTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The child lists: contract signing lists the profile's children, BNetActivity's picker the ones it is given. */
@RunWith(AppTestRunner.class)
public class ChildListFragmentTest {
    /**
     * JUnit creates a new test instance for each test method, so every test starts with its own
     * profile.
     */
    private final Profile profile = new Profile();

    /** Like ContractSigningChildListFragment: no list given, taps handed on. */
    public static class ContractChildList extends ChildListFragment {
        /**
         * Every tapped item, in tap order, for the assertions.
         */
        final List<UserObjectModel> tapped = new ArrayList<>();

        /**
         * Does nothing, so no topbar work runs inside the plain FragmentActivity.
         */
        @Override
        public void setupTopbar(String title, boolean hasAccept, boolean hasCancel) {
        }

        @Override
        public void onUserItemClick(UserObjectModel item) {
            tapped.add(item);
        }
    }

    @Before
    public void setUp() {
        profile.id = 1;
        profile.childList = Arrays.asList(child(11, "Anna", 100), child(12, "Bo", 200), child(13, "Carl", 200));
        Profile.setSelf(profile);
    }

    @After
    public void tearDown() {
        Profile.setSelf(null);
    }

    @Test
    public void listsTheProfilesChildrenAndHandsTheTappedOneOn() {
        ContractChildList fragment = new ContractChildList();
        RecyclerView list = show(fragment);
        assertEquals("Carl", ((TextView) row(list, 2).findViewById(R.id.textview_user_selection_display_name)).getText());
        row(list, 1).performClick();
        // Row 1 is Bo, so the tap hands on user id 12 and his institution 200.
        assertEquals(12, fragment.tapped.get(0).getUserObjectId());
        assertEquals(200, fragment.tapped.get(0).getInstitutionObjectId());
    }

    @Test
    public void pickerListsTheGivenChildrenAndHandsOnTheTappedChild() {
        List<Child> picked = new ArrayList<>();
        // subList(1, 3) takes indexes 1 and 2, Bo and Carl, and leaves Anna out.
        List<Child> withAccess = profile.childList.subList(1, 3);
        RecyclerView list = show(ChildPickerListFragment.newInstance(picked::add, "Vælg barn", withAccess));
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 of the picker is Carl, who is index 2 in the profile's list.
        row(list, 1).performClick();
        // The callback received exactly one child, Carl.
        assertEquals(Collections.singletonList(profile.childList.get(2)), picked);
    }

    private static RecyclerView show(ChildListFragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once; idling the main looper then runs posted work,
        // so the rows have view holders.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(getMainLooper()).idle();
        return fragment.mRecycleView;
    }

    private static android.view.View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a row without a laid-out holder, which
        // would throw here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Only id, name and institution id are set; everything else keeps its default.
     */
    private static Child child(int id, String name, int institutionId) {
        Child child = new Child();
        child.id = id;
        child.name = name;
        child.institution = new Institution();
        child.institution.InstitutionId = institutionId;
        return child;
    }
}
