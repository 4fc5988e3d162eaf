/*
 * Lets the user answer an activity invitation with a single attending or not-attending choice,
 * sent for the first child in the profile. onCreate reads the ActivityFeedItem from the "activity"
 * extra and fills the comment and the radio group from the first stored reply. It also configures
 * the extra-attendee picker. On accept, buildAnswer checks the choice and builds a one-item list
 * that VolleyFeedHandles sends. After acceptResponse has been counted once per answer, the item's
 * Replies are replaced and the item is returned as the "result" extra.
 */
package dk.velberel.bnet.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.Replies;
import dk.velberel.bnet.feed.shared.HeaderProfilePicture;
import dk.velberel.bnet.models.ActivityAnswer;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AcceptInvitationActivity extends BaseActivity {
    public HeaderProfilePicture profilePicture;
    public RadioGroup           comming;
    public MenuTopbar           topbar;
    public EditText             comments;
    public NumberPicker         np;
    public LinearLayout         additionalContainer;
    /**
     * Counts acceptResponse callbacks. The screen finishes when the count reaches the list size,
     * which is 1 here.
     */
    public int                  replyCount;

    /**
     * Returns null, after a toast, when neither radio button is checked, and callers must stop on
     * null. Otherwise it builds one answer for the profile's first child, which requires a
     * non-empty child list.
     */
    private List<ActivityAnswer> buildAnswer() {
        if ( comming.getCheckedRadioButtonId() != R.id.accept_attending &&
                comming.getCheckedRadioButtonId() != R.id.accept_not_attending ) {
            Toast.makeText( this, getString( R.string.invitation_activity_booking_did_not_select_if_coming ), Toast.LENGTH_LONG ).show();
            return null;
        }

        List<ActivityAnswer> answerList = new ArrayList<>();
        ActivityAnswer answer = new ActivityAnswer();

        /* Only the first child is sent */
        answer.setUserId( Profile.getInstance().getChildList().get( 0 ).id );
        answer.setAttending( comming.getCheckedRadioButtonId() == R.id.accept_attending );
        answer.setComment( comments.getText().toString() );

        // Extra attendees count only when both the picker and its section are visible; otherwise
        // the value is 0.
        if(np.getVisibility()==View.GONE || additionalContainer.getVisibility() == View.GONE){
            answer.setAdditionalAttendees( 0 );
        }else{
            answer.setAdditionalAttendees( np.getValue() );
        }

        answerList.add( answer );
        return answerList;
    }

    /**
     * Calls buildAnswer again, so it must run only after a radio choice exists; accept has already
     * checked that.
     */
    private Replies[] getReplies() {
        final List<ActivityAnswer> answerList = buildAnswer();
        final Replies[] repliesList = new Replies[answerList.size()];

        int index = 0;
        for( ActivityAnswer answer : answerList ) {
            final Replies replies = new Replies();

            replies.NumberOfPeople = answer.getAdditionalAttendees();
            replies.Attending = answer.isAttending();
            replies.Comment = answer.getComment();
            replies.UserId = answer.getUserId();

            repliesList[index] = replies;

            index++;
        }

        return repliesList;
    }

    /**
     * Returns the Attending flag of the first reply for this user id, or false when there is none.
     */
    private boolean getReply( int ofUserId, ActivityFeedItem activityFeedItem ) {
        for( Replies replies : activityFeedItem.Replies ) {
            if( replies.UserId == ofUserId ) return replies.Attending;
        }

        return false;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_accept_invitation );

        replyCount=0;

        profilePicture = findViewById( R.id.accept_participant_header_pictures );
        topbar = findViewById( R.id.accept_topbar );
        comments = findViewById( R.id.accept_comment );
        additionalContainer = findViewById(R.id.accept_additional_container);
        comming = findViewById( R.id.accept_comming );

        Intent intent = getIntent();
        final ActivityFeedItem afi = (ActivityFeedItem) intent.getExtras().getSerializable("activity");

        comments.setVisibility(afi.enableComments ? View.VISIBLE : View.GONE );
        if ( afi.enableComments ) {
            // Prefills the comment from the first stored reply, or with an empty text when there
            // is none.
            comments.setText( afi.Replies != null && afi.Replies.length > 0 ? afi.Replies[0].Comment  : "" );
        }
        profilePicture.init( afi );

        // The listener is registered before the initial check below, so that check triggers it and
        // sets the section's visibility from the stored answer. Picking either option also shows
        // the comment field again when comments are enabled, after the no-reply branch has hidden
        // it.
        comming.setOnCheckedChangeListener( new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( RadioGroup group, int checkedId ) {
                comments.setVisibility(afi.enableComments ? View.VISIBLE : View.GONE );

                String debug = "changed to " + checkedId;

                if( checkedId == R.id.accept_attending ) {
                    additionalContainer.setVisibility(View.VISIBLE);
                } else {
                    additionalContainer.setVisibility(View.GONE);
                }
            }
        });

        // With no stored reply nothing is preselected, so the extra-attendee section and the
        // comment stay hidden until the user picks an option.
        if ( afi.Replies != null && afi.Replies.length > 0 ) {
            comming.check(afi.Replies[0].Attending ? R.id.accept_attending : R.id.accept_not_attending);
        } else {
            additionalContainer.setVisibility(View.GONE);
            comments.setVisibility(View.GONE);
        }

        topbar.init( afi.getTitle(), new MenuTopbar.HeaderResponse() {
            @Override
            public void accept() {
                /* We only send one reply when we use this invitation acceptance screen */
                final VolleyFeedHandles vfh = new VolleyFeedHandles( AcceptInvitationActivity.this );
                final List<ActivityAnswer> list = buildAnswer();

                // A null list means no option was chosen; the toast has already been shown, so
                // nothing is sent.
                if ( list == null ) return;

                vfh.putActivityAnswer( afi.ActivityId, list, new NetworkListener<JSONObject>() {
                    @Override
                    public void acceptResponse( JSONObject jsonObject ) {
                        /* Increase reply count */
                        replyCount = replyCount + 1;

                        /* If done close the activity on a wrap up call */
                        if( replyCount == list.size() ) {
                            final Intent intent = new Intent();

                            // Replies is replaced by the answer just sent, so the returned item
                            // reflects it.
                            afi.Replies = getReplies();

                            intent.putExtra("result", afi );
                            setResult( Activity.RESULT_OK, intent );
                            finish();
                        }
                    }

                    @Override
                    public void onError( String response, int statusCode ) {
                        // Every error shows the booking-failed toast; a 401 also calls
                        // ViewUtils.logUserOut first.
                        if(statusCode == 401){
                            ViewUtils.logUserOut(AcceptInvitationActivity.this);
                        }
                        Toast.makeText( AcceptInvitationActivity.this, getString( R.string.invitation_activity_booking_failed ), Toast.LENGTH_LONG ).show();
                    }
                } );
            }

            @Override
            public void cancel() {
                setResult( Activity.RESULT_CANCELED );
                finish();
            }
        });

        np = (NumberPicker) findViewById(R.id.accept_additional);

        // Without participant counting the section is hidden, and buildAnswer then sends 0.
        if(afi.EnableParticipantCount) {

            String[] numbers = new String[20];

            for (int i = 0; i < numbers.length; i++) {
                // Labels start at 0 to match the minimum value of 0; the picker shows values 0 to
                // 9.
                numbers[i] = Integer.toString(i);
            }

            np.setMinValue( 0 );
            np.setMaxValue(9);
            np.setWrapSelectorWheel(false);
            np.setDisplayedValues(numbers);

            // The else branch sets 0, the minimum value.
            if(afi.Replies != null && afi.Replies.length>0 && afi.Replies[0].NumberOfPeople>=1){
                np.setValue( afi.Replies[0].NumberOfPeople );
            }else{
                np.setValue( 0 );
            }

        } else {
            additionalContainer.setVisibility(View.GONE);
        }
    }
}
