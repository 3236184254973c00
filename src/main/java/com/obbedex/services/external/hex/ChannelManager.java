/*
 * Routes payment calls to one MatrixPayBase handler per PayChannel, and the constructor fills this
 * map from PayHandlerFactory. initChannels sets up the tagged HTTP client, configures and starts
 * every handler, and reports which channels came up. pay, invokeChannel and closeChannel look up
 * the handler and log when a channel has none. destroy clears the map and then sets it to null, so
 * no other method may be called after it.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class ChannelManager {
  protected HashMap<PayChannel, MatrixPayBase> channelMap = new HashMap<>();

  public void destroy() {
    this.channelMap.clear();
    this.channelMap = null;
    HttpClient.forTag("UniMatrixSDK").close();
    PayHandlerFactory.reset();
  }

  public abstract void initSdk(Context context, String gameUid, String loginToken);

  public ChannelManager() {
    // A channel without a handler is logged and left out of the map, so later lookups for it take
    // the "not instance" branch.
    for (PayChannel payChannel : PayChannel.values()) {
      if (PayHandlerFactory.getHandler(payChannel) != null) {
        this.channelMap.put(payChannel, PayHandlerFactory.getHandler(payChannel));
      } else {
        SdkLog.info("ChannelFactory.createChannel " + payChannel + " null");
      }
    }
  }

  /**
   * The map holds only non-null handlers, because the constructor skips null ones, so containsKey
   * is enough to find a usable handler here.
   */
  public void pay(Context context, PayChannel channel, String orderId, double orderPrice, String currency, String productId, String productName, PayExtra payExtra, ResultCallback resultCallback, Validator validator) {
    if (this.channelMap.containsKey(channel)) {
      MatrixPayBase base = this.channelMap.get(channel);
      SdkLog.info(String.format("channel:%s,userId:%s,orderId:%s,orderPrice:%s,orderCurreny:%s,productId:%s,productName:%s,payConfig:%s", channel, AppConfig.host, orderId, Double.valueOf(orderPrice), currency, productId, productName, payExtra));
      base.createMatrixOrder(context, channel, orderId, orderPrice, currency, productId, productName, payExtra, resultCallback, validator);
    } else {
      SdkLog.verbose("not instance " + channel);
    }
  }

  public void invokeChannel(Context context, PayChannel channel, ResultCallback resultCallback, Validator validator) {
    try {
      if (this.channelMap.containsKey(channel)) {
        MatrixPayBase base = this.channelMap.get(channel);
        if (base != null) {
          base.startPay(context, channel, resultCallback, validator);
        }
      } else {
        SdkLog.verbose("not instance " + channel);
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  public void initChannels(Context context, SdkConfig appInfo, InitCallback callback) {
    HttpClient.forTag("UniMatrixSDK").init(context, new StringPairMatcher() {
      @Override
      public boolean matches(String first, String second) {
        return false;
      }
    });
    // Each handler's callback fills this list. Only callbacks that run before startAction returns
    // are counted, because the list is read right after the loop.
    final List initialized = new ArrayList();
    for (PayChannel payChannel : channelMap.keySet()) {
      (channelMap.get(payChannel)).initConfig(appInfo);
      (channelMap.get(payChannel)).startAction(context, new InitCallback() {
        @Override
        public void initCallBack(int code, String message, PayChannel[] supportedChannels) {
          // A callback with a null or empty list adds nothing, and its code and message are
          // ignored.
          if (supportedChannels != null && supportedChannels.length != 0) {
            initialized.addAll(Arrays.asList(supportedChannels));
          }
        }
      });
    }

    // The array is sized before the check, so a failure reports an empty array, never null.
    PayChannel[] channels = new PayChannel[initialized.size()];

    // an empty list means failure (0); otherwise the collected channels are reported with "success"
    // (1), the codes the pay channels themselves report
    int code = 1;
    String message = "success";
    if (initialized.isEmpty()) {
      code = 0;
      message = "fail";
    } else {
      initialized.toArray(channels);
    }

    // For example, two handlers reporting [A] and [A, B] give code 1 with [A, A, B]; duplicates
    // are kept.
    callback.initCallBack(code, message, channels);
  }

  public void closeChannel(PayChannel channel) {
    try {
      if (this.channelMap.containsKey(channel)) {
        MatrixPayBase base = this.channelMap.get(channel);
        if (base != null) {
          base.onPayClosed();
        }
      } else {
        SdkLog.verbose("not instance " + channel);
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  /**
   * Unlike closeChannel, this applies to every mapped channel at once and has no try/catch around
   * each call.
   */
  public void disposeChannels() {
    for (PayChannel payChannel : channelMap.keySet()) {
      (channelMap.get(payChannel)).onPayCancelled();
    }
  }
}
