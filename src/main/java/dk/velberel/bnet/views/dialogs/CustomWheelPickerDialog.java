/*
 * Prepares an alert dialog builder whose body is an inflated wheel picker layout, filled during
 * construction with a fixed three-entry string array.
 */
package dk.velberel.bnet.views.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.views.CustomStringWheelPicker;

public class CustomWheelPickerDialog extends AlertDialog.Builder
{
    public View mMainView;

    public CustomWheelPickerDialog(@NonNull Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        mMainView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_wheel_picker, null);
        // The view is cast to the custom wheel picker type so init can be called on it. Both
        // constructors run this method, so the view is already set on the builder before any show.
        CustomStringWheelPicker picker = (CustomStringWheelPicker) mMainView.findViewById(R.id.wheelpicker_dialog_custom_picker);
        String[] values = new String[]{"Bertram", "Kaaarl", "Leeeeeif"};
        picker.init(values);
        setView(mMainView);
    }

    public CustomWheelPickerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        initViews();
    }
}
