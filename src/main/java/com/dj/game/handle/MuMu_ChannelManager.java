/*
 * Connects the game's DJ user-manager interface to the MuMu channel SDK (Api) through one lazily
 * created instance. appInit registers a HubAction whose callbacks drive every flow. A channel
 * login fills mChannelUserInfo and calls onGotTokenInfo, whose DJ_HttpInfoTask posts to the DJ
 * login URL. The response adds the DJ user id and token, and onGotUserInfo and updateUserInfoUi
 * hand a DJ_User to the login callback or the switch-user listener. Payment first posts to the DJ
 * pay URL through the same task, and only a successful CREATE_ORDER reply opens the channel pay,
 * so appInit must precede login and login must precede pay.
 */
package com.dj.game.handle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.dj.tools.manager.DJ_ExitCallback;
import com.dj.tools.manager.DJ_GameRoleInfo;
import com.dj.tools.manager.DJ_InitCallback;
import com.dj.tools.manager.DJ_LoginCallBack;
import com.dj.tools.manager.DJ_Notice;
import com.dj.tools.manager.DJ_PayCallBack;
import com.dj.tools.manager.DJ_PayParams;
import com.dj.tools.manager.DJ_User;
import com.dj.tools.manager.DJ_UserInfoListener;
import com.dj.tools.manager.DJ_UserManagerBase;
import com.dj.tools.manager.DJ_UserVoListener;
import com.dj.tools.manager.DJ_Utils;
import com.dj.tools.utils.DJ_CallBackResult;
import com.dj.tools.utils.DJ_Constants;
import com.dj.tools.utils.DJ_DataFromAssets;
import com.dj.tools.utils.DJ_HttpUtils;
import com.dj.tools.utils.DJ_Log;
import com.dj.tools.utils.DJ_ResponseResultVO;
import com.dj.tools.utils.DJ_ResultJsonParse;
import com.dj.tools.utils.DJ_TransType;
import com.dj.tools.utils.DJ_UserInfoParser;
import com.dj.tools.utils.DJ_UserInfoVo;
import com.dj.tools.utils.UrlRequestCallBack;
import com.dj.tools.utils.message.DJ_ProgressUtil;
import com.dj.tools.utils.message.DJ_ToastUtils;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.GameEventType;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

public class MuMu_ChannelManager extends DJ_UserManagerBase implements DJ_UserVoListener, DJ_UserInfoListener {
	/**
	 * Created on the first getInstance call and kept for the process lifetime.
	 */
	private static MuMu_ChannelManager instance;
	private DJ_DataFromAssets dataFromAssets;

	private DJ_LoginCallBack mLoginCallBack;
	private DJ_PayParams mPayParams;
	private DJ_PayCallBack mPayCallBack;
	private DJ_InitCallback mInitCallback;
	private DJ_ExitCallback mExitCallback;
	/**
	 * Overwritten by appInit, doLogin, doStartPay, doExitQuit and onGotTokenInfo; SDK callbacks
	 * and the HTTP task use whichever activity was stored last for toasts, notices and finish.
	 */
	public static Activity mActivity;
	private DJ_HttpInfoTask mUserInfoTask;
	private ProgressDialog mProgress;
	protected boolean mIsLandscape;
	/**
	 * Holds the channel uid, token and nickname from onLogin plus the DJ user id and token from
	 * the login reply; onGotUserInfo replaces it and clearLoginResult nulls it.
	 */
	private DJ_UserInfoVo mChannelUserInfo;
	protected static boolean isAccessTokenValid = true;
	/**
	 * Read from assets in initChannelData and sent as the pay notify URL; stays null if that read
	 * throws.
	 */
	private String callbackUrl;
	private DJ_User localDjUser;
	/**
	 * Gates both login and pay. While true, the next successful onLogin is accepted and doStartPay
	 * refuses to start. It starts false and is set true in initChannelData.
	 */
	private  boolean isLogout=false;
	
	private MuMu_ChannelManager() {
		// Starts non-null so the first onLogin can fill it in place.
		mChannelUserInfo = new DJ_UserInfoVo();
	}

	public static MuMu_ChannelManager getInstance() {
		if (null == instance) {
			instance = new MuMu_ChannelManager();
		}
		return instance;
	}

	/**
	 * 清空渠道登录返回的结果。
	 */
	private void clearLoginResult() {
		mChannelUserInfo = null;
	}

	/**
	 * 初始化方法 游戏加载时调用
	 */
	@Override
	public void appInit(Activity ac, boolean isLandscape, DJ_InitCallback initCallback) {
		mIsLandscape = isLandscape;
		mInitCallback = initCallback;
		mActivity = ac;
		DJ_Log.d("ChannelManager-->appInit");
		initChannelData();

	}
	/**
	 * <p>初始化渠道SDK，并注册渠道回调。</p>
	 */
	private void initChannelData() {
		dataFromAssets=new DJ_DataFromAssets(mActivity);
		// A failure while reading config is only logged, so registration and SDK init below still
		// run.
		try {
			String isDebugStr = DJ_Utils.getConfig(mActivity,"muDebug");
			callbackUrl = dataFromAssets.getChannelCallbackUrl();
			// Debug mode is enabled only when the config value is exactly "true"; any other value
			// leaves the SDK default.
			if (!TextUtils.isEmpty(isDebugStr)) {
				if(isDebugStr.equals("true")){
					Api.getInstance().setDebugMode(true);
				}
			}
			DJ_Log.d("mIsLandscape:"+mIsLandscape);
			DJ_Log.d(dataFromAssets.toString());
		}catch (Exception e){
			DJ_Log.d("初始化参数不能为空");
		}
		// Set before registering so the first successful channel login passes the gate in onLogin.
		isLogout=true;

		// Registering before init lets the onInit result reach mInitCallback.
		Api.getInstance().register(new HubAction() {
			@Override
			public void onSplash() {
			}

			@Override
			public void onInit(int code, String msg) {
				DJ_Log.d("初始化完成:init");
				if (mInitCallback != null) {
					if (code == 0) {
						mInitCallback.onSuccess(msg);
					} else {
						mInitCallback.onFailed(code, msg);
					}
				}
			}

			@Override
			public void onLogin(int code, String msg, UserInfo userInfo) {
				DJ_Log.d("登录成功:"+isLogout);
				// While the gate is closed, every onLogin result is ignored, failures included, so
				// a repeated login while signed in starts no second DJ exchange.
				if (isLogout) {
					if (code == 0) {
						// Closed before the DJ exchange starts; failure paths in the task reopen
						// it.
						isLogout = false;
						DJ_Log.d("userInfo:" + userInfo.toString());
						mChannelUserInfo.setChannelUserId(userInfo.getUid());
						mChannelUserInfo.setChannelToken(userInfo.getToken());
						mChannelUserInfo.setChannelUserName(userInfo.getNickName());
						DJ_Log.d(mChannelUserInfo.toString());
						// State 0 sends the task to the login URL and makes the reply reach
						// onGotUserInfo with isDoLogin true.
						onGotTokenInfo(mActivity, 0);
					} else {
						if (mLoginCallBack != null) {
							mLoginCallBack.onLoginFailed(code, msg);
						}
					}
				}
			}

			@Override
			public void onPay(int code, String msg, PayInfo payInfo) {
				if (mPayCallBack != null) {
					// Maps SDK codes to game codes: 0 gives 0 (success), 9002 gives 2 (cancelled),
					// and any other code gives 1 with the SDK message.
					if (code == 0) {
						mPayCallBack.onPayCallback(0, "支付成功");
					} else {
						if (code == 9002) {
							mPayCallBack.onPayCallback(2, "取消支付");
						} else {
							DJ_Log.w("支付失败:" + code + "#" + msg);
							mPayCallBack.onPayCallback(1, msg);
						}
					}
				}
			}

			@Override
			public void onLogout(int code) {
				DJ_Log.d("执行logout:" + code);
				// Reopens the gate so pay is refused and the next login is accepted; the listener
				// always gets code 0, whatever code the SDK sent.
				isLogout = true;
				getUserListener().onLogout(0, "注销成功");
			}

			@Override
			public void onQuit(boolean confirmed) {
				// An unconfirmed quit does nothing; a confirmed one prefers the exit callback and
				// finishes the activity only without one.
				if (confirmed) {
					if(mExitCallback!= null){
						mExitCallback.onChannelExit();
					}else{
						mActivity.finish();
					}
				}
			}

			@Override
			public void onIsShowingSdkUi(boolean showing) {

			}

		});
		Api.getInstance().init(mActivity);
	}

	/**
	 * <p>
	 * 获取第三方授权码之后，回调游戏的登录方法<p>
	 * @param user User对象
	 */
	@Override
	public void onGotAuthorizationCode(DJ_User user) {
		// A null user is logged and produces no callback.
		if(user==null){
			DJ_Log.i("localXMUser:null");
			return;
		}
		DJ_Log.i("localXMUser="+user);
		mLoginCallBack.onLoginSuccess(user);
	}



	/**
	 * <b>*登录方法是异步的</b>，结果通过回调返回
	 *
	 * @param ac  Activity对象
	 * @param loginCallBack 回调log
	 */
	@Override
	public void doLogin(final Activity ac, final DJ_LoginCallBack loginCallBack) {
		// The outcome arrives asynchronously in the registered onLogin, which uses the callback
		// stored here.
		mActivity = ac;
		mLoginCallBack = loginCallBack;
		Api.getInstance().login(ac);
	}

	@Override
	public void setRoleData(Activity ac, DJ_GameRoleInfo roleInfo){
		// Null roles and typeId 2 upload nothing.
		if(roleInfo==null||roleInfo.getTypeId()==2){
			return;
		}
		// Level and VIP fall back to 0 when their strings don't parse as a long; for example
		// "Lv10" gives level 0.
		long level=0;
		long vip=0;
		try {
			 level = Long.parseLong(roleInfo.getRoleLevel());
		}catch (Exception e){
			DJ_Log.d("角色等级格式错误");
		}
		try {
			vip = Long.parseLong(roleInfo.getVip());
		}catch (Exception e){
			DJ_Log.d("角色vip等级格式错误");
		}

		 GameEventInfo.GameEventInfoBuilder gameEventBuilder= new GameEventInfo.GameEventInfoBuilder()
				.roleId(roleInfo.getRoleId())
				.roleName(roleInfo.getRoleName())
				.serverId(roleInfo.getZoneId())
				.serverName(roleInfo.getZoneName())
				.roleLevel(level)
				.partyName(roleInfo.getPartyName())
				 .gameVipLevel(vip)
				 .gameMoney(roleInfo.getBalance());
		 // Reads the static typeId: 0 tags the event LOGIN_SUCCESS, 1 ROLE_CREATE_SUCCESS, and any
		 // other value leaves the event type unset.
		 switch (DJ_GameRoleInfo.typeId){
			 case 0:
				 gameEventBuilder=gameEventBuilder.eventType(GameEventType.LOGIN_SUCCESS);
				 break;
			 case 1:
				 gameEventBuilder=gameEventBuilder.eventType(GameEventType.ROLE_CREATE_SUCCESS);
				 break;
		 }

		Api.getInstance().uploadGameEventInfo(ac,gameEventBuilder.build());
		DJ_Log.d("ChannelManager-->setExtData:"+roleInfo.toString());
	}

	@Override
	public void doLogout(final Activity ac,Object extra) {
		// The result comes back through onLogout, which reopens the gate.
		Api.getInstance().logout(ac);
	}

	/**
	 * 充值
	 */
	@Override
	public void doStartPay(Activity ac, DJ_PayParams payParams,
			DJ_PayCallBack payCallBack) {
		mActivity = ac;
		this.mPayParams = payParams;
		this.mPayCallBack = payCallBack;
		//校验目前用户是否已经登出，若登出则不进行充值。
		if (isLogout) {
			DJ_Log.d("用户已经登出");
			// The refusal is reported with code 1, the same code used for other pay failures.
			if (mPayCallBack != null) {
				mPayCallBack.onPayCallback(1, "用户已经登出");
			}
			return;
		}
		//与服务器通信，创建订单
		DJ_Log.d(".....请求应用服务器，开始pay支付");
		// A null user info only produces a toast; the pay callback is not called on this path or
		// the empty-userId path.
		if (mChannelUserInfo == null) {
			DJ_Log.d("服务器连接失败。。。  ");
			DJ_ToastUtils.show(mActivity, "服务器连接失败。。。");
		} else if (!TextUtils.isEmpty(mChannelUserInfo.getUserId())) {
			// The task object is created in onGotTokenInfo; cancelling its dialog drops it.
			if (mUserInfoTask == null) mUserInfoTask = new DJ_HttpInfoTask();
			// State 2 selects the pay URL; the token argument is unused there because the request
			// is built from mPayParams and mChannelUserInfo.
			mUserInfoTask.startWork(ac,2, "",this);

		} else {
			DJ_Log.d("dj账号登录失败。。。  ");
			DJ_ToastUtils.show(mActivity, "dj账号登录失败。。。  ");
		}
	}
	/**
	 * 服务器通信之后，进行支付
	 */
	private void startPayAfter(Activity activity) {
		DJ_Log.d("调用支付，已经获取到参数。。。。。。。。。");
		// Builds a one-item order in CNY whose goods, order and actual prices all equal the
		// amount, after mPayParams was updated from the DJ order reply.
		PayInfo payInfo = new PayInfo();
		payInfo.setGameOrderId(mPayParams.getOrderId());
		payInfo.setGoodsId(mPayParams.getProductId());
		payInfo.setGoodsName(mPayParams.getProductName());
		payInfo.setGoodsCount(1);
		payInfo.setGoodsPrice(mPayParams.getAmount());
		payInfo.setOrderPrice(mPayParams.getAmount());
		payInfo.setActualPrice(mPayParams.getAmount());
		payInfo.setCurrency("CNY");
		payInfo.setNotifyUrl(callbackUrl);
		payInfo.setReserved("1");
		DJ_Log.i("支付请求参数：" + payInfo.toString());
		// The result arrives in the registered onPay.
		Api.getInstance().pay(activity, payInfo);
	}




	/**
	 * 渠道退出
	 */
	@Override
	public void doExitQuit(final Activity ac,DJ_ExitCallback exitCallback) {
		mActivity = ac;
		this.mExitCallback = exitCallback;
		DJ_Log.d("已经执行doExitQuit。。。。");
		// The SDK's quit prompt reports back through onQuit with the stored exit callback.
		Api.getInstance().quit(ac);
	}

	/**
	 * 处理从DJ服务器返回的用户信息
	 */
	@Override
	public void onGotUserInfo(DJ_UserInfoVo userInfo, boolean isDoLogin) {
		// User info is replaced even when null or invalid; updateUserInfoUi then acts only on
		// valid info, so those cases fire no callback.
		DJ_ProgressUtil.dismiss(mProgress);
		mChannelUserInfo = userInfo;
		if (userInfo == null) {
			DJ_Log.d("未获取到渠道 UserInfo");
		} else if (!userInfo.isValid()) {
			DJ_Log.e("用户信息获取失败");
		}
		updateUserInfoUi(isDoLogin);

	}

	/**
	 * 回调登录接口，或者用户切换，返回结果
	 */
	private void updateUserInfoUi(boolean isDoLogin) {
		DJ_Log.d("updateUserInfoUi.....");
		if (mChannelUserInfo != null && mChannelUserInfo.isValid()) {
			// Combines the DJ user id and token with the channel uid, name and token.
			localDjUser = new DJ_User(mChannelUserInfo.getUserId(),
					mChannelUserInfo.getToken(),
					mChannelUserInfo.getChannelUserId(),
					mChannelUserInfo.getChannelUserName(),
					mChannelUserInfo.getChannelToken());

			// Only state 0 reaches the login callback; state 1, or a missing login callback,
			// reports a user switch with code 0.
			if (isDoLogin && mLoginCallBack != null) {
				mLoginCallBack.onLoginSuccess(localDjUser);
			} else {
				getUserListener().onSwitchUser(localDjUser,0);
			}

		}
	}

	/**
	 * <p>
	 * 获取渠道TOKEN之后，请求应用服务器换取用户信息
	 * <p>
	 */
	public void onGotTokenInfo(Activity ac, int state) {
		mActivity = ac;
		// A fresh task each time means a stale isRunning from an earlier request cannot block this
		// one.
		mUserInfoTask = new DJ_HttpInfoTask();
		// The dialog is dismissed when the request ends or fails; cancelling it only drops the
		// task reference.
		mProgress = DJ_ProgressUtil.showByString(mActivity,
				"正在请求服务器，请稍候……", new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (mUserInfoTask != null) {
							mUserInfoTask = null;

						}
					}
				});
		if (mUserInfoTask != null) {
			DJ_Log.d(".....请求应用服务器，用AccessToken换取UserInfo");
			// Sends the channel token; mChannelUserInfo must be non-null here.
			mUserInfoTask.startWork(ac, state, mChannelUserInfo.getToken(),this);
		}

	}

	@Override
	public void onGotError(int errorCode) {
		DJ_Log.d("onGotError,..... ");
		// With user info nulled, a later doStartPay shows only a toast.
		clearLoginResult();
	}


	/**
	 * These lifecycle hooks only log; none forwards to the channel SDK.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DJ_Log.d("ChannelManager-->onCreate");
	}

	@Override
	public void onStart(Activity ac) {
		DJ_Log.d("ChannelManager-->onStart");
	}

	@Override
	public void onStop(Activity ac) {
		DJ_Log.d("ChannelManager-->onStop");
	}

	@Override
	public void onResume(Activity ac) {
		DJ_Log.d("ChannelManager-->onResume");
	}

	@Override
	public void onPause(Activity ac) {
		DJ_Log.d("ChannelManager-->onPause");
	}

	@Override
	public void onRestart(Activity ac) {
		DJ_Log.d("ChannelManager-->onRestart");
	}

	@Override
	public void onNewIntent(Intent intent) {
		DJ_Log.d("ChannelManager-->onNewIntent");
	}

	@Override
	public void onActivityResult(Activity ac, int requestCode, int resultCode,
			Intent data) {
		DJ_Log.d("ChannelManager-->onActivityResult");
	}

	@Override
	public void onDestroy(Activity ac) {
		DJ_Log.d("ChannelManager-->onDestroy");
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		DJ_Log.d("ChannelManager-->onSaveInstanceState");
		
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		DJ_Log.d("ChannelManager-->onRestoreInstanceState");
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DJ_Log.d("ChannelManager-->onConfigurationChanged");

	}

	@Override
	public void onRequestPermissionsResult(Activity ac, int requestCode,
										   String[] permissions, int[] grantResults) {
		DJ_Log.d("ChannelManager-->onRequestPermissionsResult");
	}




	/**
	 * 从dj服务器获取token等信息的异步类
	 */
	class DJ_HttpInfoTask implements UrlRequestCallBack {

		/**
		 * Used for the POST and passed on to startPayAfter.
		 */
		private Activity mContext;
		/**
		 * Set by urlRequestStart and cleared on end or exception; while true, startWork logs and
		 * drops the new request.
		 */
		public boolean isRunning = false;
		private DJ_HttpUtils mHttpUtils;
		private DJ_UserInfoListener userInfo_listener;
		/**
		 * 0 means login, 1 is sent as a login but reported as a switch, and any other value means
		 * pay.
		 */
		private int state;

		public DJ_HttpInfoTask() {
			this.mHttpUtils = new DJ_HttpUtils();
		}

		public void startWork(Activity activity, int state, String token, final DJ_UserInfoListener listener) {
			if (isRunning == false) {
				this.mContext = activity;
				this.state = state;
				this.userInfo_listener = listener;
				DJ_ResultJsonParse channel_parser = new DJ_UserInfoParser();
				if (state == 0 || 1 == state) {
					mHttpUtils.doPost(mContext, DJ_Constants.URL_LOGIN,
							DJ_HttpUtils.getLoginInfoRequest(mChannelUserInfo), this, channel_parser);

				} else {
					mHttpUtils.doPost(mContext, DJ_Constants.URL_PAY,
							DJ_HttpUtils.getPayInfoRequest(mPayParams, mChannelUserInfo), this, channel_parser);
				}

			} else {
				DJ_Log.e("登录重新获取工作正在进行");
			}

		}

		@Override
		public void urlRequestStart(DJ_CallBackResult result) {
			isRunning = true;
		}

		@Override
		public void urlRequestEnd(DJ_CallBackResult result) {
			// Cleared first so a new request can start even if handling below returns early.
			isRunning = false;
			if (mProgress != null) {
				DJ_ProgressUtil.dismiss(mProgress);
				mProgress = null;
			}
			// A missing result fires no login or pay callback; a login one lets the next login through.
			if (null == result || result.obj == null) {
				DJ_Log.e("null == result || result.obj == null");
				if (state == 0 || 1 == state) {
					isLogout = true;
				}
				return;
			}

			DJ_ResponseResultVO resultVO = (DJ_ResponseResultVO) result.obj;
			// The reply's transType, not state, chooses between the login and order branches.
			if (resultVO.transType.equals(
					DJ_TransType.CREATE_USER.toString())) {
				if (!TextUtils.isEmpty(resultVO.notice)) {
					Intent it = new Intent();
					it.putExtra("url", resultVO.notice);
					it.setClass(mActivity, DJ_Notice.class);
					mActivity.startActivity(it);
				}
				if (resultVO.code == 0) {
					DJ_Log.d("登录接口返回success：" + resultVO.msg);
					// Writes the DJ ids into the shared user info before handing it to the
					// listener.
					mChannelUserInfo.setUserId(resultVO.userId);
					mChannelUserInfo.setToken(resultVO.token);
					if (state == 0) {
						userInfo_listener.onGotUserInfo(mChannelUserInfo, true);
					} else {
						userInfo_listener.onGotUserInfo(mChannelUserInfo, false);
					}

				} else {
					DJ_Log.d("登录接口返回fail：" + resultVO.msg);
					if (mProgress != null) {
						DJ_ProgressUtil.dismiss(mProgress);
						mProgress = null;
					}
					// A rejected login reopens the gate so the user can log in again.
					isLogout = true;
					if (mLoginCallBack != null) {
						mLoginCallBack.onLoginFailed(1,
								"登录失败:"+resultVO.code+"#"+resultVO.msg);
					}

				}
			} else if (resultVO.transType.equals(
					DJ_TransType.CREATE_ORDER.toString())) {
				if (resultVO.code == 0) {
					DJ_Log.d("支付接口返回success：" + resultVO.msg);
					DJ_Log.d("订单号:-->" + resultVO.orderId);
					// Merges the server's order data into the pay params before the channel pay is
					// built.
					mPayParams.handle(resultVO);
					startPayAfter(mContext);
				} else {
					DJ_Log.d("支付接口返回fail：" + resultVO.msg);
					if (mProgress != null) {
						DJ_ProgressUtil.dismiss(mProgress);
						mProgress = null;
					}
					// A rejected order is reported with code 1 and the server's message.
					mPayCallBack.onPayCallback(1,
							resultVO.msg);
				}
			} else {
				// An unknown transType only logs; neither login nor pay callback fires.
				DJ_Log.e("接口传输不对，既不是登录也不是支付：" + resultVO.msg);

			}
		}

		@Override
		public void urlRequestException(DJ_CallBackResult result) {
			isRunning = false;
			DJ_Log.e("urlRequestException" + result.url + "," + result.param
					+ "," + result.backString);
			// Shows a toast, then reports failure with code 1 to the callback that matches state.
			DJ_ToastUtils.show(mActivity, "网络异常，请稍后再试");
			if (state == 0 || 1 == state) {
			// Login states also reopen the gate, as on a rejected login.
			isLogout = true;
			if (mLoginCallBack != null) {
			mLoginCallBack.onLoginFailed(1,
					"网络异常,请稍后再试");
			}
			} else {
				mPayCallBack.onPayCallback(1, "网络异常,请稍后再试");
			}
			if (mProgress != null) {
				DJ_ProgressUtil.dismiss(mProgress);
				mProgress = null;
			}
		}

	}

}
