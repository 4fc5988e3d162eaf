/*
 * Builds the About screen. It inflates the layout and fills the body text in one of two ways: from
 * an HTML template with named placeholders, or from a format string with mailto and web links. It
 * also shows the installed version name. onCreateView binds the three TextViews before calling
 * either text method, since both write to them, and a config flag picks which text path runs.
 */
package dk.velberel.bnet.fragments.settings;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.Config;

public class AboutPreferenceFragment extends PreferenceFragment {

    public TextView headerTextView;
    public TextView aboutTextView;
    public TextView versionTextView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be bound before the text methods below run, because both methods write
        // into these fields.
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        headerTextView = view.findViewById(R.id.about_header);

        aboutTextView = view.findViewById(R.id.about_text);


        versionTextView = view.findViewById(R.id.about_version);

        String appName = getString(R.string.app_name);
        String solutionName = getString(R.string.solution_name);
        if(Config.client_has_about_html_version) {
            setAboutTextHtml(appName, solutionName);
        } else {
            setAboutTextOld(appName);
        }



        String version = getString(R.string.settings_menuitem_version);
        // The version comes from the package manager for this app's own package; if the lookup
        // throws, the helper returns null.
        String appVersion = GetAppVersionName((ApplicationContext) getActivity().getApplicationContext());

        versionTextView.setText(version + ": " + appVersion);

        return view;
    }

    private void setAboutTextOld(String appName) {
        // Html.fromHtml treats plain newlines as whitespace, so they are turned into br tags to
        // keep the line breaks in the resource.
        String aboutText = getString(R.string.more_menu_settings_about_text).replace("\n", "<br>");
        String headerAbout = getString(R.string.settings_menuitem_about_detail_header_about);
        String email = "info@company.example";
        String websiteUrl = "http://company.example";
        String emailLink = String.format("<a href=\"mailto:%1$s\">%1$s</a>", email);
        String websiteLink = String.format("<a href=%1$s>%1$s</a>", websiteUrl);

        String header = headerAbout + " " + appName;
        // The resource text is a format string, and the app name, website link and email link are
        // passed as arguments one to three.
        String full = String.format(aboutText, appName, websiteLink, emailLink);

        CharSequence aboutTextSpanned = Html.fromHtml(full);

        headerTextView.setText(header);
        aboutTextView.setText(aboutTextSpanned);
        // Without LinkMovementMethod the anchors render as styled text but do not respond to taps.
        aboutTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setAboutTextHtml(String appName, String customerName) {
        // In this mode the header is hidden and all visible text comes from the HTML resource.
        headerTextView.setVisibility(View.GONE);


        String aboutText = getString(R.string.more_menu_about_html_text);

        // String.replace swaps every occurrence, so a placeholder may appear several times in the
        // template.
        aboutText = aboutText.replace("{APP_NAME}", appName);
        aboutText = aboutText.replace("{CUSTOMER_NAME}", customerName);

        aboutTextView.setMovementMethod(LinkMovementMethod.getInstance());
        aboutTextView.setText(Html.fromHtml(aboutText));

    }


    private String GetAppVersionName(ApplicationContext context) {
        String versionName  = null;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }
}
