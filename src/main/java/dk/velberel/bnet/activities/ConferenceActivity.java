/*
 * One radio group is built per invited child from the conference's time slots, and on accept the
 * chosen slots are sent and the booking is mirrored locally. In onCreate each button's id is its
 * slot index plus one, and book maps those ids back through the parallel children and groups
 * lists, which are filled in the same order. answerCount counts the server's replies, so the local
 * slots are rewritten and the result is set only once the count reaches the number of answers
 * sent.
 */
package dk.velberel.bnet.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.feed.model.Timeslot;
import dk.velberel.bnet.models.ConferenceAnswer;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Books a time of the conference in the "item" extra for each of the user's invited children; the
 * free times and the child's own time are offered. Returns the item with its times updated as
 * "result".
 */
public class ConferenceActivity extends BaseActivity {

    public ConferenceFeedItem item;
    /**
     * children and groups share indices: groups.get(c) holds the buttons for children.get(c).
     */
    public List<Child> children = new ArrayList<>();
    public List<RadioGroup> groups = new ArrayList<>();
    /**
     * Replies counted since the last book call; it is reset to zero before each request.
     */
    public int answerCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference);
        item = (ConferenceFeedItem) getIntent().getSerializableExtra("item");
        LinearLayout container = findViewById(R.id.activity_conference_container);
        SimpleDateFormat format = new SimpleDateFormat("EEEE d. MMMM HH:mm");
        for (Child child : Profile.getInstance().getChildListById(item.recipientUserIds)) {
            TextView name = new TextView(this);
            name.setText(child.getDisplayName());
            container.addView(name);
            RadioGroup group = new RadioGroup(this);
            for (int i = 0; i < item.Timeslots.length; i++) {
                Timeslot slot = item.Timeslots[i];
                // A slot taken by this child stays in the list and starts checked; slots taken by
                // other children are left out.
                boolean own = slot.Occupied && slot.ChildId == child.id;
                if (slot.Occupied && !own) continue;
                RadioButton button = new RadioButton(this);
                // The id is the slot index plus one, so slot 0 gets id 1; book subtracts one to
                // find the slot again and treats ids of 0 or below as no choice.
                button.setId(i + 1);
                button.setText(format.format(slot.SlotStart));
                group.addView(button);
                if (own) group.check(i + 1);
            }
            container.addView(group);
            children.add(child);
            groups.add(group);
        }
        MenuTopbar topbar = findViewById(R.id.activity_conference_top);
        topbar.init(getString(R.string.conference_activity_toolbar_header), new MenuTopbar.HeaderResponse() {
            @Override
            public void accept() {
                book();
            }

            @Override
            public void cancel() {
                finish();
            }
        });
    }

    private void book() {
        final List<ConferenceAnswer> answers = new ArrayList<>();
        for (int c = 0; c < children.size(); c++) {
            int checked = groups.get(c).getCheckedRadioButtonId();
            // Skips a child with nothing checked, and also a child whose checked slot is occupied.
            // That includes the child's own current slot, so only changes are sent: a child
            // holding slot 2 who leaves it checked has id 3, Timeslots[2].Occupied is true, and
            // the child is skipped.
            if (checked <= 0 || item.Timeslots[checked - 1].Occupied) continue;
            ConferenceAnswer answer = new ConferenceAnswer();
            answer.setChildId(children.get(c).id);
            answer.setTimeslotStart(item.Timeslots[checked - 1].SlotStart);
            answers.add(answer);
        }
        // With no changes to send, the screen closes without setting a result.
        if (answers.isEmpty()) {
            finish();
            return;
        }
        answerCount = 0;
        new VolleyFeedHandles(this).putConferenceAnswer(item.Id, answers, new NetworkListener<JSONObject>() {
            @Override
            public void acceptResponse(JSONObject response) {
                answerCount++;
                // For each answer, the child's previously occupied slot is freed and the slot
                // whose start equals the chosen start is marked as taken by that child.
                if (answerCount == answers.size()) {
                    for (ConferenceAnswer answer : answers) {
                        for (Timeslot slot : item.Timeslots) {
                            if (slot.Occupied && slot.ChildId == answer.getChildId()) slot.Occupied = false;
                            if (slot.SlotStart.equals(answer.getTimeslotStart())) {
                                slot.Occupied = true;
                                slot.ChildId = answer.getChildId();
                            }
                        }
                    }
                    // The caller receives the same item, with its slots rewritten, under "result".
                    setResult(RESULT_OK, new Intent().putExtra("result", item));
                    finish();
                }
            }

            @Override
            public void onError(String msg, int code) {
                // On failure only a toast is shown; the screen stays open, so accept can be
                // pressed again.
                Toast.makeText(ConferenceActivity.this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }
        });
    }
}
