/*
 * The MenuIllness form gathers the report, and save turns it into AbsenceData. When no Illness was
 * passed, the data is posted as new; when one was passed, the first entry is put under that
 * report's id with its first absent day kept. For an opened report the form also gets a delete
 * action and a modify listener: extend reuses save, and well-again ends the report today. Every
 * request closes the screen on success; on failure the header progress is hidden and an error
 * toast is shown.
 */
package dk.velberel.bnet.activities.quickmenu;

import android.os.Bundle;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.Illness;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuIllness;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.sharedmenu.dataobjects.AbsenceData;
import dk.velberel.bnet.utils.AppCacheUtils;

import org.json.JSONObject;

import java.util.Date;

/**
 * Screen for reporting a child ill, or for extending, ending or deleting a report passed in the
 * "item" extra.
 */
public class IllnessActivity extends BaseActivity {

    public MenuIllness illness;
    public Illness illnessItem;
    public MenuTopbar headerMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illness);
        illness = findViewById(R.id.activity_illness_menu);
        // The form is given save as a method reference, so it can start a save itself as well as
        // through the header's accept.
        illness.init(getIntent().getIntExtra("userid", 0), this::save, Profile.getInstance().getChildList());
        headerMenu = findViewById(R.id.menu_illness_activity_top);
        headerMenu.init(getString(R.string.illness_activity_toolbar_header), new MenuTopbar.HeaderResponse() {
            @Override
            public void accept() {
                save();
                // The cache flag is set as soon as save returns, before any server reply arrives.
                AppCacheUtils.getInstance(IllnessActivity.this).setIllnessAbsense(true);
            }

            @Override
            public void cancel() {
                finish();
            }
        });
        // Assigned after the form and header are set up; save reads it to choose between posting
        // and updating.
        illnessItem = (Illness) getIntent().getSerializableExtra("item");
        if (illnessItem != null) {
            illness.setValues(illnessItem, () -> new VolleyFeedHandles(this).deleteAbsense(illnessItem.Id, new NetworkListener<String>() {
                @Override
                public void acceptResponse(String data) {
                    finish();
                }

                @Override
                public void onError(String msg, int code) {
                    Toast.makeText(IllnessActivity.this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
                }
            }), new MenuIllness.ModifyListener() {
                @Override
                public void extend() {
                    save();
                }

                @Override
                public void wellAgain() {
                    // The stored report itself is sent, with its last absent day set to now.
                    illnessItem.LastAbsentDay = new Date();
                    put(illnessItem);
                }
            });
        }
    }

    /**
     * A new report is posted per chosen child; an opened report is updated with the form's values.
     */
    private void save() {
        AbsenceData[] data = illness.getIllnessData();
        // A null from the form means there is nothing to send, so the header progress is hidden
        // and no request is made.
        if (data == null) {
            headerMenu.setProgressVisible(false);
            return;
        }
        if (illnessItem == null) {
            new VolleyFeedHandles(this).postAbsence(data, new NetworkListener<AbsenceData>() {
                @Override
                public void acceptResponse(AbsenceData absenceData) {
                    finish();
                }

                @Override
                public void onError(String msg, int code) {
                    headerMenu.setProgressVisible(false);
                    Toast.makeText(IllnessActivity.this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // Only the first entry is used for an update, and its first absent day is taken from
            // the stored report, so an extension keeps the original start.
            AbsenceData changed = data[0];
            changed.FirstAbsentDay = illnessItem.FirstAbsentDay;
            put(changed);
        }
    }

    private void put(AbsenceData data) {
        // Uses illnessItem.Id, so it is reached only from paths where an existing report was
        // passed in.
        new VolleyFeedHandles(this).putAbsence(illnessItem.Id, data, new NetworkListener<JSONObject>() {
            @Override
            public void acceptResponse(JSONObject object) {
                finish();
            }

            @Override
            public void onError(String msg, int code) {
                headerMenu.setProgressVisible(false);
                Toast.makeText(IllnessActivity.this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
            }
        });
    }
}
