/*
 * Shows a dashboard with three buttons: make a plan, apply a nicotine plan, and log in. The login
 * button is shown only while the current measurement has no contact. Each button is wired to one
 * shared click listener that tells them apart by view id. A posted runnable sizes a spacer view to
 * the window's top inset. The login button's visibility is refreshed whenever the fragment resumes
 * or becomes unhidden.
 */
package app.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.sync.DisplayFragment;

import util.AppUtils;
import util.ReminderScheduler;

import com.sollelia.activitys.MainActivity;
import com.sollelia.activitys.account.LoginPage;
import com.sollelia.activitys.makeplan.LastSmokingTimeActivity;
import com.yalantis.ucrop.R;

public class QuickActionFragment extends DisplayFragment {

    /**
     * One listener serves all three buttons, so a new button needs both a setOnClickListener call
     * in onCreateView and a branch here.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.linearlayout_button_makeplan) {
                Intent intent = new Intent();
                intent.setClass(activity, LastSmokingTimeActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.linearlayout_button_nicotine) {
                // Applies a plan built from these fixed arguments and the app's current plan, then
                // asks MainActivity to refresh; the cast requires the host activity to be a
                // MainActivity.
                ReminderScheduler.applyPlan(activity, 3, 0, 0, 0, false, app.getPlan());
                ((MainActivity)activity).refreshIfNeeded();
            } else if (v.getId() == R.id.linearlayout_button_login) {
                Intent intent = new Intent();
                intent.setClass(activity, LoginPage.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Uses getView(), so it must only run after onCreateView has returned a view; both callers run
     * at points where the view already exists.
     */
    private void updateLoginButton() {
        if (AppUtils.hasAnyContact(app.getMeasurement()) == true)
        {
            getView().findViewById(R.id.linearlayout_button_login).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.linearlayout_button_login).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        rootView.findViewById(R.id.linearlayout_button_makeplan).setOnClickListener(clickListener);
        rootView.findViewById(R.id.linearlayout_button_nicotine).setOnClickListener(clickListener);
        rootView.findViewById(R.id.linearlayout_button_login).setOnClickListener(clickListener);

        // Deferred with post so the window inset is read once the view is attached; the spacer
        // keeps its layout height when the inset is zero or negative.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                int topPadding = AppUtils.getTopInset(context, activity.getWindow());
                if (topPadding > 0) {
                    View padding = rootView.findViewById(R.id.view_toolbar_padding);
                    ViewGroup.LayoutParams params = padding.getLayoutParams();
                    params.height = topPadding;
                    padding.setLayoutParams(params);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The activity check skips the refresh if visibility changes before the fragment is
        // attached.
        if (!hidden && activity != null) {
            updateLoginButton();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment is skipped here and refreshed later through onHiddenChanged.
        if (!isHidden()) {
            updateLoginButton();
        }
    }
}
