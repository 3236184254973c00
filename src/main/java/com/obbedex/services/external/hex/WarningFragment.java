/*
 * Shows a warning screen with HTML content and two buttons that behave the same way. Each button
 * closes the hosting activity, first logging the user out when the need_logout argument is set.
 * newInstance packs the text and the flag into the fragment arguments that initViews reads, so the
 * fragment must be created through it. The root view is inflated once and reused across
 * onCreateView calls. Logging out marks the saved session as logged out, then queues teardown of
 * the H5 launch activity, the floating ball and the heartbeat on the activity delegate.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.ActivityNavigator;
import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.heart.HeartBeatManager;
import com.obbedex.services.view.FloatingBallManager;

public class WarningFragment extends BaseFragment implements FragmentBackHandler {

    private View rootView;

    public static Fragment newInstance(String reason, boolean needLogout) {
        Fragment fragment = new WarningFragment();
        Bundle bundle = new Bundle();
        bundle.putString("warning_content", reason);
        bundle.putBoolean("need_logout", needLogout);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true on every back press without doing anything else.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_child_defend_warning_layout"), container, false);
        } else {
            // A reused view may still be attached to its previous parent, so it is detached first,
            // since Android does not allow adding a view that already has a parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        // Runs on every call, so the text and click listeners are bound again on the reused view.
        initViews();
        return rootView;
    }

    private void initViews() {
        TextView warningContent = (TextView) rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_warning_content"));
        final View closeBtn = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_close_btn"));
        final View warningBtn = rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_warning_btn"));

        final String content = (String) getArguments().get("warning_content");
        // Unboxing assumes newInstance set the flag. Without it the value is null and this line
        // throws.
        final boolean needLogout = (Boolean) getArguments().get("need_logout");
        // The scrolling movement method lets long warning text scroll inside the TextView, and
        // fromHtml renders the reason as HTML markup.
        warningContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        warningContent.setText(Html.fromHtml(content));

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (needLogout) {
                    logout();
                }
                getBaseActivityApi().finishActivity(mAc);
            }
        });

        warningBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (needLogout) {
                    logout();
                }
                getBaseActivityApi().finishActivity(mAc);
            }
        });
    }

    private void logout() {
        // With no saved session, the session update and the logout report are skipped, but the
        // remaining teardown still runs.
        LoginSession session = UserManager.getInstance().getLoginAccount();
        if (session != null) {
            session.setLogin(false);
            AnalyticsReporter.reportGameLogout();
            UserManager.getInstance().saveAccount(session);
        }

        ErrorLogger.logInfo("[app <-- sdk] gameInfo");
        BaseActivityDelegate activity = getBaseActivityApi();
        if (activity != null) {
            // The teardown is queued on the activity delegate rather than run here, and it is
            // skipped when there is no delegate.
            activity.addPendingRunnable(new Runnable() {
                @Override
                public void run() {
                    ActivityNavigator.finishActivities("com.obbedex.services.activity.H5LaunchActivity");
                    FloatingBallManager.getInstance().hide();

                    MuMuApiImpl.getInstance().getHandler().onLogout(202);

                    HeartBeatManager.getInstance().destroy(false);
                }
            });
        }
    }
}
