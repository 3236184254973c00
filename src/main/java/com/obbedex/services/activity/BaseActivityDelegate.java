/*
 * Runs an SDK screen for a host Activity. onCreate inflates a layout and finds the root view and
 * fragment container. It then passes the launch intent to the subclass's handleLaunchIntent and
 * slides the content in. Each screen replaces the one before it in a single container under a
 * fixed tag, which onBackPressed and onActivityResult use to find the current screen. Login and
 * payment callbacks are queued as pending runnables and posted only when finish(Activity) runs,
 * after the optional exit animation and after the result has been written. resultCode, payOrder
 * and payState are shared state read by setPayResult, notifyPayResult and finishByPayState.
 */
package com.obbedex.services.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.hex.ContextUtils;
import com.obbedex.services.external.hex.ErrorLogger;
import com.obbedex.services.external.hex.GameEventReporter;
import com.obbedex.services.external.hex.ImeSupport;
import com.obbedex.services.external.hex.LoginState;
import com.obbedex.services.external.hex.PayFlow;
import com.obbedex.services.external.hex.PayResultState;
import com.obbedex.services.view.FloatingBallManager;
import com.obbedex.services.view.SoftInputPopup;

import java.util.ArrayList;

/**
 * BaseActivityDelegate - Base Activity Delegate
 * ActivityDelegate基类，继承自ActivityApiCallback
 *
 */
public abstract class BaseActivityDelegate extends ActivityApiCallback implements BaseActivityApi
{
	/**
	 * Result codes handed to Activity.setResult; setPayResult compares resultCode against these.
	 */
	public static int RESULT_OK = 1;
	public static int RESULT_CANCELED = 2;
	public static int RESULT_FAILED = 3;
	private View rootView;
	private View fragmentContainer;
	/**
	 * The current show or hide animation; animateContent cancels a running one before building the
	 * next.
	 */
	private AnimatorSet slideAnimator;
	/**
	 * When true, finish(Activity) plays a 300 ms hide animation before completing; onCreate sets
	 * it once the opening animation has started.
	 */
	protected boolean finishAnimated = false;
	public PayFlow payOrder = null;
	/**
	 * Created on first add; finish(Activity) posts every entry to the root view and then clears
	 * the list.
	 */
	private ArrayList<Runnable> pendingRunnables;
	/**
	 * Set by the first finish(Activity) call so its sequence runs once; onCreate also skips the
	 * opening animation when it is already set.
	 */
	private boolean finishCalled = false;
	/**
	 * Non-null while keyboard tracking is enabled; cleared again on disable.
	 */
	private SoftInputPopup softInputPopup;

	public BaseActivityDelegate(Activity activity)
	{
		super(activity);
	}

	public PayFlow getPayOrder() 
	{
		return payOrder;
	}

	public void setResultCode(int code) 
	{
		resultCode = code;
	}

	/**
	 * Set by completeFinish; after that, finish(Activity) returns false at once.
	 */
	private boolean activityFinished = false;
	/**
	 * Read by finishByPayState; IDLE means there is no payment outcome to report.
	 */
	private LoginState payState = LoginState.IDLE;

	public void setDialogSize(int width, int height, Activity activity)
	{
		setDialogSize(width, height, false, activity);
	}

	/**
	 * Does nothing until onCreate has found both views. With showBg, it sets a 50% dim behind the
	 * dialog, a dialog background and elevation 16; without it, it sets a 20% dim, no background
	 * and elevation 0. A failed resource lookup is only logged, so the size below is still
	 * applied. Elevation is changed only when SDK_INT is above LOLLIPOP.
	 */
	public void setDialogSize(int width, int height, boolean showBg, Activity activity)
	{
		if (fragmentContainer != null && rootView != null)
		{
			Resources res = activity.getResources();

			try
			{
				if (showBg)
				{
					rootView.setBackgroundColor(ResourcesCompat.getColor(res, ResourceHelper.getResourceId("color", "mumu_sdk_global_black_50"), null));
					fragmentContainer.setBackgroundResource(ResourceHelper.getResourceId("drawable", "mumu_sdk_dialog_bg"));
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
					{
						if (fragmentContainer.getElevation() != 16F)
						{
							fragmentContainer.setElevation(16F);
						}
					}
				} else
				{
					rootView.setBackgroundColor(ResourcesCompat.getColor(res, ResourceHelper.getResourceId("color", "mumu_sdk_global_black_20"), null));
					if (fragmentContainer.getBackground() != null)
					{
						fragmentContainer.setBackground(null);
					}
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
					{
						if (fragmentContainer.getElevation() != 0F)
						{
							fragmentContainer.setElevation(0F);
						}
					}
				}
			}catch (Exception e){
				ErrorLogger.log(e);
			}

			// The cast requires the container's parent to be a RelativeLayout; params are
			// reassigned only when width or height actually change.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fragmentContainer.getLayoutParams();
			if (lp.width != width || lp.height != height)
			{
				lp.width = width;
				lp.height = height;
				fragmentContainer.setLayoutParams(lp);
			}
		}
	}

	/**
	 * With an empty back stack the result is written and the activity finishes; otherwise only the
	 * top entry is popped. Activities that are not FragmentActivity are ignored.
	 */
	public void handleBack(Activity activity)
	{
		if (activity instanceof FragmentActivity)
		{
			FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
			int count = fm.getBackStackEntryCount();
			if (count == 0)
			{
				finishActivity(activity);
			} else
			{
				fm.popBackStack();
			}
		}
	}

	/**
	 * Called from onCreate and onNewIntent; the subclass shows the first fragment or finishes.
	 */
	public abstract void handleLaunchIntent(Intent intent, Activity activity);
	
	public void showFragment(Fragment fragment, int enter, int exit, boolean addToBackStack, Activity activity)
	{
		showFragment(fragment, enter, exit, addToBackStack, null, activity);
	}

	/**
	 * Replaces whatever is in the container and tags the new fragment so onBackPressed and
	 * onActivityResult can find it; backStackName may be null.
	 */
	public void showFragment(Fragment fragment, int enter, int exit, boolean addToBackStack, String backStackName, Activity activity)
	{
		if (activity instanceof FragmentActivity)
		{
			FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
			FragmentTransaction trans = fm.beginTransaction();
			trans.setCustomAnimations(enter, exit);
			trans.replace(ResourceHelper.getResourceId("id", "mumu_sdk_fragment_container"), fragment, "mumu_sdk_fragment");
			if (addToBackStack)
			{
				trans.addToBackStack(backStackName);
			}
			trans.commit();
		}
	}

	/**
	 * Enters from the right and exits left; this overload never adds to the back stack, so a later
	 * handleBack with no other entries finishes the activity.
	 */
	public void pushFragment(Fragment fragment, Activity activity)
	{
		int enter = ResourceHelper.getResourceId("anim", "mumu_sdk_slide_in_right");
		int exit = ResourceHelper.getResourceId("anim", "mumu_sdk_slide_out_left");
		showFragment(fragment, enter, exit, false, activity);
	}

	public void pushFragment(Fragment fragment, boolean addToBackStack, Activity activity)
	{
		int enter = ResourceHelper.getResourceId("anim", "mumu_sdk_slide_in_right");
		int exit = ResourceHelper.getResourceId("anim", "mumu_sdk_slide_out_left");
		showFragment(fragment, enter, exit, addToBackStack, activity);
	}

	public void pushFragment(Fragment fragment, boolean addToBackStack, String backStackName, Activity activity)
	{
		int enter = ResourceHelper.getResourceId("anim", "mumu_sdk_slide_in_right");
		int exit = ResourceHelper.getResourceId("anim", "mumu_sdk_slide_out_left");
		showFragment(fragment, enter, exit, addToBackStack, backStackName, activity);
	}

	/**
	 * The onLogin callback is only queued; it reaches the handler when finish(Activity) drains the
	 * pending list.
	 */
	public void notifyLoginSuccess(final MuMuLoginInfo loginInfo, Activity activity)
	{
		ErrorLogger.log("[app <-- sdk] gameInfo success");
		addPendingRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				MuMuApiImpl.getInstance().getHandler().onLogin(loginInfo);
			}
		});
		finishActivity(activity);
	}

	public void setPayOrder(PayFlow flow)
	{
		payOrder = flow;
	}

	/**
	 * Example: resultCode RESULT_OK, orderId "A1" and customData "from_web" put app_order_id and
	 * the PayResult code into the result intent. A null payResult or other customData sends an
	 * empty intent. A resultCode matching none of the three constants calls setResult not at all.
	 * The reset to 0 makes any later call set nothing. For example, finishWithPayResult followed
	 * by finish(Activity) keeps the first result.
	 */
	public void setPayResult(PayResultState payResult, Activity activity)
	{
		Intent data = new Intent();
		PayFlow.PayParams payOrderInfo = null;
		if (payOrder != null)
		{
			payOrderInfo = payOrder.getParams();
		}
		if (payOrderInfo != null && payResult != null && resultCode == RESULT_OK
				&& !TextUtils.isEmpty(payOrderInfo.orderId)
				&& !TextUtils.isEmpty(payOrderInfo.customData)
				&& "from_web".equals(payOrderInfo.customData))
		{
			data.putExtra("app_order_id", payOrderInfo.orderId);
			data.putExtra("PayResult", payResult.getCode());
			activity.setResult(RESULT_OK, data);
		} else if (resultCode == RESULT_OK)
		{
			activity.setResult(RESULT_OK, data);
		} else if (resultCode == RESULT_CANCELED)
		{
			activity.setResult(RESULT_CANCELED, data);
		} else if (resultCode == RESULT_FAILED)
		{
			activity.setResult(RESULT_FAILED, data);
		}
		resultCode = 0;
	}

	/**
	 * payResult must be non-null because its code is read at once. The event report is always
	 * sent, but onPay is queued only while resultCode is still 0.
	 */
	public void notifyPayResult(final PayResultState payResult, boolean toFinish, Activity activity)
	{
		GameEventReporter.reportPaymentResult(payResult.getCode(), payOrder);
		if (resultCode == 0)
		{
			addPendingRunnable(new Runnable()
			{
				@Override
				public void run()
				{
					MuMuApiImpl.getInstance().getHandler().onPay(payResult.getCode());
				}
			});
		}
		if (toFinish)
		{
			finishWithPayResult(payResult, activity);
		}
	}

	public void setPayState(LoginState state)
	{
		payState = state;
	}

	/**
	 * Null is ignored; duplicates are kept and each is posted.
	 */
	public void addPendingRunnable(Runnable runnable)
	{
		if (runnable == null)
		{
			return;
		}
		if (pendingRunnables == null)
		{
			pendingRunnables = new ArrayList<>();
		}
		pendingRunnables.add(runnable);
	}

	/**
	 * Pops back to and including the named entry, whereas popBackStackTo (flags 0) leaves that
	 * entry on top.
	 */
	public void popBackStackInclusive(String name, Activity activity)
	{
		if (activity instanceof FragmentActivity)
		{
			FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
			fm.popBackStack(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	public void animateContent(boolean show, int duration)
	{
		animateContent(show, duration, null);
	}

	/**
	 * Showing moves the container's translationY from 100 to 0 while fading alpha from 0 to 1;
	 * hiding reverses both. It needs the container found in onCreate. endRunnable is posted to the
	 * root view rather than run inside the listener.
	 */
	public void animateContent(final boolean show, int duration, final Runnable endRunnable)
	{
		// Cancelling the previous set fires its cancel listener, so a finish runnable attached to
		// it is still posted.
		if (slideAnimator != null && slideAnimator.isRunning())
		{
			slideAnimator.cancel();
		}

		float translationYFrom = show ? 100f : 0f, translationYTo = show ? 0f : 100f;
		ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(fragmentContainer,
				View.TRANSLATION_Y, translationYFrom, translationYTo);
		translateAnimator.setDuration(duration);

		float alphaFrom = show ? 0f : 1f, alphaTo = show ? 1f : 0f;
		ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(fragmentContainer, View.ALPHA, alphaFrom, alphaTo);
		alphaAnimator.setDuration(duration);

		slideAnimator = new AnimatorSet();
		slideAnimator.playTogether(translateAnimator, alphaAnimator);
		if (endRunnable != null)
		{
			slideAnimator.addListener(new AnimatorListenerAdapter()
			{
				private boolean mCanceled = false;

				@Override
				public void onAnimationCancel(Animator animation)
				{
					mCanceled = true;
					rootView.post(endRunnable);
				}

				@Override
				public void onAnimationEnd(Animator animation)
				{
					// A cancel is followed by onAnimationEnd, and endRunnable is posted already.
					if (!mCanceled)
					{
						rootView.post(endRunnable);
					}
				}
			});
		}
		slideAnimator.start();
	}

	/**
	 * Acts only above API 23, with a window and root view present, and when ImeSupport does not
	 * report support. Enabling sets ADJUST_NOTHING so the window no longer resizes. A
	 * SoftInputPopup then reports keyboard height and the container is shifted by hand. Enabling
	 * twice does nothing.
	 */
	public void setKeyboardAdjust(boolean enabled, Activity activity)
	{
		if (activity.getWindow() == null || rootView == null|| ImeSupport.isImeSupported())
		{
			return;
		}
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)
		{
			//仅在api 23以上处理键盘弹出
			return;
		}
		try
		{
			if (enabled)
			{
				if (softInputPopup == null)
				{
					activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
					softInputPopup = new SoftInputPopup(activity);
					softInputPopup.setOnSoftInputChangeListener(new SoftInputPopup.OnSoftInputChangeListener()
					{
						@Override
						public void onSoftInputChanged(int softInputHeight, int screenHeight)
						{
							if (fragmentContainer == null)
							{
								return;
							}
							try
							{
								// Subtracting the current shift measures the focused field as if
								// the container were unmoved.
								int curTranslationY = (int)fragmentContainer.getTranslationY();
								int translationY = 0;
								if (softInputHeight > 0)
								{
									View focusView = fragmentContainer.findFocus();
									if (focusView instanceof EditText)
									{
										int[] loc = new int[2];
										focusView.getLocationInWindow(loc);
										// Example: field top 900, height 100, shift 0,
										// screenHeight 700 gives offset 1000 and translationY
										// -300. The top would then sit at 600, which is not above
										// 0, so -300 is kept. With the keyboard hidden,
										// translationY stays 0 and the container slides back.
										int offset = loc[1] + focusView.getHeight() - curTranslationY;
										if (offset > screenHeight)
										{
											translationY = screenHeight - offset;
											if (loc[1] - curTranslationY + translationY < 0)
											{
												translationY = 0;
											}
										}
									}
								}
								if (translationY != curTranslationY)
								{
									fragmentContainer.animate()
											.setDuration(120)
											.translationY(translationY)
											.start();
								}
							}catch (Exception e)
							{
								ErrorLogger.log(e);
							}
						}
					});
					// Posted so the popup is shown once the root view is attached to a window,
					// which showAtLocation needs.
					rootView.post(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								if (softInputPopup != null)
								{
									softInputPopup.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
									softInputPopup.setOpen(true);
								}
							}catch (Exception e)
							{
								ErrorLogger.log(e);
							}
						}
					});
				}
			} else
			{
				if (softInputPopup != null)
				{
					softInputPopup.setOpen(false);
					softInputPopup.dismiss();
					// Cleared so that enabling again builds and shows a new popup.
					softInputPopup = null;
				}
			}
		}catch (Exception e)
		{
			ErrorLogger.log(e);
		}
	}

	private int layoutType = 1;

	public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

	/**
	 * Passes a null payResult, so the web-order branch of setPayResult is never taken here.
	 */
	public void finishActivity(Activity activity)
	{
		setPayResult(null, activity);
		activity.finish();
	}

	public void pushFragmentFromLeft(Fragment fragment, Activity activity)
	{
		int enterAnim = ResourceHelper.getResourceId("anim", "mumu_sdk_slide_in_left");
		int exitAnim = ResourceHelper.getResourceId("anim", "mumu_sdk_slide_out_right");
		showFragment(fragment, enterAnim, exitAnim, false, activity);
	}

	public void finishWithPayResult(PayResultState payResult, Activity activity)
	{
		setPayResult(payResult, activity);
		activity.finish();
	}

	public void popBackStackTo(String tag, Activity activity)
	{
		if (activity instanceof FragmentActivity)
		{
			FragmentManager fm = ((FragmentActivity)activity).getSupportFragmentManager();
			fm.popBackStack(tag, 0);
		}
	}

	public View getRootView()
	{
		return rootView;
	}

    /**
     * 0 means no code has been set; setResultCode sets it and setPayResult consumes and resets it.
     */
    public int resultCode = 0;
	
	/**
	 * Like showFragment but with no animations and no back-stack entry.
	 */
	public void replaceFragment(Fragment fragment, Activity activity)
	{
		if (activity instanceof FragmentActivity)
		{
			FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
			FragmentTransaction trans = fm.beginTransaction();
			trans.replace(ResourceHelper.getResourceId("id", "mumu_sdk_fragment_container"), fragment, "mumu_sdk_fragment");
			trans.commit();
		}
	}

	public void reportPayAndFinish(final PayResultState payResult, Activity activity)
	{
		notifyPayResult(payResult, true, activity);
	}

	private int payType = 0;

	public void setPayType(int type)
	{
		payType = type;
	}

	public int getPayType()
	{
		return payType;
	}

	/**
	 * Sends the login callback built here through the same onLogin queue as a success, then
	 * finishes.
	 */
	public void cancelLogin(String msg, Activity activity)
	{
		final MuMuLoginInfo loginInfo = new MuMuLoginInfo();
		loginInfo.setSource(101);
		loginInfo.setCode(1);
		loginInfo.setMsg(msg);
		ErrorLogger.log("[app <-- sdk] gameInfo cancel");
		addPendingRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				MuMuApiImpl.getInstance().getHandler().onLogin(loginInfo);
			}
		});
		finishActivity(activity);
	}

	/**
	 * Maps payState to a result and finishes. IDLE returns false and does nothing; CANCELED or
	 * PAYING gives CANCELED; SUCCESS gives SUCCESS; any other state gives FAILED. For example, a
	 * payment still PAYING is reported as canceled.
	 */
	public boolean finishByPayState(Activity activity)
	{
		if (payState == LoginState.IDLE)
		{
			return false;
		}
		PayResultState payResult;
		if (payState == LoginState.CANCELED || payState == LoginState.PAYING)
		{
			payResult = PayResultState.CANCELED;
		} else if (payState == LoginState.SUCCESS)
		{
			payResult = PayResultState.SUCCESS;
		} else
		{
			payResult = PayResultState.FAILED;
		}
		reportPayAndFinish(payResult, activity);
		return true;
	}

	/**
	 * activityFinished is set before activity.finish(), so any later finish(Activity) returns
	 * false immediately. overridePendingTransition(0, 0) suppresses the window close animation.
	 */
	public void completeFinish(Activity activity)
	{
		activityFinished = true;
		activity.finish();
		ErrorLogger.log(new Object[]{"finish BaseActivityApiImpl"});
		activity.overridePendingTransition(0, 0);
	}

	/**
	 * Order matters. The result is written before the repeat-call check, and pending callbacks are
	 * posted before completeFinish. Because they are posted, they run after activity.finish() has
	 * been called. With finishAnimated, completion waits for the hide animation to end or be
	 * cancelled.
	 */
	@Override
	public boolean finish(final Activity activity)
	{
		if (activityFinished)
		{
			return false;
		}
		//设置返回结果
		setPayResult(null, activity);
		if (finishCalled)
		{
			return true;
		} else
		{
			finishCalled = true;
		}
		final Runnable finishRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				if (pendingRunnables != null)
				{
					for (Runnable runnable : pendingRunnables)
					{
						if (runnable != null)
						{
							rootView.post(runnable);
						}
					}
					pendingRunnables.clear();
				}
				completeFinish(activity);
			}
		};
		if (!finishAnimated)
		{
			finishRunnable.run();
		} else
		{
			animateContent(false, 300, finishRunnable);
		}
		return true;
	}

	/**
	 * Forwards to the tagged fragment, keeping only the low 16 bits of requestCode, the range
	 * fragment request codes occupy.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity)
	{
		if (activity instanceof FragmentActivity)
		{
			FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
			Fragment fragment = fm.findFragmentByTag("mumu_sdk_fragment");
			if (fragment != null)
			{
				fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
			}
		}
	}

	/**
	 * Returns true only when the tagged fragment implements FragmentBackHandler and consumes the
	 * press; false leaves it to the caller.
	 */
	@Override
	public boolean onBackPressed(Activity activity)
	{
		boolean handled = false;
		if (activity instanceof FragmentActivity)
		{
			FragmentManager fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
			Fragment fragment = fragmentManager.findFragmentByTag("mumu_sdk_fragment");
			if (fragment instanceof FragmentBackHandler)
			{
				if (((FragmentBackHandler)fragment).onBackPressed())
				{
					handled = true;
				}
			}
		}
		return handled;
	}

	/**
	 * Registers first, so even an early completeFinish has this delegate registered.
	 * requestWindowFeature must precede setContentView. The views are found before
	 * handleLaunchIntent so that fragments and setDialogSize can use them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState, Activity activity)
	{
		//注册当前代理
		ActivityRegistry.getInstance().register(this);

		//处理Intent
		Intent launchIntent = activity.getIntent();
		if (launchIntent == null)
		{
			completeFinish(activity);
			return;
		}

		//初始化窗口
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.setContentView(ResourceHelper.getResourceId("layout", "mumu_sdk_activity_launch"));

		//引用View
		rootView = activity.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_root_view"));
		fragmentContainer = activity.findViewById(ResourceHelper.getResourceId("id", "mumu_sdk_fragment_container"));

		//分发启动Intent
		handleLaunchIntent(launchIntent, activity);

		//执行打开动画
		if (!finishCalled && !finishAnimated)
		{
			animateContent(true, 300);
			finishAnimated = true;
		}
	}

	/**
	 * A floating view is dismissed only when its container belongs to this activity; one shown
	 * over another activity is left alone.
	 */
	@Override
	public void onDestroy(Activity activity)
	{
		ActivityRegistry.getInstance().unregister(this);

		FloatingBallManager.FloatingView view = FloatingBallManager.getInstance().getFloatingView();
		if (view != null)
		{
			RelativeLayout viewGroup = view.getContainer();
			if (viewGroup != null && ContextUtils.getActivity(viewGroup.getContext()) == activity)
			{
				view.dismiss();
			}
		}
	}

	@Override
	public void onLowMemory(Activity activity)
	{
	}

	/**
	 * The new intent is stored even when null, so later getIntent calls see it, but only a
	 * non-null intent is dispatched.
	 */
	@Override
	public void onNewIntent(Intent intent, Activity activity)
	{
		activity.setIntent(intent);
		if (intent != null)
		{
			handleLaunchIntent(intent, activity);
		}
	}

	@Override
	public void onPause(Activity activity)
	{
		ActivityNavigator.onPause(activity);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState, Activity activity)
	{
	}

	@Override
	public void onResume(Activity activity)
	{
		ActivityNavigator.onResume(activity);
	}

	@Override
	public void onSaveInstanceState(Bundle outState, Activity activity)
	{
	}

	@Override
	public void onStart(Activity activity)
	{
	}

	@Override
	public void onStop(Activity activity)
	{
	}
}
