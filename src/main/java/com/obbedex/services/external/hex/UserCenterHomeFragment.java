/*
 * Shows the user center, with a title bar that has a message button and unread dot, the user id, a
 * nickname or mobile line with the VIP expiry, a level label, a growth bar and a grid of menu
 * items, and routes clicks to fragments or launched pages. onCreateView inflates the layout once
 * and calls initViews, which binds the views and fills them from UserManager's cached pay user.
 * loadUserInfo then fetches fresh data and, on success, replaces userInfo, stores it back as the
 * pay user and redraws the same views through updatePhone, updateLevel and updateGrowth. The bound
 * views and the adapter must exist before that callback runs, because it uses them without null
 * checks. The VIP and message clicks hide the root view, and onActivityResult shows it again.
 */
package com.obbedex.services.external.hex;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchHandler;
import com.obbedex.services.activity.MultiLaunchHelper;
import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.lifecycle.ILifecycleStartActivity;
import com.obbedex.services.usercenter.coupon.CouponFragment;
import com.obbedex.services.view.TitleBarView;

/**
 * User-center screen. It keeps its inflated root view across view re-creation, fills it from the
 * cached pay user first, and then refreshes it from the network.
 */
public class UserCenterHomeFragment extends BaseFragment {
   /**
    * Created in initViews. The success path of loadUserInfo calls notifyDataSetChanged on it, so
    * it must be set before that callback fires.
    */
   private GridAdapter adapter;
   /**
    * These four views are bound from rootView in initViews, and the update methods write to them
    * directly, so they stay null until initViews has run.
    */
   private TextView levelText;
   private TextView phoneText;
   private TextView growthText;
   private ProgressBar growthBar;
   /**
    * The same request code is used for the VIP page and for external menu links.
    */
   private static int requestCode = 1;
   /**
    * Set from the cache in initViews and replaced on each successful fetch. The grid adapter and
    * the VIP click read it at the time they run, and it is null when no pay user is cached.
    */
   private UserProfile userInfo;
   /**
    * Kept across onCreateView calls, so the same view tree and the fields bound from it survive
    * view re-creation.
    */
   private View rootView;
   private TitleBarView titleBar;

   /**
    * Routes a named menu action to its fragment. The password screens use the one-argument entry,
    * and all others use entry(fragment, true). An action matching nothing returns without
    * navigating.
    */
   private void entry(String action) {
      // Every branch assigns this before use. The password branches call entry(fragment)
      // themselves, and the other matches fall through to an entry(fragment, true) call:
      // "feedback" reaches the outer call and "gift" the inner one.
      BaseFragment fragment;
      if ("set_psw".equals(action)) {
         fragment = PasswordSettingFragment.newInstance();
         this.entry(fragment);
      } else {
         if ("change_psw".equals(action)) {
            fragment = ModifyPasswordFragment.newInstance();
            this.entry(fragment);
         } else {
            if ("change_mobile".equals(action)) {
               fragment = ChangePhoneFragment.newInstance();
            } else if ("feedback".equals(action)) {
               fragment = FeedbackFragment.newInstance();
            } else if ("my_message".equals(action)) {
               fragment = MessageFragment.newInstance();
            } else {
               // "coupon" and "wallet" open the same CouponFragment, differing only in the mode
               // string passed to it.
               if (!"coupon".equals(action)) {
                  if ("gift".equals(action)) {
                     fragment = GiftListFragment.newInstance();
                  } else {
                     if (!"wallet".equals(action)) {
                        // An unknown or null action leaves fragment unassigned, so this return is
                        // needed before the shared entry call.
                        return;
                     }

                     fragment = CouponFragment.newInstance("wallet");
                  }

                  this.entry(fragment, true);
                  return;
               }

               fragment = CouponFragment.newInstance("coupon");
            }

            this.entry(fragment, true);
         }
      }
   }

   public static UserCenterHomeFragment newInstance() {
      return new UserCenterHomeFragment();
   }

   /**
    * The string resource is formatted with currentExp and nextLevelDistance as its two arguments,
    * for example 120 and "80". progress is set on the bar as given, without scaling.
    */
   private void updateGrowth(int currentExp, int progress, String nextLevelDistance) {
      this.growthBar.setProgress(progress);
      this.growthText.setText(this.getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_growth"), currentExp, nextLevelDistance));
   }

   /**
    * The VIP click hides the root view before launching the page. Any returning result makes it
    * visible again, whatever the request or result code.
    */
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Null-checked, so a result that arrives while there is no root view is ignored.
      View rootView = this.getRootView();
      if (rootView != null && rootView.getVisibility() != View.VISIBLE) {
         rootView.setVisibility(View.VISIBLE);
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View inflatedView;
      // The root view is inflated once and then reused.
      if (this.rootView == null) {
         // attachToRoot is false: the view is only returned here and the fragment framework adds
         // it to container.
         inflatedView = inflater.inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_user_center"), container, false);
         this.rootView = inflatedView;
         this.initViews();
      } else {
         // On reuse, initViews runs again only when the retained view reports it is not dirty.
         boolean notDirty = !this.rootView.isDirty();
         ViewGroup parentView = (ViewGroup)this.rootView.getParent();
         // A View can have only one parent, so it must be detached from the old container before
         // it is returned. Ending the pending transition first stops a running removal animation
         // from keeping it attached.
         if (parentView != null) {
            parentView.endViewTransition(this.rootView);
            parentView.removeView(this.rootView);
         }

         if (notDirty) {
            this.initViews();
         }
      }

      // Runs on every view creation, so each return to this screen refetches user data.
      this.loadUserInfo();
      return this.rootView;
   }

   /**
    * An empty name is replaced by the "not bound" text. A non-null VIP expiry is appended after a
    * space, e.g. "Tom 2024-01-01".
    */
   private void updatePhone(String nickName, String expiredAt) {
      if (TextUtils.isEmpty(nickName)) {
         nickName = this.getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_not_bind_mobile_yet"));
      }

      String displayText = nickName;
      if (expiredAt != null) {
         displayText = nickName + " " + expiredAt;
      }

      this.phoneText.setText(displayText);
   }

   /**
    * A missing level name hides the label. Level 0 or below shows it disabled.
    */
   private void updateLevel(int level, String levelName) {
      if (TextUtils.isEmpty(levelName)) {
         this.levelText.setVisibility(View.GONE);
      } else {
         this.levelText.setVisibility(View.VISIBLE);
         this.levelText.setText(levelName);
         this.levelText.setEnabled(level > 0);
      }
   }

   /**
    * Called at the end of every onCreateView, after initViews has bound the views and created the
    * adapter that the success callback updates.
    */
   private void loadUserInfo() {
      // Failures leave the cached values on screen.
      MumuApiClient.getInstance().fetchUserInfo(0, new ResponseCallback<UserInfoResponse>(this.getActivity()) {
         @Override
         public void onError(int code, String message) {
         }

         @Override
         public void onSuccess(UserInfoResponse response) {
            // The response can arrive after the fragment is detached. getString and the views
            // would not be usable then, so the update is dropped.
            if (UserCenterHomeFragment.this.isAdded()) {
               // The converted profile is stored both here and as the shared pay user, so the
               // cache read in the next initViews sees this fetch.
               UserCenterHomeFragment.this.userInfo = UserProfile.convert(response);
               UserManager.getInstance().setPayUser(UserCenterHomeFragment.this.userInfo);
               TitleBarView titleBar = UserCenterHomeFragment.this.titleBar;
               UserProfile info = UserCenterHomeFragment.this.userInfo;
               boolean hasUnread = false;
               // This is the same rule as in initViews: the red dot shows only for a positive
               // unread count.
               if (info != null && info.getUnreadMsgCount() > 0) {
                  hasUnread = true;
               }

               titleBar.setRedDotVisible(hasUnread);
               // The grid counts and reads items straight from userInfo, so it must be refreshed
               // after userInfo is replaced.
               UserCenterHomeFragment.this.adapter.notifyDataSetChanged();
               // vipInfo may be null, and every later read is guarded. The fallbacks are level 0,
               // no level name (which hides the label), and the growth defaults below.
               VipInfo vipInfo = UserCenterHomeFragment.this.userInfo.getVipInfo();

               // This path shows the nick name, while initViews shows the stored mobile number.
               UserCenterHomeFragment.this.updatePhone(UserCenterHomeFragment.this.userInfo.getNickName(), vipInfo != null ? vipInfo.getExpiredAt() : null);
               int level = 0;
               if (vipInfo != null) {
                  level = vipInfo.getLevel();
               }

               String levelName;
               if (vipInfo != null) {
                  levelName = vipInfo.getLevelName();
               } else {
                  levelName = null;
               }

               UserCenterHomeFragment.this.updateLevel(level, levelName);
               // Without VIP info the growth text gets 1 as current experience, 0 progress and an
               // empty distance.
               int currentExp = 1;
               if (vipInfo != null) {
                  currentExp = vipInfo.getCurrentExp();
               }

               int progress = 0;
               if (vipInfo != null) {
                  progress = vipInfo.getPromotionProgress();
               }

               String nextLevelDistance = "";
               if (vipInfo != null) {
                  nextLevelDistance = vipInfo.getNextLevelDistance();
               }

               UserCenterHomeFragment.this.updateGrowth(currentExp, progress, nextLevelDistance);
            }
         }
      });
   }

   /**
    * Binds all views and fills them from the cached pay user, so the screen shows data before
    * loadUserInfo returns.
    */
   private void initViews() {
      Resources res = this.getResources();
      ErrorLogger.log("init", "size: " + res.getDimensionPixelOffset(ResourceHelper.getResourceId("dimen", "mumu_sdk_uc_dialog_growth_bar_margin_top")));
      this.titleBar = (TitleBarView)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
      this.titleBar.setTitle(this.getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_title")));
      this.titleBar.setBackListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            UserCenterHomeFragment.this.close();
         }
      });
      // Reads the cached pay user for the current uid. When none is cached, userInfo is null and
      // the grid starts empty until loadUserInfo succeeds.
      UserProfile cachedInfo = UserManager.getInstance().getPayUserByUid(UserManager.getInstance().getUid());
      this.userInfo = cachedInfo;
      VipInfo vipInfo;
      if (cachedInfo != null) {
         vipInfo = cachedInfo.getVipInfo();
      } else {
         vipInfo = null;
      }

      this.titleBar.showMessageButton();
      // Opens the message center as the H5 user center does; onActivityResult shows the root again.
      this.titleBar.setMessageListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            UserCenterHomeFragment.this.getRootView().setVisibility(View.GONE);
            // The callback routes the launcher's intent through this fragment's
            // startActivityForResult, so the result returns to onActivityResult above, which makes
            // the root visible again.
            LaunchHandler.launchMessageCenter(new ILifecycleStartActivity() {
               @Override
               public void startActivityFromFragment(Intent intent, int requestCode) {
                  UserCenterHomeFragment.this.startActivityForResult(intent, requestCode);
               }
            }, UserCenterHomeFragment.this.getActivity());
         }
      });
      TitleBarView titleBar = this.titleBar;
      titleBar.setRedDotVisible(this.userInfo != null && this.userInfo.getUnreadMsgCount() > 0);
      TextView nicknameText = (TextView)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_nickname"));
      // The uid is turned into a string and formatted into the id template for the nickname view.
      Object[] formatArgs = new Object[]{String.valueOf(UserManager.getInstance().getUid())};
      nicknameText.setText(String.format(this.getString(ResourceHelper.getResourceId("string", "mumu_sdk_user_center_id")), formatArgs));
      this.levelText = (TextView)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_level"));
      this.phoneText = (TextView)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_phone"));
      this.growthText = (TextView)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_growth_text"));
      this.growthBar = (ProgressBar)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_growth_bar"));
      String mobile = UserManager.getInstance().getMobile();
      String expiredAt;
      if (vipInfo != null) {
         expiredAt = vipInfo.getExpiredAt();
      } else {
         expiredAt = null;
      }

      this.updatePhone(mobile, expiredAt);
      // Without cached VIP info, level and growth keep their layout defaults until the network
      // result arrives.
      if (vipInfo != null) {
         this.updateLevel(vipInfo.getLevel(), vipInfo.getLevelName());
         int currentExp = vipInfo.getCurrentExp();
         int progress = vipInfo.getPromotionProgress();
         this.updateGrowth(currentExp, progress, vipInfo.getNextLevelDistance());
      }

      ((TextView)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_vip_entry"))).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            String url;
            // The common query string is joined with "&", so the VIP url is expected to already
            // carry a query part.
            findUrl: {
               // userInfo is read at click time, so data from a fetch that finished after
               // initViews is used.
               if (UserCenterHomeFragment.this.userInfo != null) {
                  VipInfo vip = UserCenterHomeFragment.this.userInfo.getVipInfo();
                  if (vip != null) {
                     StringBuilder builder = new StringBuilder();
                     // For example, a VIP url ending in "?a=1" gets "&" and then the common query
                     // string appended.
                     builder.append(vip.getUrl());
                     builder.append("&");
                     builder.append(MumuApiClient.getInstance().getCommonQueryString());
                     url = builder.toString();
                     break findUrl;
                  }
               }

               url = null;
            }

            // With no VIP info the launcher still runs, with an empty url.
            if (url == null) {
               url = "";
            }

            GameEventReporter.trackEvent("vip_clicked");
            // Launched from mAc with the shared static request code.
            MultiLaunchHelper.launchUrlForResult(UserCenterHomeFragment.this.mAc, url, UserCenterHomeFragment.requestCode);
            // Stays hidden until onActivityResult restores it.
            UserCenterHomeFragment.this.getRootView().setVisibility(View.GONE);
         }
      });
      GridView gridView = (GridView)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_grid"));
      // Created after userInfo is set from the cache, so the first layout pass draws the cached
      // items.
      this.adapter = new GridAdapter();
      gridView.setAdapter(this.adapter);
      gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MenuItem item = UserCenterHomeFragment.this.adapter.getItem(position);
            String action = item.getAction();
            // The event name uses the lowercased action, e.g. "usercenter_gift".
            if (!TextUtils.isEmpty(action)) {
               // toLowerCase() uses the default locale.
               GameEventReporter.trackEvent("usercenter_" + action.toLowerCase());
            }

            // Action type 2 opens the url inside a web fragment, and 3 launches it for a result.
            // Any other type is dispatched by action name.
            if (item.getActionType() == 2) {
               UserCenterHomeFragment.this.entry(WebLinkFragment.newInstance(item.getUrl()), true);
            } else if (item.getActionType() == 3) {
               MultiLaunchHelper.launchUrlForResult(UserCenterHomeFragment.this.mAc, item.getUrl(), UserCenterHomeFragment.requestCode);
            } else {
               UserCenterHomeFragment.this.entry(action);
            }

         }
      });
   }

   /**
    * Menu grid backed directly by userInfo's item list.
    */
   private class GridAdapter extends BaseAdapter {
      /**
       * All three are set in the constructor. labelOptions loads label images with caching and
       * local lookup, sized from the coupon item height and normal spacing dimensions.
       */
      ImageLoader imageLoader;
      ImageLoader.LoadOptions iconOptions;
      ImageLoader.LoadOptions labelOptions;

      /**
       * Uses getResources and getActivity, so it must be built while the fragment is attached, as
       * it is in initViews.
       */
      GridAdapter() {
         Resources res = UserCenterHomeFragment.this.getResources();
         res.getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_uc_item_icon_size"));
         int labelWidth = res.getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_spacing_normal"));
         int labelHeight = res.getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_coupon_item_height"));
         this.imageLoader = new ImageLoader(UserCenterHomeFragment.this.getActivity());
         this.labelOptions = (new ImageLoader.LoadOptions()).setCache(true).setLocal(true).setSize(labelHeight, labelWidth);
      }

      @Override
      public int getCount() {
         int count;
         // Null userInfo or a null item list yields an empty grid.
         if (UserCenterHomeFragment.this.userInfo != null && UserCenterHomeFragment.this.userInfo.getItems() != null) {
            count = UserCenterHomeFragment.this.userInfo.getItems().size();
         } else {
            count = 0;
         }

         return count;
      }

      @Override
      public MenuItem getItem(int position) {
         // Only valid for positions below getCount(), which guarantees userInfo and its items are
         // non-null.
         return UserCenterHomeFragment.this.userInfo.getItems().get(position);
      }

      @Override
      public long getItemId(int position) {
         // Every item reports id 0. The grid click listener does not use the id.
         return 0L;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         // A new cell is inflated on every call, and convertView is not reused.
         View view = LayoutInflater.from(UserCenterHomeFragment.this.getContext()).inflate(ResourceHelper.getResourceId("layout", "mumu_sdk_user_center_item"), parent, false);
         MenuItem item = this.getItem(position);
         TextView titleView = (TextView)view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_item_title"));
         titleView.setText(item.getDisplayName());
         ImageView ivIcon = (ImageView)view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_item_icon"));
         this.imageLoader.display(item.getIcon(), ivIcon, this.iconOptions);
         // ivIcon is reused here for the label image view. An empty label url hides it instead of
         // loading.
         ivIcon = (ImageView)view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_item_label"));
         if (!TextUtils.isEmpty(item.getLabelUrl())) {
            ivIcon.setVisibility(View.VISIBLE);
            this.imageLoader.display(item.getLabelUrl(), ivIcon, this.labelOptions);
         } else {
            ivIcon.setVisibility(View.GONE);
         }

         // titleView is reused for the count badge and then for the unread dot.
         titleView = (TextView)view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_item_count"));
         // The count badge shows only for positive counts, and so does the unread dot below.
         if (item.getCount() > 0) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(Integer.toString(item.getCount()));
         } else {
            titleView.setVisibility(View.GONE);
         }

         titleView = (TextView)view.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_uc_item_unread"));
         titleView.setVisibility(item.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
         return view;
      }
   }
}
