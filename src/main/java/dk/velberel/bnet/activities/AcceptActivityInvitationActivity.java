/*
 * Lets the signed-in user answer an activity invitation for themselves and their children in one
 * step. onCreate reads the ActivityFeedItem passed as the "activity" extra and adds one
 * ChildSelectView row for each recipient that matches the profile or one of its children. It also
 * sets up the comment field and the extra-attendee picker. On accept, buildAnswer turns the rows
 * into ActivityAnswer objects, which VolleyFeedHandles sends. Once acceptResponse has been counted
 * once per answer, the item's free spots and replies are recomputed and returned as the "result"
 * extra.
 */
package dk.velberel.bnet.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.Replies;
import dk.velberel.bnet.models.ActivityAnswer;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.ChildSelectView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AcceptActivityInvitationActivity extends BaseActivity {
    public LinearLayout container;
    public MenuTopbar topbar;
    public EditText comments;
    public LinearLayout additionalContainer;
    public NumberPicker np;
    /**
     * Counts acceptResponse callbacks for the current accept. The screen finishes when this count
     * equals the number of answers sent.
     */
    public int replyCount;

    /**
     * Builds one answer per row in container, in row order. The cast holds because onCreate adds
     * only ChildSelectView rows. The user id comes from the row's child, or from the profile when
     * the row holds no child. The one comment text and the one picker value are copied into every
     * answer.
     */
    private List<ActivityAnswer> buildAnswer() {
        List<ActivityAnswer> answerList = new ArrayList<>();

        for ( int i = 0; i < container.getChildCount(); i++ ) {
            ActivityAnswer answer = new ActivityAnswer();

            ChildSelectView childSelectView = (ChildSelectView) container.getChildAt( i );

            if ( childSelectView.getChild() != null ) {
                answer.setUserId( childSelectView.getChild().id );
            } else {
                answer.setUserId( childSelectView.getProfile().id );
            }

            answer.setAttending( childSelectView.getSwitchState() );
            answer.setComment( comments.getText().toString() );

            // A picker whose own visibility is GONE counts as zero extra attendees.
            if(np.getVisibility()==View.GONE){
                answer.setAdditionalAttendees( 0 );
            }else{
                answer.setAdditionalAttendees( np.getValue() );
            }

            answerList.add(answer);
        }

        return answerList;
    }

    /**
     * Rebuilds the answers from the current rows and copies them, in the same order and count,
     * into the Replies shape stored on ActivityFeedItem.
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
     * Adjusts the free-spot count by how the current rows differ from the stored replies. With no
     * stored replies, every attending row takes a spot. Otherwise a row that switches to attending
     * takes a spot, a row that switches away frees one, and an attending row with no stored reply
     * takes one. Example: 4 spots; A was attending and now is not (+1); B has no reply and attends
     * (-1); C is unchanged; the result is 4.
     */
    private int getSpacesLeft( int originalSpaceLeft, Replies[] originals ) {
        final List<ActivityAnswer> answerList = buildAnswer();

        if( originals.length < 1 ) {
            for ( ActivityAnswer answer : answerList ) {
                if ( answer.isAttending() ) {
                    originalSpaceLeft = originalSpaceLeft - 1;
                }
            }
        } else {
            for( ActivityAnswer answer : answerList ) {
                boolean replied = false;
                for( Replies rep : originals ) {
                    if( answer.getUserId() == rep.UserId ) {
                        replied = true;
                        /* Reserve a spot in the array */
                        if( answer.isAttending() && rep.Attending == false ) {
                            originalSpaceLeft = originalSpaceLeft - 1;
                        }
                        /* Leave a open spot for copy */
                        else if( answer.isAttending()==false && rep.Attending ) {
                            originalSpaceLeft = originalSpaceLeft + 1;
                        }
                    }
                }
                if( !replied && answer.isAttending() ) {
                    originalSpaceLeft = originalSpaceLeft - 1;
                }
            }
        }

        return originalSpaceLeft;
    }

    /**
     * Returns the Attending flag of the first stored reply for this user id, or false when there
     * is none.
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
        setContentView( R.layout.activity_accept_activity_invitation );

        replyCount=0;

        container = findViewById( R.id.accept_participant_container );
        topbar = findViewById( R.id.accept_topbar );
        comments = findViewById( R.id.accept_comment );
        additionalContainer = findViewById(R.id.accept_additional_container);

        Intent intent = getIntent();
        // afi is final so the callbacks below can read and update it.
        final ActivityFeedItem afi = (ActivityFeedItem) intent.getExtras().getSerializable("activity");

        comments.setVisibility(afi.enableComments ? View.VISIBLE : View.GONE );

        /* Add children (or only profile holder) */
        for ( int i : afi.recipientUserIds ) {
            // Recipient ids that are neither the profile nor one of its children get no row, so no
            // answer is sent for them.
            ChildSelectView childSelectView = new ChildSelectView( this );
            /* Check if the user and child is already attending the event */
            boolean isAttending = getReply( i, afi );
            /* Prepare to lock the selector if the maximum participant count has been hit */
            boolean shouldLock = (afi.maxParticipantCount != 0 && afi.participantSpotsLeft==0 && isAttending==false );

            // The lock never applies when maxParticipantCount is 0 or when the person already
            // attends.
            if ( i == Profile.getInstance().id ) {
                childSelectView.init( Profile.getInstance(), isAttending, shouldLock );
                container.addView( childSelectView );
            } else {
                Child child = Profile.getInstance().getChildById( i );

                if ( child != null ) {
                    childSelectView.init( Profile.getInstance().getChildById( i ), isAttending, shouldLock );
                    container.addView( childSelectView );
                }
            }
        }

        // buildAnswer reads np, so np must be assigned, as it is further down in onCreate, before
        // accept runs.
        topbar.init( afi.getTitle(), new MenuTopbar.HeaderResponse() {
            @Override
            public void accept() {
                /* Perform one REST API call for each answer */
                final VolleyFeedHandles vfh = new VolleyFeedHandles( AcceptActivityInvitationActivity.this );
                // The list is kept so that acceptResponse can compare its size with replyCount.
                final List<ActivityAnswer> list = buildAnswer();

                vfh.putActivityAnswer( afi.ActivityId, list, new NetworkListener<JSONObject>() {
                    @Override
                    public void acceptResponse( JSONObject jsonObject ) {

                        /* Increase reply count */
                        replyCount = replyCount + 1;

                        /* If done close the activity on a wrap up call */
                        if( replyCount == list.size() ) {
                            final Intent intent = new Intent();

                            // Spots must be recomputed before Replies is replaced, because
                            // getSpacesLeft compares the new answers with the old replies.
                            afi.participantSpotsLeft = getSpacesLeft( afi.participantSpotsLeft, afi.Replies );
                            afi.Replies = getReplies();

                            intent.putExtra("result", afi );
                            setResult( Activity.RESULT_OK, intent );
                            finish();
                        }
                    }

                    @Override
                    public void onError( String response, int statusCode ) {
                        // 401 calls ViewUtils.logUserOut. 417 requests the activity again by id
                        // and returns that copy, with a no-more-spots message, instead of the
                        // local edit. Any other code only shows a general error.
                        if (statusCode == 401) {
                            ViewUtils.logUserOut(AcceptActivityInvitationActivity.this);
                        } else if( statusCode == 417 ) {
                            vfh.getActivity(String.valueOf( afi.ActivityId ), new NetworkListener<ActivityFeedItem>() {
                                @Override
                                public void onError( String response, int statusCode ) {
                                    Toast.makeText( AcceptActivityInvitationActivity.this, getString( R.string.general_error ), Toast.LENGTH_LONG ).show();
                                }

                                // This afi is the newly received item and hides the outer one.
                                @Override
                                public void acceptResponse( ActivityFeedItem afi ) {
                                    Toast.makeText( AcceptActivityInvitationActivity.this, getString( R.string.activity_cell_participants_no_more_spots ), Toast.LENGTH_LONG ).show();
                                    final Intent intent = new Intent();
                                    intent.putExtra("result", afi );
                                    setResult( Activity.RESULT_OK, intent );
                                    finish();
                                }
                            } );
                        } else {
                            Toast.makeText(AcceptActivityInvitationActivity.this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
                        }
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

        // The range is 0 to 5, so only the first six labels are shown.
        if(afi.EnableParticipantCount) {

            String[] numbers = new String[20];

            for (int i = 0; i < numbers.length; i++) {
                numbers[i] = Integer.toString(i);
            }

            np.setMinValue( 0 );
            np.setMaxValue(5);
            np.setWrapSelectorWheel(false);
            np.setDisplayedValues(numbers);

            // The starting value comes from the first stored reply only. NumberPicker clamps
            // values above 5 down to 5.
            if(afi.Replies.length>0 && afi.Replies[0].NumberOfPeople>=1){
                np.setValue( afi.Replies[0].NumberOfPeople );
            }else{
                np.setValue( 0 );
            }

        } else {
            // Without participant counting, the whole extra-attendee section is hidden.
            additionalContainer.setVisibility(View.GONE);
        }
    }
}
