/*
 * Loads the optional existing message and the "userid" extra and fills the date button and the
 * text field. On accept it builds one DailyMessageData per target child from the same date and
 * text, and posts them all in one request. The screen closes with RESULT_OK only after the server
 * accepts; on error it stays open and shows a toast.
 */
package dk.velberel.bnet.activities.quickmenu;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.DailyMessage;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.sharedmenu.dataobjects.DailyMessageData;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.views.CustomDatePickerButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Writes a daily message for a day: the "item" extra's message is edited; otherwise a new one is
 * sent for the "userid" child, or for every child with daily messages when no child is given.
 */
public class DailyMessageActivity extends BaseActivity {

    public CustomDatePickerButton date;
    public EditText message;
    public DailyMessage item;
    /**
     * Zero means no child was given, which is also what getIntExtra returns when the extra is
     * missing.
     */
    public int userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dailymessage);
        item = (DailyMessage) getIntent().getSerializableExtra("item");
        userId = getIntent().getIntExtra("userid", 0);
        date = findViewById(R.id.activity_dailymessage_date);
        message = findViewById(R.id.activity_dailymessage_message);
        // A new message starts on today's date.
        date.init(getString(R.string.dailymessage_activity_date), item != null ? item.Date : new Date());
        if (item != null) message.setText(item.Message);
        MenuTopbar topbar = findViewById(R.id.activity_dailymessage_top);
        topbar.init(getString(R.string.dailymessage_activity_toolbar_header), new MenuTopbar.HeaderResponse() {
            @Override
            public void accept() {
                save();
            }

            @Override
            public void cancel() {
                finish();
            }
        });
    }

    private void save() {
        List<DailyMessageData> datas = new ArrayList<>();
        // A non-zero userId gives exactly one entry. Otherwise there is one entry per child with
        // the CHECKIN_MESSAGE feature, so three such children give three entries with the same
        // date and text.
        if (userId != 0) {
            datas.add(getData(userId));
        } else {
            for (Child child : Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.CHECKIN_MESSAGE)) {
                datas.add(getData(child.id));
            }
        }
        // Passing a zero-length array makes toArray allocate a correctly typed array the size of
        // the list.
        new VolleyFeedHandles(this).postDailyMessage(datas.toArray(new DailyMessageData[0]), new NetworkListener<String>() {
            @Override
            public void acceptResponse(String response) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String msg, int code) {
                Toast.makeText(DailyMessageActivity.this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reads the date and text when called, so each entry gets the form's current values.
     */
    private DailyMessageData getData(int childId) {
        DailyMessageData data = new DailyMessageData();
        data.UserId = childId;
        data.date = date.getDate();
        data.Message = message.getText().toString();
        return data;
    }
}
