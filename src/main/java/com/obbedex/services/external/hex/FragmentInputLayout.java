/*
 * Base fragment for SDK input screens: it inflates a layout, wires one of four title-bar styles
 * and sizes the rows of input fields. `onCreateView` stores the inflated view in `rootView`
 * through `inflateDefaultLayout` and `inflateLayout`. `inflateLayout` reads the `theme` argument,
 * and later sizing calls branch on that stored value. Theme 3 takes fixed `mumu_sdk_new_*`
 * dimensions, and other themes take `ContextUtils` scaled sizes. The public setters and layout
 * methods dereference `rootView`, so they must run after `onCreateView`. `layoutInputRows`
 * inflates a `ViewStub`, so it and `adjustFirstEditText` may run at most once per created view.
 */
package com.obbedex.services.external.hex;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.activity.ResourceHelper;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.BackTitleView;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.NewTitleBarView;
import com.obbedex.services.view.TitleBarView;

public class FragmentInputLayout extends BaseFragment {
   /**
    * Title-bar and sizing style. It is 0 until `inflateLayout` copies the `theme` argument. 1, 2
    * and 3 pick specific title bars, 3 also selects the new-style dimensions, and any other value
    * gets the back/close bar.
    */
   protected int theme;
   /**
    * Set only in `onCreateView`. Every public setter calls `findViewById` on it, so calling them
    * before the view is created throws a `NullPointerException`.
    */
   protected View rootView;
   /**
    * Cancelled in `onDestroyView` when non-null.
    */
   private CountdownCaptchaTimer countdownTimer;

   public FragmentInputLayout() {
      this.theme = 0;
   }

   /**
    * The layout id is resolved by name at run time through `ResourceHelper`, not through a
    * generated `R` field.
    */
   protected View inflateDefaultLayout(ViewGroup container) {
      return this.inflateLayout(container, ResourceHelper.getResourceId("layout", "mumu_sdk_input"));
   }

   /**
    * Inflates `layoutId` and dispatches on `theme` to set up the title bar. For example, arguments
    * {theme=2, center_title_id=someStringId} lead to `setupTitleBarWithTitle(view, someStringId)`.
    * With null arguments, the constructor's theme 0 is kept and back/close buttons are set up.
    * `Bundle.getInt("theme")` returns 0 when the key is absent.
    */
   protected View inflateLayout(ViewGroup container, int layoutId) {
      Bundle bundle = this.getArguments();
      if (bundle != null) {
         this.theme = bundle.getInt("theme");
      }

      // With `attachToRoot` false the view is only measured against `container`, and the caller
      // (here `onCreateView`) returns it for the fragment system to attach.
      View view = LayoutInflater.from(this.getContext()).inflate(layoutId, container, false);
      // -1 means "no title". `setupTitleBar` then shows an empty string, and `setupNewTitleBar`
      // leaves the title untouched.
      int titleId = -1;
      if (bundle != null) {
         titleId = bundle.getInt("center_title_id", -1);
      }

      // Any value other than 1 to 3, including the default 0, falls to `setupBackButtons`.
      switch (this.theme) {
         case 1:
            this.setupSignInTitle(view);
            break;
         case 2:
            this.setupTitleBarWithTitle(view, titleId);
            break;
         case 3:
            this.setupNewTitleBar(view, titleId);
            break;
         default:
            this.setupBackButtons(view);
      }

      return view;
   }

   /**
    * Null-safe. The activity is finished only when `closeWithCheckPayStatus()` returns false, so
    * that method can take over the close itself by returning true.
    */
   protected void bindCloseAction(View rootView) {
      if (rootView != null) {
         this.setupCloseButton(rootView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (!FragmentInputLayout.this.closeWithCheckPayStatus()) {
                  FragmentInputLayout.this.mAc.finish();
               }

            }
         });
      }
   }

   /**
    * The back arrow calls the fragment's own `back()`, whereas `setupBackButtons` routes back to
    * the activity's `onBackPressed`.
    */
   protected void setupTitleBarWithTitle(View rootView, int titleId) {
      View.OnClickListener listener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            FragmentInputLayout.this.back();
         }
      };
      this.setupTitleBar(rootView, titleId, listener);
   }

   /**
    * On theme 3 it only sets the back listener and title on the new-style bar and leaves that
    * bar's visibility unchanged. On other themes it shows the feedback bar, gives it the title and
    * hides the plain back bar.
    */
   protected void setupTitleBar(View rootView, int titleId, View.OnClickListener backListener) {
      String title = "";
      if (titleId != -1) {
         title = this.getString(titleId);
      }

      if (this.theme == 3) {
         NewTitleBarView newTitleBar = (NewTitleBarView)rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_title_bar_view_new"));
         newTitleBar.setBackButton(true, backListener);
         newTitleBar.setTitle(true, title);
      } else {
         // `findViewById` is unchecked here, so the layout must contain this bar on non-3 themes
         // or the next line throws.
         TitleBarView titleBar = (TitleBarView)rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
         titleBar.setVisibility(View.VISIBLE);
         titleBar.setBackListener(backListener, title);
         // The cast requires the feedback bar's parent to be a FrameLayout. WRAP_CONTENT lets the
         // bar grow to fit its title.
         FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)titleBar.getLayoutParams();
         params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
         titleBar.setLayoutParams(params);
         // The plain back bar is hidden so that only one title bar is visible.
         rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title_bar_view")).setVisibility(View.GONE);
      }

   }

   /**
    * The same listener goes to the feedback bar's close control and to the close button nested in
    * the plain bar, so closing works whichever bar is visible. It needs both views present in the
    * layout.
    */
   protected void setupCloseButton(View rootView, View.OnClickListener listener) {
      if (rootView == null) {
         return;
      }

      ((TitleBarView)rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_feedback_title_bar_view"))).setCloseListener(listener);
      rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title_bar_view")).findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_close_btn")).setOnClickListener(listener);
   }

   /**
    * Sets only the right padding and keeps the other three sides. `getDimensionPixelSize` rounds
    * to whole pixels, whereas `padEditTextRightWithCaptcha` truncates with an `(int)` cast.
    */
   protected void padEditTextRight(EditText editText) {
      int paddingRight = this.getResources().getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_dp_50"));
      editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), paddingRight, editText.getPaddingBottom());
   }

   /**
    * An empty hint hides the view and a non-empty one shows it. `hint` must be non-null because
    * `isEmpty()` is called on it. A layout without the view makes this a no-op.
    */
   public void setSubtitleHint(String hint) {
      TextView subtitleHint = (TextView)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_subtitle_hint"));
      if (subtitleHint != null) {
         subtitleHint.setVisibility(hint.isEmpty() ? View.GONE : View.VISIBLE);
         subtitleHint.setText(hint);
      }
   }

   /**
    * No-op when the layout has no feedback title bar.
    */
   protected void setTitleBarTitle(int id) {
      TitleBarView titleBar = (TitleBarView)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
      if (titleBar != null) {
         titleBar.setTitle(id);
      }

   }

   /**
    * Default-theme setup: it hides the feedback bar and shows the plain `BackTitleView`. Back goes
    * to the activity's `onBackPressed`, and close applies the same pay-status check as
    * `bindCloseAction`.
    */
   protected void setupBackButtons(View rootView) {
      rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_feedback_title_bar_view")).setVisibility(View.GONE);
      BackTitleView titleBar = (BackTitleView)rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title_bar_view"));
      titleBar.setVisibility(View.VISIBLE);
      titleBar.setAttrs(true);
      View.OnClickListener backListener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            FragmentInputLayout.this.mAc.onBackPressed();
         }
      };
      rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_layout_back")).setOnClickListener(backListener);
      View.OnClickListener closeListener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (!FragmentInputLayout.this.closeWithCheckPayStatus()) {
               FragmentInputLayout.this.mAc.finish();
            }

         }
      };
      rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_close_btn")).setOnClickListener(closeListener);
   }

   /**
    * Theme-3 setup: both older bars are hidden so only the new bar shows. Its left button calls
    * `back()`, and its right button closes with the pay-status check. A `titleId` of -1 leaves the
    * bar's title as the layout defines it.
    */
   protected void setupNewTitleBar(View rootView, int titleId) {
      rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title_bar_view")).setVisibility(View.GONE);
      rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_feedback_title_bar_view")).setVisibility(View.GONE);
      NewTitleBarView newTitleBar = (NewTitleBarView)rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_title_bar_view_new"));
      newTitleBar.setVisibility(View.VISIBLE);
      newTitleBar.setBackButton(true, new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            FragmentInputLayout.this.back();
         }
      });
      newTitleBar.setRightButton(true, new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (!FragmentInputLayout.this.closeWithCheckPayStatus()) {
               FragmentInputLayout.this.mAc.finish();
            }

         }
      });
      if (titleId != -1) {
         newTitleBar.setTitle(true, this.getString(titleId));
      }

   }

   /**
    * Uses a separate dimen for rows whose SMS button is shown (cases 1 and 2 of
    * `layoutInputRows`). The value is truncated by the `(int)` cast, not rounded.
    */
   protected void padEditTextRightWithCaptcha(EditText editText) {
      int paddingRight = (int)this.getResources().getDimension(ResourceHelper.getResourceId("dimen", "mumu_sdk_input_padding_right_with_captcha"));
      editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), paddingRight, editText.getPaddingBottom());
   }

   /**
    * Inflates the two-row input stub and sizes the rows, SMS buttons, action button and, on theme
    * 3, the subtitle hint. The stub must be inflated first because the row views are looked up
    * after it. Non-3 themes get sizes from `ContextUtils.getScaledDimension`, whose last argument
    * is true only for theme 0.
    */
   public void layoutInputRows(int supportsSMS) {
      // supportsSMS: 0 = no sms button, 1 = sms button on the first row, 2 = sms button on the second row
      ViewStub editTextsStub = (ViewStub)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_two_edittext_stub"));
      // A `ViewStub` can be inflated only once, since afterwards it is gone from the hierarchy. A
      // second call to this method, for example after `adjustFirstEditText`, finds no stub.
      View editTexts = editTextsStub.inflate();
      boolean isNewTheme = this.theme == 3;
      Resources res = this.getResources();
      int horizontalMargin = res.getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_pay_margin_horizontal"));
      if (isNewTheme) {
         // Only theme 3 insets the inflated rows horizontally. Other themes keep the padding from
         // the layout.
         editTexts.setPadding(horizontalMargin, 0, horizontalMargin, 0);
      }

      int inputHeight;
      if (isNewTheme) {
         inputHeight = res.getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_new_px_64"));
      } else {
         inputHeight = ContextUtils.getScaledDimension(this.getContext(), ContextUtils.INPUT_HEIGHT, this.theme == 0);
      }

      int inputMargin;
      if (isNewTheme) {
         inputMargin = res.getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_new_px_20"));
      } else {
         inputMargin = ContextUtils.getScaledDimension(this.getContext(), ContextUtils.INPUT_MARGIN_TOP, this.theme == 0);
      }

      int inputTextSize;
      if (isNewTheme) {
         inputTextSize = res.getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_new_sp_20"));
      } else {
         inputTextSize = ContextUtils.getScaledDimension(this.getContext(), ContextUtils.INPUT_TEXT_SIZE, this.theme == 0);
      }

      int editLeftPadding;
      if (isNewTheme) {
         editLeftPadding = res.getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_new_px_24"));
      } else {
         editLeftPadding = ContextUtils.getScaledDimension(this.getContext(), ContextUtils.INPUT_PADDING_LEFT, this.theme == 0);
      }

      // First edittext layout
      View editLayout1 = this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_1"));
      // The cast requires each row's parent to be a `LinearLayout`; `topMargin` spaces the rows
      // apart.
      LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)editLayout1.getLayoutParams();
      params.height = inputHeight;
      params.topMargin = inputMargin;
      editLayout1.setLayoutParams(params);

      TextView smsBtn1 = (MuMuCaptchaButton)editLayout1.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_sms_btn"));
      ViewGroup.LayoutParams smsParams1 = smsBtn1.getLayoutParams();
      // Both SMS buttons get the same width whether or not they end up visible.
      smsParams1.width = ContextUtils.getScaledDimension(this.getContext(), ContextUtils.SMS_BUTTON_WIDTH, this.theme == 0);
      smsBtn1.setLayoutParams(smsParams1);
      // The sizes are already in pixels, and passing them as sp would scale them a second time.
      smsBtn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);

      EditText edit1 = (EditText)editLayout1.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"));
      ViewGroup.LayoutParams editParams1 = edit1.getLayoutParams();
      editParams1.height = inputHeight;
      edit1.setLayoutParams(editParams1);
      edit1.setPadding(editLeftPadding, 0, 0, 0);
      edit1.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);

      // Second edittext layout
      View editLayout2 = this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_2"));
      LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)editLayout2.getLayoutParams();
      params2.height = inputHeight;
      params2.topMargin = inputMargin;
      editLayout2.setLayoutParams(params2);

      TextView smsBtn2 = (MuMuCaptchaButton)editLayout2.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_sms_btn"));
      ViewGroup.LayoutParams smsParams2 = smsBtn2.getLayoutParams();
      smsParams2.width = ContextUtils.getScaledDimension(this.getContext(), ContextUtils.SMS_BUTTON_WIDTH, this.theme == 0);
      smsBtn2.setLayoutParams(smsParams2);
      smsBtn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);

      EditText edit2 = (EditText)editLayout2.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"));
      ViewGroup.LayoutParams editParams2 = edit2.getLayoutParams();
      editParams2.height = inputHeight;
      edit2.setLayoutParams(editParams2);
      // This right padding survives only when `supportsSMS` is outside 0 to 2. Cases 0, 1 and 2
      // below overwrite the right padding of both fields.
      int padRight2 = (int)this.mAc.getResources().getDimension(ResourceHelper.getResourceId("dimen", "mumu_sdk_dp_50"));
      edit2.setPadding(editLeftPadding, 0, padRight2, 0);
      edit2.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);

      // Button layout
      View buttonLayout = this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_button_layout"));
      int buttonPaddingTop;
      if (isNewTheme) {
         buttonPaddingTop = res.getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_new_px_40"));
      } else {
         // Unlike the other scaled sizes, this passes false for every theme.
         buttonPaddingTop = ContextUtils.getScaledDimension(this.getContext(), ContextUtils.BUTTON_PADDING_TOP, false);
      }
      buttonLayout.setPadding(0, buttonPaddingTop, 0, 0);

      MuMuLoadingButton actionButton = (MuMuLoadingButton)buttonLayout.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_button"));
      ViewGroup.LayoutParams buttonParams = actionButton.getLayoutParams();
      // The action button takes the same height as the input rows, so all three line up.
      buttonParams.height = inputHeight;
      actionButton.setLayoutParams(buttonParams);
      if (isNewTheme) {
         int buttonTextSize = res.getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_new_sp_24"));
         actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
      }

      // Configure visibility based on supportsSMS flag
      // Case 0: hide both sms buttons, pad both edittexts
      // Case 1: show first sms button, leave room for it in the first edittext
      // Case 2: show second sms button, leave room for it in the second edittext
      switch (supportsSMS) {
         // There is no default branch. Any other value leaves both SMS buttons at their layout
         // visibility, the first field's right padding at 0 and the second's at `padRight2`.
         case 0:
            smsBtn1.setVisibility(View.GONE);
            smsBtn2.setVisibility(View.GONE);
            this.padEditTextRight(edit1);
            this.padEditTextRight(edit2);
            break;
         case 1:
            smsBtn1.setVisibility(View.VISIBLE);
            smsBtn2.setVisibility(View.GONE);
            this.padEditTextRightWithCaptcha(edit1);
            this.padEditTextRight(edit2);
            break;
         case 2:
            smsBtn1.setVisibility(View.GONE);
            smsBtn2.setVisibility(View.VISIBLE);
            this.padEditTextRight(edit1);
            this.padEditTextRightWithCaptcha(edit2);
            break;
      }

      if (isNewTheme) {
         // Unchecked lookup: theme-3 layouts must contain the subtitle hint.
         TextView hintTextView = (TextView)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_subtitle_hint"));
         ViewGroup.LayoutParams hintParams = hintTextView.getLayoutParams();
         // The top margin is changed only when the hint sits in a `LinearLayout`. Under any other
         // parent, only the text size changes.
         if (hintParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)hintParams;
            linearParams.topMargin = res.getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_new_px_40"));
            hintTextView.setLayoutParams(linearParams);
         }

         int hintTextSize = res.getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_new_sp_20"));
         hintTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
      }

   }

   protected void setupSignInTitle(View rootView) {
      TitleBarView titleBar = (TitleBarView)rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
      titleBar.setVisibility(View.VISIBLE);
      titleBar.setTitle(this.getString(ResourceHelper.getResourceId("string", "mumu_sdk_sign_in_or_sign_up")));
      rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_title_bar_view")).setVisibility(View.GONE);
   }

   public void setSubtitle(int resId) {
      TextView subtitleView = (TextView)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_subtitle"));
      if (subtitleView != null) {
         TextAlphaUtil.dim(subtitleView);
         subtitleView.setText(resId);
      }

   }

   public void setSubtitleHintText(int resId) {
      TextView subtitleHint = (TextView)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_subtitle_hint"));
      if (subtitleHint != null) {
         if (resId == -1) {
            subtitleHint.setVisibility(View.GONE);
         } else {
            subtitleHint.setVisibility(View.VISIBLE);
            subtitleHint.setText(resId);
         }

      }
   }

   public void hideSubtitle() {
      TextView subtitleView = (TextView)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_subtitle"));
      if (subtitleView != null) {
         subtitleView.setVisibility(View.GONE);
      }

   }

   /**
    * Runs `layoutInputRows(0)`, which hides both SMS buttons, then turns the first field into a
    * display-only line. The height and text size are computed the same way as in
    * `layoutInputRows`. Because this inflates the stub, it must not be combined with a separate
    * `layoutInputRows` call on the same view.
    */
   public void adjustFirstEditText() {
      boolean isNewTheme = this.theme == 3;
      this.layoutInputRows(0);
      int inputHeight;
      if (isNewTheme) {
         inputHeight = this.getResources().getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_new_px_64"));
      } else {
         inputHeight = ContextUtils.getScaledDimension(this.getContext(), ContextUtils.INPUT_HEIGHT, this.theme == 0);
      }

      int inputTextSize;
      if (isNewTheme) {
         inputTextSize = this.getResources().getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_new_sp_20"));
      } else {
         inputTextSize = ContextUtils.getScaledDimension(this.getContext(), ContextUtils.INPUT_TEXT_SIZE, this.theme == 0);
      }

      // Turn the first edittext into a non-focusable field without background or side padding
      View editLayout1 = this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_1"));
      EditText edit1 = (EditText)editLayout1.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"));

      ViewGroup.LayoutParams editParams1 = edit1.getLayoutParams();
      editParams1.height = inputHeight;
      edit1.setLayoutParams(editParams1);
      edit1.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
      // Non-focusable, so the user cannot type or raise the keyboard into it, while code can still
      // set its text.
      edit1.setFocusable(false);
      // Zero left and right padding replaces the padding `layoutInputRows` just applied, so the
      // text starts flush with the row edge.
      edit1.setPadding(0, edit1.getPaddingTop(), 0, edit1.getPaddingBottom());
      // A transparent background removes the input-box look.
      edit1.setBackgroundColor(Color.TRANSPARENT);
   }

   /**
    * Resizes rows that already exist without inflating the stub, so it suits a layout whose rows
    * are already inflated. It stops at the first missing view, and everything after that point
    * keeps its previous size. Margins, padding and SMS visibility are left alone, and the SMS
    * width always uses the `false` scaling flag.
    */
   public void adjustEditTextLayouts() {
      boolean isNewTheme = this.theme == 3;

      // Calculate input height
      int inputHeight;
      // Same test as `isNewTheme`.
      if (this.theme == 3) {
         inputHeight = this.getResources().getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_new_px_64"));
      } else {
         inputHeight = ContextUtils.getScaledDimension(this.getContext(), ContextUtils.INPUT_HEIGHT, this.theme == 0);
      }

      // Calculate text size
      int inputTextSize;
      if (isNewTheme) {
         inputTextSize = this.getResources().getDimensionPixelSize(ResourceHelper.getResourceId("dimen", "mumu_sdk_new_sp_20"));
      } else {
         inputTextSize = ContextUtils.getScaledDimension(this.getContext(), ContextUtils.INPUT_TEXT_SIZE, this.theme == 0);
      }

      // First edittext layout
      MuMuEditTextLayout editLayout1 = (MuMuEditTextLayout)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_1"));
      if (editLayout1 == null) {
         return;
      }
      ViewGroup.LayoutParams params1 = editLayout1.getLayoutParams();
      params1.height = inputHeight;
      editLayout1.setLayoutParams(params1);

      EditText edit1 = (EditText)editLayout1.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"));
      if (edit1 == null) {
         return;
      }
      ViewGroup.LayoutParams editParams1 = edit1.getLayoutParams();
      editParams1.height = inputHeight;
      edit1.setLayoutParams(editParams1);
      edit1.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);

      TextView smsBtn1 = (MuMuCaptchaButton)editLayout1.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_sms_btn"));
      if (smsBtn1 == null) {
         return;
      }
      ViewGroup.LayoutParams smsParams1 = smsBtn1.getLayoutParams();
      smsParams1.width = ContextUtils.getScaledDimension(this.getContext(), ContextUtils.SMS_BUTTON_WIDTH, false);
      smsBtn1.setLayoutParams(smsParams1);
      smsBtn1.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);

      // Second edittext layout
      MuMuEditTextLayout editLayout2 = (MuMuEditTextLayout)this.rootView.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_edittext_layout_2"));
      if (editLayout2 == null) {
         return;
      }
      ViewGroup.LayoutParams params2 = editLayout2.getLayoutParams();
      params2.height = inputHeight;
      editLayout2.setLayoutParams(params2);

      EditText edit2 = (EditText)editLayout2.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_edittext"));
      if (edit2 == null) {
         return;
      }
      ViewGroup.LayoutParams editParams2 = edit2.getLayoutParams();
      editParams2.height = inputHeight;
      edit2.setLayoutParams(editParams2);
      edit2.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);

      TextView smsBtn2 = (MuMuCaptchaButton)editLayout2.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_input_sms_btn"));
      if (smsBtn2 == null) {
         return;
      }
      ViewGroup.LayoutParams smsParams2 = smsBtn2.getLayoutParams();
      smsParams2.width = ContextUtils.getScaledDimension(this.getContext(), ContextUtils.SMS_BUTTON_WIDTH, false);
      smsBtn2.setLayoutParams(smsParams2);
      smsBtn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // `rootView` is kept so the public setters can reach the views after creation.
      this.rootView = this.inflateDefaultLayout(container);
      return this.rootView;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Stops a running countdown when the view is torn down. A null timer, never started, is
      // skipped.
      if (this.countdownTimer != null) {
         this.countdownTimer.cancel();
      }

   }
}
