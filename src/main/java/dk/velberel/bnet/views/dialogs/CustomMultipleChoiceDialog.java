/*
 * Shows a titleless list dialog built from a custom layout that holds its own title text and a
 * list view. Construction inflates the layout and looks up the views. init then fills the title
 * and list and installs the layout as content, so init must run before the dialog is shown. Item
 * taps go to whatever listener setListViewListener attaches.
 */
package dk.velberel.bnet.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import dk.velberel.bnet.R;

import java.util.ArrayList;

public class CustomMultipleChoiceDialog extends Dialog
{
    public View mainView;
    public ListView listView;
    public TextView tvTitle;

    public CustomMultipleChoiceDialog(Context context) {
        super(context);
        setCancelable(true);
        initViews();
    }

    private void initViews() {
        mainView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_multiple_choice, null);
        listView = mainView.findViewById(R.id.listview_select_dialog_item);
        tvTitle = mainView.findViewById(R.id.textview_dialog_title_text);
    }

    public void init(ArrayList<DialogItemModel> items, String title) {
        tvTitle.setText(title);
        initAdapter(listView, items);
        // The window feature has to be requested before setContentView, which is why this call
        // sits between the adapter setup and the content step.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mainView);
    }

    private void initAdapter(ListView listView, ArrayList<DialogItemModel> items) {
        MultipleChoiceDialogAdapter adapter = new MultipleChoiceDialogAdapter(getContext(), items);
        listView.setAdapter(adapter);
    }

    public void setListViewListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public CustomMultipleChoiceDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCancelable(true);
        initViews();
    }
}
