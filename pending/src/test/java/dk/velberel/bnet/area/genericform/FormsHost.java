package dk.velberel.bnet.area.genericform;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import dk.velberel.bnet.activities.ActivityCallbackListener;

import java.util.ArrayList;
import java.util.List;

/** Hosts the form screens in the tests as the app's main activity does: one fragment shown at a time. */
public class FormsHost extends AppCompatActivity implements ActivityCallbackListener {
    public final List<Fragment> shown = new ArrayList<>();

    @Override
    public void switchFragment(Fragment fragment) {
        shown.add(fragment);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
    }

    @Override
    public void setProgressVisibility(boolean visible) {
    }

    @Override
    public void removeLastFragment() {
        removeLastFragment(1);
    }

    @Override
    public void removeLastFragment(int step) {
        shown.remove(shown.size() - 1);
    }
}
