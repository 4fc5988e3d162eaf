/*
 * Shows an editable index card for one child at a time, with a pager to switch among the children
 * who have the index-card feature. getRealView inflates the layout, picks the starting child,
 * builds the pager and calls fetchData. The fetch callback passes the card to setData, which
 * creates one input view per row and records it in maps keyed by the row's phrase. Saving from the
 * top bar calls getData, which copies those inputs back into the same card object before posting
 * it. A page change clears the content through initComponents and fetches again, and a generation
 * counter drops responses that arrive late.
 */
package dk.velberel.bnet.fragments.indexcard;

import common.util.debug.log.DebugLogger;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.indexcard.model.DynamicIndexCategoryModel;
import dk.velberel.bnet.indexcard.model.DynamicIndexcard;
import dk.velberel.bnet.indexcard.model.IndexCardRow;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.pickup.PickupChildPager;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DynamicIndexCardFragment extends BaseFragment {
    public ProgressBar progress;
    public TextView progressText;
    public ScrollView scrollview;
    public LayoutInflater mInflater;

    public ViewPager pager;
    public LinearLayout dotHolder;
    public ImageView background;

    public LinearLayout scrollViewHolder;

    public ViewPager.OnPageChangeListener pageChangeListener;

    public Child currentUser;
    /**
     * Evaluated once, when the fragment is constructed. Its order sets both the pager's page order
     * and the index that onPageSelected uses to pick the child.
     */
    public List<Child> childrenWithAccess = Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.INDEXCARD);
    /**
     * Set through init before the view is created. Zero means "start on the first child with
     * access".
     */
    public int startUserId;

    /* View mappings */
    public HashMap<String, Switch> mDynamicSwitchs = new HashMap<>();
    /**
     * Holds the FreeText text boxes and also the "other" boxes of TrueOrCustom rows. The FreeText
     * key falls back to TypeIdentifier when the phrase is empty.
     */
    public HashMap<String, EditText> mDynamicEditTexts = new HashMap<>();
    public HashMap<String, RadioGroup> mDynamicRadioGroups = new HashMap<>();
    /**
     * Filled only for TrueOrCustom rows. getData uses this map to tell those rows apart from plain
     * FreeText boxes in mDynamicEditTexts.
     */
    private HashMap<String, RadioButton> mDynamicYesButtons = new HashMap<>();
    /**
     * Bumped on each fetch. A callback acts only while its captured value still equals this field.
     */
    private int mFetchGeneration;

    public DynamicIndexcard mIndexCard;

    /**
     * The spinner and its text show only while isLoading is true. showContent separately toggles
     * the scroll view, so both can be hidden at once.
     */
    private void setProgressVisibility(String loading, boolean isLoading, boolean showContent) {
        scrollview.setVisibility(showContent ? View.VISIBLE : View.GONE);
        progressText.setText(loading);
        progress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        progressText.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    public void fetchData() {
        setProgressVisibility(getString(R.string.indexcard_alert_fetching_data), true, false);
        // The callback replaces mIndexCard and appends views only for the latest request;
        // responses to earlier requests are dropped.
        mIndexCard = null;
        // For example, fetch A takes generation 1 and a page swipe starts fetch B with 2. If A's
        // response arrives next, 1 != 2, so it is ignored and cannot overwrite B's child.
        final int generation = ++mFetchGeneration;
        new VolleyFeedHandles(getActivity()).getDynamicIndexcard(currentUser.id, Locale.getDefault().getLanguage(), new NetworkListener<DynamicIndexcard>() {
            @Override
            public void acceptResponse(DynamicIndexcard entity) {
                // A null activity means the fragment is detached, so the UI calls below would
                // fail.
                if (getActivity() == null || generation != mFetchGeneration)
                    return;
                mIndexCard = entity;
                setData(entity);
                setProgressVisibility("", false, true);
            }

            // On failure the spinner stays visible and mIndexCard stays null, so the save action
            // returns early.
            @Override
            public void onError(String message, int errorCode) {
            }
        });
    }

    /**
     * Requires mIndexCard to be loaded. It writes each row's SelectedAnswer in place and returns
     * that same object rather than a copy.
     */
    public DynamicIndexcard getData() {
        for(DynamicIndexCategoryModel categoryModel : mIndexCard.Categories) {
            for(IndexCardRow indexCardRow : categoryModel.IndexCardRows) {
                // Rebuilds the key the same way setData does for FreeText rows: the phrase, or
                // TypeIdentifier if the phrase is empty.
                String viewName = indexCardRow.IndexCardPhrase;
                if(ViewUtils.isNullOrEmpty(viewName))
                    viewName = indexCardRow.TypeIdentifier;
                // The maps are checked in this order, so a key present in several maps is read
                // from the first one that matches.
                if(mDynamicSwitchs.containsKey(viewName))
                    indexCardRow.SelectedAnswer = Boolean.toString(mDynamicSwitchs.get(viewName).isChecked());
                else if(mDynamicEditTexts.containsKey(viewName)) {
                    RadioButton yes = mDynamicYesButtons.get(viewName);
                    // For TrueOrCustom rows a checked "Yes" saves the first answer option.
                    // Otherwise the typed "other" text is saved; FreeText rows have no yes button
                    // and always take the text.
                    if (yes != null && yes.isChecked())
                        indexCardRow.SelectedAnswer = indexCardRow.AnswerOptions.get(0);
                    else
                        indexCardRow.SelectedAnswer = mDynamicEditTexts.get(viewName).getText().toString();
                }
                else if(mDynamicRadioGroups.containsKey(viewName)) {
                    RadioGroup group = mDynamicRadioGroups.get(viewName);
                    // With nothing checked the id is -1, findViewById gives null, indexOfChild
                    // gives -1 and getChildAt(-1) gives null. The answer then becomes "".
                    final int checkedRadioButtonId = group.getCheckedRadioButtonId();
                    final RadioButton radioButton = (RadioButton) group.findViewById(checkedRadioButtonId);
                    final int idx = group.indexOfChild(radioButton);
                    final RadioButton r = (RadioButton) group.getChildAt(idx);
                    indexCardRow.SelectedAnswer = r == null ? "" : (String) r.getText();
                }
            }
        }
        return mIndexCard;
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first inflater is kept and reused later by initComponents and setData.
        if(mInflater == null)
            mInflater = inflater;
        View view = mInflater.inflate(R.layout.fragment_dynamicindexcard, container, false);

        MenuTopbar topbar = view.findViewById(R.id.fragment_indexcard_top);
        topbar.init(getString(R.string.indexcard_toolbar_header), new MenuTopbar.HeaderResponse() {
            @Override
            public void accept() {
                // Saving is ignored until a card has loaded and a child is selected, which never
                // happens when no child has access.
                if (mIndexCard == null || currentUser == null)
                    return;
                setProgressVisibility(getString(R.string.settings_pref_notifications_receive_pictures_and_video), true, false);
                // Widget state is copied into the card before it is posted, so the post sends what
                // is on screen.
                final DynamicIndexcard indexcard = getData();
                new VolleyFeedHandles(getActivity()).postDynamicIndexcard(indexcard, currentUser.id, Locale.getDefault().getLanguage(), new NetworkListener<DynamicIndexcard>() {
                    @Override
                    public void acceptResponse(DynamicIndexcard entity) {
                        // On success the spinner is hidden and the content is shown again. The top
                        // bar's progress and cancel are also hidden, and a saved toast appears.
                        if (getActivity() != null) {
                            setProgressVisibility(getString(R.string.indexcard_alert_saving_data), false, true);
                            Toast.makeText(getActivity(), getActivity().getString(R.string.indexcard_alert_saved), Toast.LENGTH_LONG).show();
                            topbar.setProgressVisible(false);
                            topbar.getCancel().setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onError(String message, int errorCode) {
                        if (getActivity() != null) {
                            setProgressVisibility("", false, true);
                            topbar.setProgressVisible(false);
                            Toast.makeText(getActivity(), R.string.general_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void cancel() {
            }
        });
        // The cancel button is hidden here and again after a save; its callback above does
        // nothing.
        topbar.getCancel().setVisibility(View.INVISIBLE);

        // With no children, only the top bar is set up. progress, pager and the other views stay
        // null, and no fetch is made.
        if(childrenWithAccess.size() > 0) {
            initComponents(view);
            // A startUserId of 0 selects the first child. Any other value is looked up through
            // Profile.
            if (startUserId == 0) {
                currentUser = childrenWithAccess.get(0);
            } else {
                currentUser = Profile.getInstance().getChildById(startUserId);
            }

            // The pager must be set up before fetchData, because it positions itself on
            // currentUser.
            setupPager(view);
            fetchData();
        }

        return view;
    }

    @Override
    public void normalResume() {}

    public void init(int userId) {
        startUserId = userId;
    }

    /**
     * Runs on creation and on every page change. It removes any previous rows and re-adds the
     * part0 layout first, so setData appends categories after it.
     */
    public void initComponents(View view) {
        progress = view.findViewById(R.id.fragment_indexcard_progress);
        progressText = view.findViewById(R.id.fragment_indexcard_progress_text);
        scrollview = view.findViewById(R.id.fragment_indexcard_scrollview);
        scrollViewHolder = view.findViewById(R.id.fragment_dynamicindexcard_scrollviewholder);

        if(scrollViewHolder.getChildCount() > 0)
            scrollViewHolder.removeAllViews();

        View partZero = mInflater.inflate(R.layout.fragment_indexcard_part0, scrollViewHolder, false);
        scrollViewHolder.addView(partZero);

        pager = view.findViewById(R.id.fragment_indexcard_pager);
        dotHolder = view.findViewById(R.id.fragment_indexcard_pager_dotholder);
        background = view.findViewById(R.id.fragment_indexcard_pager_background);
    }

    /**
     * Appends one category view per category to scrollViewHolder, placing each row inside that
     * category's container. Call it after initComponents, or the new categories land after the old
     * ones.
     */
    public void setData(DynamicIndexcard indexcard) {
        for(DynamicIndexCategoryModel category : indexcard.Categories) {
            View categoryView = mInflater.inflate(R.layout.fragment_dynamicindexcard_category, scrollViewHolder, false);
            TextView headerView = categoryView.findViewById(R.id.category_textView);
            LinearLayout categoryContainer = categoryView.findViewById(R.id.category_header_container);
            headerView.setText(category.TranslatedCategoryString);

            for(IndexCardRow row : category.IndexCardRows) {
                // Row layout is chosen by the phrase type
                switch (row.PhraseType) {
                    case FreeText: {
                        // The header is made visible only when the phrase is non-empty, matching
                        // the key fallback below.
                        View dynamicRow = mInflater.inflate(R.layout.basic_textbox_with_header, categoryContainer, false);
                        if (!ViewUtils.isNullOrEmpty(row.IndexCardPhrase)) {
                            TextView textboxHeader = dynamicRow.findViewById(R.id.basic_textbox_header);
                            textboxHeader.setVisibility(View.VISIBLE);
                            textboxHeader.setText(row.IndexCardPhrase);
                        }
                        EditText edittext = dynamicRow.findViewById(R.id.basic_edittextbox);
                        edittext.setText(row.SelectedAnswer);
                        categoryContainer.addView(dynamicRow);
                        if (ViewUtils.isNullOrEmpty(row.IndexCardPhrase))
                            mDynamicEditTexts.put(row.TypeIdentifier, edittext);
                        else
                            mDynamicEditTexts.put(row.IndexCardPhrase, edittext);
                        break;
                    }

                    case TrueOrFalse: {
                        View dynamicRow = mInflater.inflate(R.layout.basic_switch, categoryContainer, false);
                        Switch s = dynamicRow.findViewById(R.id.basic_switch_button);
                        s.setText(row.IndexCardPhrase);
                        // parseBoolean gives false for null or anything but "true"
                        // (case-insensitive). getData writes back "true" or "false".
                        s.setChecked(Boolean.parseBoolean(row.SelectedAnswer));
                        categoryContainer.addView(dynamicRow);
                        mDynamicSwitchs.put(row.IndexCardPhrase, s);
                        break;
                    }

                    case MultipleChoice: {
                        RadioButton preferedAnswer = null;
                        View dynamicRow = mInflater.inflate(R.layout.basic_radiogroup, categoryContainer, false);
                        TextView header = dynamicRow.findViewById(R.id.basic_radiogroup_header);
                        header.setText(row.IndexCardPhrase);
                        RadioGroup radioGroup = dynamicRow.findViewById(R.id.basic_radiogroup);

                        // The buttons have no explicit id. RadioGroup assigns each added child an
                        // id, and both check() and getData's lookup depend on it.
                        for(String choice : row.AnswerOptions) {
                            RadioButton r = new RadioButton(getContext());
                            r.setText(choice);
                            r.setTextSize(15);
                            r.setTextColor(getResources().getColor(R.color.real_black));
                            // Only an exact text match preselects a button; with no match the
                            // group starts with nothing checked.
                            if(row.SelectedAnswer != null && row.SelectedAnswer.equals(choice)) {
                                preferedAnswer = r;
                            }
                            radioGroup.addView(r);
                        }
                        if(radioGroup != null && preferedAnswer != null)
                            radioGroup.check(preferedAnswer.getId());

                        categoryContainer.addView(dynamicRow);
                        mDynamicRadioGroups.put(row.IndexCardPhrase, radioGroup);
                        break;
                    }

                    case TrueOrCustom: {
                        View dynamicRow = mInflater.inflate(R.layout.advanced_radiogroup_with_other, categoryContainer, false);
                        final LinearLayout other = dynamicRow.findViewById(R.id.advanced_other_container);
                        final RadioGroup r = dynamicRow.findViewById(R.id.advanced_radiogroup);
                        TextView h = dynamicRow.findViewById(R.id.advanced_radiogroup_header);
                        h.setText(row.IndexCardPhrase);
                        RadioButton rbYes = dynamicRow.findViewById(R.id.advanced_radiobutton_yes);
                        RadioButton rbNo = dynamicRow.findViewById(R.id.advanced_radiobutton_no);
                        // "Yes" is saved as the first option; otherwise getData posts the "other"
                        // text field contents as the answer. Empty AnswerOptions throws here.
                        if(row.AnswerOptions.get(0).equals(row.SelectedAnswer)) { /*Hard coded for first value = yes. */
                            // "Yes" hides the other field at once. "No" leaves its visibility as
                            // the layout defines it.
                            rbYes.setChecked(true);
                            other.setVisibility(View.GONE);
                        } else {
                            rbNo.setChecked(true);
                        }
                        // The listener is registered after the initial check, so setting the
                        // starting state does not trigger it.
                        r.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                if(checkedId == R.id.advanced_radiobutton_yes)
                                    other.setVisibility(View.GONE);
                                else
                                    other.setVisibility(View.VISIBLE);
                            }
                        });
                        TextView otherHeader = dynamicRow.findViewById(R.id.advanced_other_header);
                        EditText otherValue = dynamicRow.findViewById(R.id.advanced_other_edittextbox);
                        // The box is prefilled with SelectedAnswer in both cases. When "Yes" is
                        // chosen, the box still holds the first option's text but stays hidden.
                        otherValue.setText(row.SelectedAnswer);
                        otherHeader.setText(row.IndexCardSubPhrase);

                        categoryContainer.addView(dynamicRow);
                        // Both maps use the phrase key for this row, which lets getData pair the
                        // text box with its yes button.
                        mDynamicEditTexts.put(row.IndexCardPhrase, otherValue);
                        mDynamicYesButtons.put(row.IndexCardPhrase, rbYes);

                        break;
                    }
                }

            }

            // The category is added only after all its rows are built.
            scrollViewHolder.addView(categoryView);
        }
    }

    /**
     * Builds the adapter over childrenWithAccess and opens it on currentUser. It then registers
     * the page listener and draws the position dots.
     */
    public void setupPager(final View view) {
        int pos = 0;
        PickupChildPager adapter = new PickupChildPager(getActivity(), childrenWithAccess, false, 0);
        pager.setAdapter(adapter);
        if(currentUser != null) {
            // The pager opens on the current child's page; the page listener is added below, so
            // this does not refetch.
            pos = adapter.getItemPosition(currentUser);
            pager.setCurrentItem(pos);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageScrollStateChanged(int state) { }

            @Override
            public void onPageSelected(int position) {
                DebugLogger.log("pageSelected: ", position);
                // This index matches the adapter's page because both use the same
                // childrenWithAccess list.
                currentUser = childrenWithAccess.get(position);
                ViewUtils.changeDot(childrenWithAccess.size(), dotHolder, position, true);
                // The content is cleared before fetching, so the next child's rows do not append
                // to the previous child's.
                initComponents(view);
                fetchData();
            }
        };
        pager.addOnPageChangeListener(pageChangeListener);
        // Draws the starting dots for the initial page, since the listener only redraws them after
        // a swipe.
        ViewUtils.changeDot(childrenWithAccess.size(), dotHolder, pos, true);
        background.setImageResource(ViewUtils.getBackgroundPicture());
    }
}
