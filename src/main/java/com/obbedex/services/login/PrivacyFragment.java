/*
 * Shows the SDK's privacy consent page and reports the user's choice to the SDK handler.
 * Confirming finishes the host activity, reports acceptance and logs privacy event 3. Cancelling
 * logs event 2 and opens an exit dialog: its confirm button finishes the activity and reports
 * refusal, and its close button only dismisses it. The policy text comes from the privacy_content
 * argument and is rendered as HTML on every resume.
 */
package com.obbedex.services.login;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.ErrorLogger;
import com.obbedex.services.external.hex.GameEventReporter;

import java.util.HashMap;

public class PrivacyFragment extends BaseFragment implements FragmentBackHandler {
    private View rootView;
    private Dialog confirmDialog;

    /**
     * The arguments start with no entries, so unless privacy_content is added before onResume the
     * tips view gets the empty default.
     */
    public static PrivacyFragment newInstance() {
        PrivacyFragment fragment = new PrivacyFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a new centered dialog on each call and replaces the field; the transparent window
     * background leaves only the layout's own drawing visible.
     */
    private void showExitConfirmDialog() {

        confirmDialog = new Dialog(getActivity(), ResourceHelper.getResourceId("style","MuMuSdkDialogThemeCenterDisplay"));
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(ResourceHelper.getResourceId("layout","mumu_sdk_privacy_cancel_dialog"));
        if (confirmDialog.getWindow() != null) {
            Window dialogWindow = confirmDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            if (lp != null) {
                lp.gravity = Gravity.CENTER;
                dialogWindow.setAttributes(lp);
            }
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        confirmDialog.findViewById(ResourceHelper.getResourceId("id","mumu_sdk_dialog_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refusal path: the dialog is dismissed before the activity is finished, and false
                // is reported even when no delegate is found.
                if (null != confirmDialog) {
                    confirmDialog.dismiss();
                    BaseActivityDelegate baseActivityApi = getBaseActivityApi();
                    if (null != baseActivityApi) {
                        baseActivityApi.finishActivity(mAc);
                    }
                    MuMuApiImpl.getInstance().getHandler().onPrivacyResult(false,"");
                }
            }
        });
        // Close only dismisses the dialog and leaves the user on the consent page.
        confirmDialog.findViewById(ResourceHelper.getResourceId("id","mumu_sdk_dialog_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != confirmDialog) {
                    confirmDialog.dismiss();
                }

            }
        });
        confirmDialog.show();

    }

    /**
     * Returns true for every back press, so the page's buttons are its only way out.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       rootView = LayoutInflater.from(getContext()).inflate(ResourceHelper.getResourceId("layout","mumu_sdk_privacy_dialog_page"), container, false);
        rootView.findViewById(ResourceHelper.getResourceId("id","mumu_sdk_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acceptance finishes the host activity first, then reports true and logs the
                // event.
                BaseActivityDelegate baseActivityApi = getBaseActivityApi();
                if (null != baseActivityApi) {
                    baseActivityApi.finishActivity(mAc);
                }
                MuMuApiImpl.getInstance().getHandler().onPrivacyResult(true,"");
                HashMap<String, Object> params = new HashMap<>();
                params.put("privacy_dialog_event", 3);
                GameEventReporter.trackEventWithParams("privacy_dialog_event", params);
            }
        });

        rootView.findViewById(ResourceHelper.getResourceId("id","mumu_sdk_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reports no result; it logs the event and asks again through the exit
                // dialog.
                HashMap<String, Object> params = new HashMap<>();
                params.put("privacy_dialog_event", 2);
                GameEventReporter.trackEventWithParams("privacy_dialog_event", params);
                showExitConfirmDialog();
            }

        });


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read in onResume, after onCreateView has set rootView, so the text is applied again on
        // every resume.
        String url = getArguments().getString("privacy_content", "");
        // A missing tips view or a view of the wrong type is logged here instead of crashing the
        // page.
        try{
            HtmlTextView tv_tips = rootView.findViewById(ResourceHelper.getResourceId("id","mumu_sdk_tips"));
            tv_tips.setText(Html.fromHtml(url), TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            ErrorLogger.logError(e);
        }

    }
}
