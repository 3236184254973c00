/*
 * Computes an MD5 fingerprint of the app's first signing certificate as a lowercase hex string.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.obbedex.services.core.MuMuApiImpl;

import java.security.MessageDigest;

public class SignUtils
{
  /**
   * Returns "" and logs the message when any step of the lookup throws. Only signatures[0] is
   * hashed, and any further certificates are ignored.
   */
  public static String getLocalSign()
  {
    String str = "";
    try
    {
      Context context = MuMuApiImpl.getApplication();
      String packageName = context.getPackageName();
      PackageManager manager = context.getPackageManager();
      PackageInfo packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
      Signature[] signatures = packageInfo.signatures;
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(signatures[0].toByteArray());
      str = bytesToHex(digest.digest());
    } catch (Exception exception) {
      ErrorLogger.error(new Object[]{"getLocalSign failed : " + exception.getMessage()});
    }
    return str;
  }

  /**
   * Writes two hex digits per byte: byte -1 becomes 255, giving "ff", and byte 10 becomes "0a". A
   * 16-byte MD5 digest yields 32 characters, and null yields "".
   */
  private static String bytesToHex(byte[] bytes) {
    if (bytes == null)
      return "";
    StringBuilder buf = new StringBuilder(bytes.length * 2);
    for (byte b:
         bytes) {
      int n = b;
      if (n < 0)
        n += 256;
      if (n < 16) {
        buf.append("0");
      }
      buf.append(Integer.toString(n, 16).toLowerCase());
    }

    return buf.toString().trim();
  }
}
