/*
 * Contract for a login host: login enablement and type, the attached activity, and its main and
 * callback Handlers.
 */
package com.obbedex.services.login;

import android.app.Activity;
import android.os.Handler;

public interface LoginHost {
  void setLoginEnabled(boolean enabled);

  boolean isLoginEnabled();

  Handler getMainHandler();

  void setLoginType(int loginType);

  void attachActivity(Activity activity);

  int getLoginType();

  Handler getCallbackHandler();
}
