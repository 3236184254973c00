/*
 * Runs the in-app upgrade screen for the UpgradeInfo passed in the fragment arguments, driving
 * downloads through the shared UpgradeChecker.INSTANCE. Button clicks call download, pause, resume
 * or install on that checker, and the checker reports back through the UpgradeListener callbacks.
 * Each callback turns into one UpgradeState, which showStateWithMessage maps to layout visibility
 * and to the progress view. The fragment registers as a listener in onCreateView and unregisters
 * in onDestroy, reports display, download and install actions through GameEventReporter, and
 * claims every back press.
 */
package com.obbedex.services.external.hex;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obbedex.services.activity.ActivityInitializer;
import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.MuMuUpgradeView;

import java.io.Serializable;
import java.util.Iterator;

public class UpgradeFragment extends BaseFragment implements FragmentBackHandler, UpgradeChecker.UpgradeListener {
    private View rootView;
    private View displayLayout;
    private View operateLayout;
    private View operateBoard;
    private View doneBoard;
    /**
     * Stays null when the arguments lack an UpgradeInfo. reportEvent checks this field before
     * reading it.
     */
    private UpgradeInfo upgradeInfo;
    private MuMuUpgradeView upgradeView;
    private Button pauseButton;
    private Button resumeButton;
    private Button retryButton;

    private void showState(UpgradeFragment.UpgradeState state) {
        this.showStateWithMessage(state, "");
    }

    /**
     * PREPARE shows only the description layout. DOWNLOAD, PAUSE and ERROR show the operate board
     * with exactly one of pause, resume or retry. DONE swaps the operate board for the done board.
     * PREPARE has no case in the switch, so the upgrade view is left as it was.
     */
    private void showStateWithMessage(UpgradeFragment.UpgradeState state, String message) {
        this.displayLayout.setVisibility(UpgradeFragment.UpgradeState.PREPARE.equals(state) ? View.VISIBLE : View.GONE);
        this.operateLayout.setVisibility(UpgradeFragment.UpgradeState.PREPARE.equals(state) ? View.GONE : View.VISIBLE);
        this.operateBoard.setVisibility(UpgradeFragment.UpgradeState.DONE.equals(state) ? View.GONE : View.VISIBLE);
        this.doneBoard.setVisibility(UpgradeFragment.UpgradeState.DONE.equals(state) ? View.VISIBLE : View.GONE);
        this.resumeButton.setVisibility(UpgradeFragment.UpgradeState.PAUSE.equals(state) ? View.VISIBLE : View.GONE);
        this.pauseButton.setVisibility(UpgradeFragment.UpgradeState.DOWNLOAD.equals(state) ? View.VISIBLE : View.GONE);
        this.retryButton.setVisibility(UpgradeFragment.UpgradeState.ERROR.equals(state) ? View.VISIBLE : View.GONE);
        switch (state) {
            case DOWNLOAD:
                this.upgradeView.setState(UpgradeState.DOWNLOAD);
                // Each DOWNLOAD state resets the text to the default string. onProgress relies on
                // setProgress running after this call to overwrite it with real figures.
                this.upgradeView.setProgressText(this.getString(ResourceHelper.getResourceId("string", "mumu_sdk_upgrade_progress_default")));
                break;
            case ERROR:
                this.upgradeView.setState(UpgradeState.ERROR);
                // The message from onError is inserted into the error format string.
                this.upgradeView.setProgressText(String.format(this.getString(ResourceHelper.getResourceId("string", "mumu_sdk_upgrade_download_error")), message));
                break;
            case PAUSE:
                this.upgradeView.setState(UpgradeState.PAUSE);
                break;
            case DONE:
                this.upgradeView.setState(UpgradeState.DONE);
        }

    }

    private void reportEvent(String actionType) {
        if(this.upgradeInfo != null) {
            GameEventReporter.reportUpgrade(actionType, this.upgradeInfo.getVersion(), this.upgradeInfo.getUrl(), this.upgradeInfo.getMd5(), this.upgradeInfo.getSize());
        }

    }

    private void initViews() {
        Bundle bundle = this.getArguments();
        Serializable serializable = bundle.getSerializable("upgrade_data");
        if(serializable instanceof UpgradeInfo) {
            this.upgradeInfo = (UpgradeInfo)serializable;
        }

        // With no upgrade data the host activity is finished and no view field is assigned.
        if(this.upgradeInfo == null) {
            BaseActivityDelegate resultCallback = this.getBaseActivityApi();
            if(resultCallback != null) {
                resultCallback.finishActivity(this.mAc);
            }

        } else {
            this.displayLayout = this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_upgrade_layout_display"));
            this.operateLayout = this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_upgrade_layout_operate"));
            this.upgradeView = (MuMuUpgradeView)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_upgrade_view"));
            this.operateBoard = this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_upgrade_board_operate"));
            this.doneBoard = this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_upgrade_board_done"));
            TextView title = (TextView)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_upgrade_title"));
            TextView descriptionView = (TextView)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_upgrade_description"));
            Button okBtn = (Button)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_upgrade_start"));
            Button quitBtn = (Button)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_upgrade_quit"));
            this.pauseButton = (Button)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_upgrade_operate_pause"));
            this.resumeButton = (Button)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_upgrade_operate_resume"));
            this.retryButton = (Button)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_upgrade_operate_retry"));
            Button doneRetryBtn = (Button)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_upgrade_done_retry"));
            Button installBtn = (Button)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_upgrade_done_install"));
            title.setText(this.upgradeInfo.getTips());
            // Converts bytes to MiB for the size text. For example, 52428800 bytes gives 50.0.
            double size = (double) this.upgradeInfo.getSize() / 1048576.0D;
            descriptionView.setText(String.format(this.getString(ResourceHelper.getResourceId("string", "mumu_sdk_upgrade_tips_size")), size));
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UpgradeFragment.this.reportEvent("upgrade_download");
                    UpgradeChecker.INSTANCE.download(UpgradeFragment.this.upgradeInfo, false);
                }
            });
            quitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With IME support, every app task is finished and removed on API 21 and
                    // above, where getAppTasks exists, and then the process exits. Otherwise a
                    // HOME intent only sends the user to the launcher, and the app keeps running.
                    if(ImeSupport.isImeSupported()) {
                        if(Build.VERSION.SDK_INT >= 21) {
                            ActivityManager activityManager = (ActivityManager)UpgradeFragment.this.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                            if(activityManager != null) {
                                Iterator<ActivityManager.AppTask> taskIterator = activityManager.getAppTasks().iterator();

                                while(taskIterator.hasNext()) {
                                    ActivityManager.AppTask appTask = taskIterator.next();
                                    appTask.finishAndRemoveTask();
                                }
                            }
                        }

                        System.exit(0);
                    } else {
                        Intent homeIntent = new Intent("android.intent.action.MAIN");
                        homeIntent.addCategory("android.intent.category.HOME");
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        UpgradeFragment.this.getActivity().startActivity(homeIntent);
                    }

                }
            });
            this.pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UpgradeChecker.INSTANCE.pause();
                }
            });
            this.resumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UpgradeChecker.INSTANCE.resume();
                    UpgradeFragment.this.reportEvent("upgrade_download");
                }
            });
            this.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unlike the start button, this one reports the event after the download call
                    // rather than before it.
                    UpgradeChecker.INSTANCE.download(UpgradeFragment.this.upgradeInfo, false);
                    UpgradeFragment.this.reportEvent("upgrade_download");
                }
            });
            installBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UpgradeChecker.INSTANCE.install(UpgradeFragment.this.getActivity());
                    UpgradeFragment.this.reportEvent("upgrade_install");
                }
            });
            doneRetryBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes true where the other download calls pass false, and reports no event.
                    UpgradeChecker.INSTANCE.download(UpgradeFragment.this.upgradeInfo, true);
                }
            });
            // Every pass through initViews returns the screen to the PREPARE layout and logs
            // another display event.
            this.showState(UpgradeFragment.UpgradeState.PREPARE);
            this.reportEvent("upgrade_display");
        }
    }

    /**
     * Stores the envelope's UpgradeInfo under the "upgrade_data" key that initViews reads back.
     */
    public static Fragment newInstance(UpgradeEnvelope upgradeEnvelope) {
        Fragment fragment = new UpgradeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("upgrade_data", upgradeEnvelope.getUpgradeInfo());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDone() {
        this.showState(UpgradeFragment.UpgradeState.DONE);
    }

    @Override
    public void onError(int type, String message) {
        // The error type is ignored; only the message reaches the screen.
        this.showStateWithMessage(UpgradeFragment.UpgradeState.ERROR, message);
    }

    @Override
    public void onProgress(long current, long total) {
        this.showState(UpgradeFragment.UpgradeState.DOWNLOAD);
        // Works out whole percent with long division and clamps it to 0 to 100. For example,
        // 31457280 of 62914560 bytes gives 50, shown as 30.0 of 60.0 MiB.
        int progress = (int) Math.max(0L, Math.min(100L, current * 100L / total));
        String text = String.format(this.getString(ResourceHelper.getResourceId("string", "mumu_sdk_upgrade_progress")), current / 1048576.0D, total / 1048576.0D);
        this.upgradeView.setProgress(progress, text);
    }

    @Override
    public void onDownloadStart(UpgradeInfo upgradeEnvelope) {
        this.showState(UpgradeFragment.UpgradeState.DOWNLOAD);
    }

    @Override
    public void onDownloadResumed() {
        this.showState(UpgradeFragment.UpgradeState.DOWNLOAD);
    }

    @Override
    public void onPaused() {
        this.showState(UpgradeFragment.UpgradeState.PAUSE);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreations. A reused view is detached from its old
        // parent first, because Android refuses to add a view that still has a parent, and
        // endViewTransition clears any pending transition so the removal takes effect.
        if(this.rootView == null) {
            this.rootView = inflater.inflate(ResourceHelper.getResourceId("layout","mumu_sdk_upgrade_layout"), container, false);
        } else {
            ViewGroup parent = (ViewGroup)this.rootView.getParent();
            if(parent != null) {
                parent.endViewTransition(this.rootView);
                parent.removeView(this.rootView);
            }
        }

        this.initViews();
        ActivityInitializer.initialize(this.getActivity());
        // Registration lasts until onDestroy, so callbacks can arrive for as long as the fragment
        // exists.
        UpgradeChecker.INSTANCE.addListener(this);
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        UpgradeChecker.INSTANCE.removeListener(this);
        super.onDestroy();
    }

    /**
     * PREPARE is the description screen before any download. The other states mirror the
     * UpgradeChecker callbacks.
     */
    public enum UpgradeState {
        PREPARE,
        DOWNLOAD,
        PAUSE,
        DONE,
        ERROR
    }
}
