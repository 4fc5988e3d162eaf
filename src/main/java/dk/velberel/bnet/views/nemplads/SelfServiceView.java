/*
 * Renders the self-service screen: one text row per enrollment, a child name with a description
 * and button per available action, and an optional municipality proposal with an accept button.
 * onFinishInflate looks up the containers and wires the search button. The setters then rebuild or
 * toggle their part independently, and every tap is forwarded to the listener, which is read at
 * tap time.
 */
package dk.velberel.bnet.views.nemplads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.nemplads.Action;
import dk.velberel.bnet.models.nemplads.Enrollment;
import dk.velberel.bnet.models.nemplads.MunicipalityPropose;

import java.text.DateFormat;
import java.util.List;

/**
 * Root of nemplads_selfservice_fragment: the child's places, the actions open to the parent and
 * the municipality's proposal. Child views are looked up in onFinishInflate.
 */
public class SelfServiceView extends ScrollView {
    public SelfServiceListener listener;
    public View loading;
    public LinearLayout enrollmentsContainer;
    public TextView tvChildName;
    public LinearLayout actionsContainer;
    public TextView tvProposal;
    public Button btnAcceptProposal;

    public SelfServiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        loading = findViewById(R.id.nemplads_selfservice_loading);
        enrollmentsContainer = findViewById(R.id.nemplads_selfservice_enrollments);
        tvChildName = findViewById(R.id.nemplads_selfservice_child_name);
        actionsContainer = findViewById(R.id.nemplads_selfservice_actions);
        tvProposal = findViewById(R.id.nemplads_selfservice_proposal);
        btnAcceptProposal = findViewById(R.id.nemplads_selfservice_proposal_accept);
        // Only the search button is wired here; action and proposal buttons get their listeners
        // when their data arrives.
        findViewById(R.id.nemplads_selfservice_search).setOnClickListener(v -> listener.onSearchClicked());
    }

    public void setSelfServiceListener(SelfServiceListener listener) {
        this.listener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading.setVisibility(loading ? VISIBLE : GONE);
    }

    public void setEnrollments(List<Enrollment> enrollments) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.LONG, Config.locale);
        // Emptied first so each call shows exactly the given enrollments.
        enrollmentsContainer.removeAllViews();
        for (Enrollment enrollment : enrollments) {
            TextView row = new TextView(getContext());
            // Gives "<institution>: <start>", plus " - <end>" only when an end date is set, each
            // date in the long style of Config.locale.
            row.setText(enrollment.getInstitutionName() + ": " + format.format(enrollment.getStartDate())
                    + (enrollment.getEndDate() != null ? " - " + format.format(enrollment.getEndDate()) : ""));
            enrollmentsContainer.addView(row);
        }
    }

    public void setActions(String childName, List<Action> actions) {
        tvChildName.setText(childName);
        // Rebuilt from scratch, leaving two views per action in order: its description text, then
        // its button.
        actionsContainer.removeAllViews();
        for (final Action action : actions) {
            TextView description = new TextView(getContext());
            description.setText(action.getDescription());
            actionsContainer.addView(description);
            Button button = new Button(getContext());
            button.setText(action.getTitle());
            // action is final per pass, so each button hands the listener its own action.
            button.setOnClickListener(v -> listener.onActionClicked(action));
            actionsContainer.addView(button);
        }
    }

    /**
     * The accept button shows only when the proposal carries an action.
     */
    public void setProposal(MunicipalityPropose proposal) {
        // A null proposal yields a null action, which hides the accept button below.
        final Action action = proposal == null ? null : proposal.getButtonAction();
        // The text shows only when there is a proposal and it has a description; otherwise it is
        // GONE and its text is cleared on the next line.
        tvProposal.setVisibility(proposal != null && proposal.getDescription() != null ? VISIBLE : GONE);
        tvProposal.setText(proposal == null ? null : proposal.getDescription());
        btnAcceptProposal.setVisibility(action != null ? VISIBLE : GONE);
        // The click listener is replaced only when an action exists; without one the button is
        // hidden and cannot be tapped.
        if (action != null) {
            btnAcceptProposal.setText(action.getTitle());
            btnAcceptProposal.setOnClickListener(v -> listener.onMunicipalityProposalAccepted(action));
        }
    }

    public interface SelfServiceListener {
        void onActionClicked(Action action);
        void onMunicipalityProposalAccepted(Action action);
        void onSearchClicked();
    }
}
