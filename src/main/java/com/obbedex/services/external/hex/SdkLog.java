/*
 * Static logging front end that forwards to ErrorLogger under a default tag. info and debug are
 * dropped unless enabled is true, while verbose and error always pass through.
 */
package com.obbedex.services.external.hex;

/** 系统日志类* */
public class SdkLog {

  /**
   * Process-wide switch, off by default, read on every info and debug call.
   */
  public static boolean enabled = false;

  public static void info(String log) {
    info("UniMatrixSDK", log);
  }

  public static void info(String tag, String log) {
    if (enabled) ErrorLogger.info(tag, log);
  }

  public static void verbose(String log) {
    verbose("UniMatrixSDK", log);
  }

  public static void verbose(String tag, String log) {
    ErrorLogger.verbose(tag, log);
  }

  public static void debug(String log) {
    debug("UniMatrixSDK", log);
  }

  public static void debug(String tag, String log) {
    if (enabled) ErrorLogger.debug(tag, log);
  }

  public static void error(String log) {
    error("UniMatrixSDK", log);
  }

  public static void error(String tag, String log) {
    ErrorLogger.error(tag, log);
  }
}
