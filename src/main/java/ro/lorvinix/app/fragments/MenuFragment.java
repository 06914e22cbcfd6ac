/*
 * Side menu that turns taps on six entries into screen changes and marks the tab that matches the
 * host activity. onCreateView inflates the layout, keeps it in rootView and registers the fragment
 * as click listener for every entry. onClick maps the tapped view id to an activity class and
 * hands it to the host through openScreen. The highlight is set from onAttach and again in
 * onResume; both paths go through highlightTab, which does nothing until rootView exists.
 */
package ro.lorvinix.app.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ro.lorvinix.app.R;
import ro.lorvinix.app.activities.ActivityWithMenu;
import ro.lorvinix.app.activities.ClippedOffersActivity;
import ro.lorvinix.app.activities.MessagesActivity;
import ro.lorvinix.app.activities.SettingsActivity;
import ro.lorvinix.app.activities.ViewOffersActivity;
import ro.lorvinix.app.activities.ViewRewardsActivity;
import ro.lorvinix.app.util.AppFonts;

public class MenuFragment extends Fragment implements View.OnClickListener {
    /**
     * Only these three entries take part in highlighting; settings, messages and help are never
     * restyled.
     */
    private static final int[] tabIds = new int[]{
            R.id.fragment_menu_v_tab_location,
            R.id.fragment_menu_v_tab_rewards,
            R.id.fragment_menu_v_tab_budget
    };

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu, container);

        rootView
                .findViewById(R.id.fragment_menu_v_tab_location)
                .setOnClickListener(this);

        rootView
                .findViewById(R.id.fragment_menu_v_tab_rewards)
                .setOnClickListener(this);

        rootView
                .findViewById(R.id.fragment_menu_v_tab_budget)
                .setOnClickListener(this);

        rootView
                .findViewById(R.id.fragment_menu_v_settings)
                .setOnClickListener(this);

        rootView
                .findViewById(R.id.fragment_menu_v_warning_messages)
                .setOnClickListener(this);

        rootView
                .findViewById(R.id.fragment_menu_v_help)
                .setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // onAttach runs before onCreateView, so on first attach rootView is still null and
        // highlightTab returns at once; the onResume call is what applies the highlight in that
        // case.
        updateSelectedTab(activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Guards against a detached fragment; with null, no instanceof branch in updateSelectedTab
        // would match, so nothing would change either way.
        if (getActivity() != null) {
            updateSelectedTab(getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored. The help entry opens SettingsActivity, the same target
        // as the settings entry.
        switch (v.getId()) {
            case R.id.fragment_menu_v_tab_location:
                openScreen(ViewOffersActivity.class);
                break;
            case R.id.fragment_menu_v_tab_rewards:
                openScreen(ViewRewardsActivity.class);
                break;
            case R.id.fragment_menu_v_tab_budget:
                openScreen(ClippedOffersActivity.class);
                break;
            case R.id.fragment_menu_v_settings:
                openScreen(SettingsActivity.class);
                break;
            case R.id.fragment_menu_v_warning_messages:
                openScreen(MessagesActivity.class);
                break;
            case R.id.fragment_menu_v_help:
                openScreen(SettingsActivity.class);
                break;
        }
    }

    /**
     * Picks the tab by the activity's type, subclasses included; a host of any other type leaves
     * every tab's typeface as it is.
     */
    private void updateSelectedTab(final Activity activity) {
        if (activity instanceof ViewOffersActivity) {
            highlightTab(R.id.fragment_menu_v_tab_location);
        } else if (activity instanceof ViewRewardsActivity) {
            highlightTab(R.id.fragment_menu_v_tab_rewards);
        } else if (activity instanceof ClippedOffersActivity) {
            highlightTab(R.id.fragment_menu_v_tab_budget);
        }
    }

    private void highlightTab(final int viewId) {
        if (rootView == null) {
            return;
        }

        // Walks all three tab ids: the chosen one gets the gothamBook face, and the others keep
        // their current face with the style set to NORMAL. Each id must resolve to a TextView in
        // rootView or the cast fails. Example: for the rewards id, location and budget keep their
        // faces and rewards switches to gothamBook.
        for (int id : tabIds) {
            TextView viewById = (TextView) rootView.findViewById(id);

            if (id != viewId) {
                viewById.setTypeface(viewById.getTypeface(), Typeface.NORMAL);
            } else {
                viewById.setTypeface(AppFonts.gothamBook, Typeface.NORMAL);
            }
        }
    }

    /**
     * Navigation is delegated to the host, and only happens when it implements ActivityWithMenu,
     * which closes the menu and starts activityClass; any other host, or none, makes the tap do
     * nothing.
     */
    private void openScreen(final Class<? extends Activity> activityClass) {
        final FragmentActivity activity = getActivity();

        if (activity instanceof ActivityWithMenu) {
            ((ActivityWithMenu) activity).closeMenuAndStartActivity(activityClass);
        }
    }
}
