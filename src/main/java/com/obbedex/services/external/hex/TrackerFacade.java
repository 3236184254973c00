/*
 * Forwards payment, channel setup and teardown calls to a DefaultChannelManager created with each
 * facade. A static instance is built when the class loads. destroy tears down the manager and
 * clears that instance, and the next getInstance then builds a fresh facade with a new manager.
 * release only disposes the channels and keeps the instance.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

public class TrackerFacade {

	private static TrackerFacade instance = new TrackerFacade();
	private ChannelManager delegate;
	
	public TrackerFacade () {
		delegate = new DefaultChannelManager();
	}
	
	public static TrackerFacade getInstance() {
		if (instance == null) {
			instance = new TrackerFacade();
		}
		
		return instance;
	}
	
	public void destroy() {
		delegate.destroy();
		instance = null;
	}
	
	public void request (Context context, PayChannel channel, ResultCallback callback, Validator validator) {
		delegate.invokeChannel(context,  channel, callback, validator);
	}
	
	public void request (Context context, PayChannel channel,
			 String orderID,
			 double totalFee,
			 String roleID,
			 String body,
			 String orderType,
			 PayExtra extra,
			 ResultCallback callback) {
		// Same as requestWithCallback with a null validator.
		requestWithCallback(context, channel, orderID, totalFee, roleID, body, orderType, extra, callback, null);
	}
	
	public void requestWithCallback(Context context, PayChannel channel,
			 String orderID,
			 double totalFee,
			 String roleID,
			 String body,
			 String orderType,
			 PayExtra extra,
			 ResultCallback callback, Validator validator) {
		delegate.pay(context, channel, orderID, totalFee, roleID, body, orderType, extra, callback, validator);
	}
	
	public void dispatch(Context ctx ,SdkConfig option, InitCallback callback) {
		delegate.initChannels(ctx, option, callback);
	}
	
	public void dispatch(Context ctx ,String app_id, String app_key) {
		delegate.initSdk(ctx, app_id, app_key);
	}
	
	public void cancel(PayChannel pc) {
		delegate.closeChannel(pc);
	}
	
	/**
	 * Sets a static flag on SdkLog, so it applies no matter which facade instance calls it.
	 */
	public void setDebug(boolean status) {
		SdkLog.enabled = status;
	}
	
	public void release() {
		delegate.disposeChannels();
	}
}
