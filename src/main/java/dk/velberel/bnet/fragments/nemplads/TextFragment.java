/*
 * Shows one titled block of HTML text in a tab, taking the tab title and a TextTypes name from the
 * fragment arguments. After the view exists, it requests the text for that type and renders the
 * reply into the body view.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.nemplads.TextTypes;
import dk.velberel.bnet.models.nemplads.TextWrapper;

public class TextFragment extends Fragment {

	public TextTypes textType;
	public TextView header;
	public TextView text;

	// ===========================================================
	// Public methods
	// ===========================================================

	public TextTypes getTextType() {
		return textType;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The views are found through this fragment's own view, so each instance uses its own
		// views.
		header = (TextView) getView().findViewById(R.id.tvNemPladsTextHeader);
		text = (TextView) getView().findViewById(R.id.tvNemPladsText);

		String tabTitle = getArguments().getString("tabTitle");
		header.setText(tabTitle);

		// valueOf throws IllegalArgumentException if the argument is not the exact name of a
		// TextTypes constant.
		textType = TextTypes.valueOf(getArguments().getString("textType"));

		VolleyFeedHandles handles = new VolleyFeedHandles(getActivity());
		handles.nemplads_getTextTask(textType, new NetworkListener<TextWrapper>() {
			@Override
			public void onError(String errorMessage, int errorCode) {
				// The fragment may have left its activity by the time the response arrives, in
				// which case no toast is shown.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void acceptResponse(TextWrapper object) {
				// The HTML string is rendered as markup.
				text.setText(Html.fromHtml(object.getHtml()));
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.nemplads_display_text_fragment, container, false);
	}
}
