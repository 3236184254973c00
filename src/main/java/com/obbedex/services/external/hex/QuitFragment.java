/*
 * Exit screen that asks the player to confirm quitting and shows an ad image meanwhile.
 * onCreateView inflates the layout, wires the title-bar close and cancel buttons to exitGame and
 * the confirm button to exitGameWithAd, then starts loadQuitAd. Both exit paths report to the quit
 * handler, with false from exitGame and true from exitGameWithAd, and then close the host activity
 * through finishActivity. loadQuitAd requests ads only for a logged-in account with a token, shows
 * the first ad's image and makes a tap open its link; an empty list, a request error or a failed
 * image load falls back to a bundled default image.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obbedex.services.activity.ActivityRegistry;
import com.obbedex.services.activity.BaseActivityDelegate;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.view.TitleBarView;

public class QuitFragment extends Fragment {

    /**
     * Assigned in onCreateView before loadQuitAd runs; the ad callbacks and showDefaultAd all
     * write to it.
     */
    private ImageView adImage;

    private void finishActivity() {
        Activity activity = getActivity();
        // An activity registered with a delegate is closed through that delegate; an unregistered
        // activity is finished directly.
        BaseActivityDelegate baseActivityDelegate = ActivityRegistry.getInstance().getActivityApi(activity);
        if (baseActivityDelegate != null) {
            baseActivityDelegate.finishActivity(activity);
        } else {
            activity.finish();
        }
    }

    private void exitGame() {
        MuMuApiImpl.getInstance().getHandler().onQuit(false);
        finishActivity();
    }

    /**
     * Takes no arguments; the fragment reads everything it needs from resources and the ad
     * request.
     */
    public static QuitFragment newInstance() {
        return new QuitFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        View view = inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_quit"), viewGroup, false);
        TitleBarView titleBarView = (TitleBarView)view.findViewById(ResourceHelper.getResourceId("id","mumu_sdk_feedback_title_bar_view"));
        titleBarView.setTitle(ResourceHelper.getResourceId("drawable","mumu_sdk_icon_quit"), getString(ResourceHelper.getResourceId("string","mumu_sdk_exit_game")));
        titleBarView.setCloseListener(new View.OnClickListener() {
            public void onClick(View view) {
                QuitFragment.this.exitGame();
            }
        });
        this.adImage = (ImageView)view.findViewById(ResourceHelper.getResourceId("id","mumu_sdk_exit_img"));
        view.findViewById(ResourceHelper.getResourceId("id","mumu_sdk_exit_confirm")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                QuitFragment.this.exitGameWithAd();
            }
        });
        view.findViewById(ResourceHelper.getResourceId("id","mumu_sdk_exit_cancel")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                QuitFragment.this.exitGame();
            }
        });
        // Called last so adImage is already bound when the request result or the default image
        // fills it.
        loadQuitAd();
        return view;
    }

    private void loadQuitAd() {
        // Without an attached activity there is nothing to build the request callback from, so the
        // slot is left without any image.
        if (getActivity() == null) {
            return;
        }
        LoginSession loginAccount = UserManager.getInstance().getLoginAccount();
        // Only an account with a non-empty token causes a network request; a missing account or
        // token goes straight to the default image below.
        if ( loginAccount != null && !TextUtils.isEmpty(loginAccount.getToken()) ) {
            MumuApiClient.getInstance().fetchAds(new ResponseCallback<QuitAdsResponse>(getActivity()) {
                public void onSuccess(QuitAdsResponse adsResponse) {
                    // The response can arrive after the screen has gone, so a detached or
                    // finishing activity makes the callback do nothing.
                    if (QuitFragment.this.getActivity() != null && !QuitFragment.this.getActivity().isFinishing()) {
                        if (adsResponse == null || adsResponse.getAds() == null || adsResponse.getAds().isEmpty()) {
                            QuitFragment.this.showDefaultAd();
                            return;
                        }
                        // Only the first ad in the list is used; any others are ignored.
                        final QuitAdsResponse.Ad ad = adsResponse.getAds().get(0);
                        QuitFragment.this.adImage.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                // A failure to open the link, such as no app able to handle the
                                // URL, is logged instead of thrown; the new-task flag lets the
                                // view intent start in its own task.
                                try {
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.setData(Uri.parse(ad.getUrl()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    QuitFragment.this.startActivity(intent);
                                } catch (Exception e) {
                                    ErrorLogger.log(e);
                                }
                            }
                        });
                        ImageLoader.LoadOptions loadOptions = new ImageLoader.LoadOptions();
                        loadOptions.setLocal(true);
                        // Requests the image at the slot's current measured size.
                        loadOptions.setSize(QuitFragment.this.adImage.getMeasuredWidth(), QuitFragment.this.adImage.getMeasuredHeight());
                        new ImageLoader(QuitFragment.this.getActivity()).load(ad.getImage(), new ImageLoader.LoadCallback() {
                            public void onFailed() {
                                // A failed image load shows the same default image as an empty
                                // list or a request error.
                                QuitFragment.this.showDefaultAd();
                            }

                            public void onLoaded(Bitmap bitmap) {
                                QuitFragment.this.adImage.setImageBitmap(bitmap);
                            }
                        }, loadOptions);
                    }
                }

                public void onError(int code, String message) {
                    if (QuitFragment.this.getActivity() != null && !QuitFragment.this.getActivity().isFinishing()) {
                        QuitFragment.this.showDefaultAd();
                    }
                }
            });
            return;
        }
        showDefaultAd();
    }

    private void showDefaultAd() {
        // Bundled fallback image, used whenever no ad image can be shown.
        this.adImage.setImageResource(ResourceHelper.getResourceId("drawable","mumu_sdk_default_quit_ad_img"));
    }

    private void exitGameWithAd() {
        MuMuApiImpl.getInstance().getHandler().onQuit(true);
        finishActivity();
    }
}
