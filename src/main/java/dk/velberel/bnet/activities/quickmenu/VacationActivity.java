/*
 * Creates or edits a vacation absence for the children who have vacation access. onCreate passes
 * the intent's "userid" (default 0) and the filtered children to MenuVacation, and routes both the
 * form's own save callback and the top bar's accept to save. When an existing Vacation arrives
 * under "item", its values and a delete callback are loaded into the form. save reads the form's
 * AbsenceData array and either updates the existing item or posts the whole array as new data;
 * deleteVacation removes the item. Each success shows a toast and closes the activity.
 */
package dk.velberel.bnet.activities.quickmenu;

import android.os.Bundle;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.Vacation;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.sharedmenu.MenuVacation;
import dk.velberel.bnet.sharedmenu.dataobjects.AbsenceData;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.helper_interfaces.DeleteListener;

import java.util.List;

import org.json.JSONObject;

public class VacationActivity extends BaseActivity {

    public MenuVacation vacation;
    /**
     * This field initializer runs when the activity object is constructed, before onCreate, so it
     * reads the Profile singleton as it is at that moment.
     */
    public List<Child> childrenWithAccess = Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.VACATION);
    public Vacation vacationItem;
    public MenuTopbar headerMenu;

    /**
     * Callback on creation
     * @param savedInstanceState Instance
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacation);
        int userId = getIntent().getIntExtra("userid",0);
        vacation = findViewById(R.id.activity_vacation_menu);
        vacation.init(userId, new ViewUtils.SaveResponse() {
            
            @Override
            public void save() {
                VacationActivity.this.save();
            }
        }, childrenWithAccess);
        headerMenu = findViewById(R.id.activity_vacation_top);
        headerMenu.init(this.getResources().getString(R.string.tabbar_item_vacation),
                new MenuTopbar.HeaderResponse() {
                    @Override
                    public void accept() {
                        save();
                        // The cache flag is set right after save starts, whatever the outcome of
                        // the request.
                        AppCacheUtils.getInstance(VacationActivity.this).setVacationAbsense(true);
                    }

                    @Override
                    public void cancel() {
                        finish();
                    }
                });
        Bundle b = getIntent().getExtras();
        vacationItem = b == null ? null : (Vacation) b.getSerializable("item");
        if (vacationItem != null) {
            vacation.setValues(vacationItem, new DeleteListener() {
                @Override
                public void delete() {
                    // The delete response handler calls finish once the server confirms.
                    deleteVacation();
                }
            });
        }
    }

    /**
     * Deletes a vacation item from the backend
     */
    private void deleteVacation() {
        // Deleting only applies to an existing item passed in through the intent.
        if (vacationItem == null) return;
        new VolleyFeedHandles(this)
                .deleteAbsense(vacationItem.Id,
                        new NetworkListener<String>() {
                            @Override
                            public void acceptResponse(String data) {
                                Toast.makeText(VacationActivity.this,
                                        getResources()
                                                .getString(R.string.vacation_activity_alert_deleted),
                                        Toast.LENGTH_LONG)
                                        .show();
                                finish();
                            }

                            @Override
                            public void onError(String msg, int code) {
                                Toast.makeText(VacationActivity.this, getString(R.string.general_error), Toast.LENGTH_LONG).show();
                            }
                        });
    }

    /**
     * Sends the data to backend
     */
    private void save() {
        // A null array means there is nothing to send: no request is made and the progress
        // indicator is hidden.
        AbsenceData[] data = vacation.getVacationData();
        if (data != null) {
            VolleyFeedHandles vfh = new VolleyFeedHandles(VacationActivity.this);
            if ( vacationItem != null) {
                // USER HAS CLICKED AN EXISTING VACATION, UPDATE IT
                // USE THE DATA WHOSE USERID MATCHES THE VACATION ITEM
                AbsenceData d = null;
                // When more than one entry matches the item's UserId, the last match is the one
                // sent.
                for (AbsenceData a: data) {
                    if(a.UserId == vacationItem.UserId)
                        d = a;
                }
                vfh.putAbsence(
                        vacationItem.Id,
                        d, new NetworkListener<JSONObject>() {
                            @Override
                            public void acceptResponse(JSONObject object) {
                                Toast.makeText(VacationActivity.this, getResources().getString(R.string.vacation_activity_alert_saved), Toast.LENGTH_LONG).show();
                                finish();
                            }

                            @Override
                            public void onError(String msg, int code) {
                                // On an error only the progress indicator is hidden; the form
                                // stays open for another try and no message is shown.
                                headerMenu.setProgressVisible(false);
                            }
                        });
            } else {
                // USER HASN'T CLICKED AN EXISTING VACATION, CREATE A NEW ONE
                vfh.postAbsence(
                        data, new NetworkListener<AbsenceData>() {
                            @Override
                            public void acceptResponse(AbsenceData data) {
                                Toast.makeText(VacationActivity.this, getResources().getString(R.string.vacation_activity_alert_saved), Toast.LENGTH_LONG).show();
                                finish();
                            }

                            @Override
                            public void onError(String msg, int code) {
                                headerMenu.setProgressVisible(false);
                            }
                        }
                );
            }
        } else {
            headerMenu.setProgressVisible(false);
        }
    }
}
