package com.obbedex.services.external.hex;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

/** 数据加密编码和解析 */
public class PayloadCodec {
  protected Context context;

  PayloadCodec(Context context) {
    this.context = context;
  }

  // 格式：15字节随机数 + 前1/3数据 + 17字节随机数 + 剩余数据 + 16字节随机数 + 16字节 md5
  byte[] unpack(byte[] cipherData) {
    byte[] oriKey = CipherUtil.getKey(context);
    byte[] bData = CipherUtil.decrypt(cipherData, oriKey);
    if (bData == null) return null;
    int sc1 = 15;
    int cr1 = 17;
    int carry = 16;
    int flag = 16;
    int capacity = bData.length - sc1 - cr1 - carry - flag;
    // Empty input packed by pack also ends here as null, since its 64 bytes leave no payload.
    if (capacity <= 0) return null;
    int extraLen = capacity / 3;
    int salt1Len = extraLen + sc1;
    byte[] plaintext = new byte[capacity];
    int cipherLen = bData.length - carry - flag;
    for (int i = sc1; i < salt1Len; i++) {
      plaintext[i - sc1] = bData[i];
    }
    int index = salt1Len + cr1;
    for (int i = index; i < cipherLen; i++) {
      plaintext[extraLen + i - index] = bData[i];
    }
    byte[] oriSign = new byte[flag];
    index = bData.length - flag;
    for (int i = index; i < bData.length; i++) {
      oriSign[i - index] = bData[i];
    }
    // The md5 covers the plaintext only, not the random filler.
    byte[] signData = ByteCodec.md5(plaintext);
    boolean bb = Arrays.equals(oriSign, signData);
    if (bb) {
      return plaintext;
    }
    return null;
  }

  // 格式：15字节随机数 + 前1/3数据 + 17字节随机数 + 剩余数据 + 16字节随机数 + 16字节 md5
  byte[] pack(byte[] bData) {
    // The first part is length/3 rounded down, the same split unpack uses, so 30 bytes put 10 in
    // the first part.
    byte[] sign = ByteCodec.md5(bData);
    int sc1 = 15;
    int carry = 16;
    int cr1 = 17;
    int flag = 16;
    int capacity = bData.length + sc1 + carry + cr1 + flag;
    byte[] newData = new byte[capacity];
    byte[] serverTime = ByteCodec.randomBytes(sc1);
    byte[] cr = ByteCodec.randomBytes(carry);
    byte[] rand = ByteCodec.randomBytes(cr1);
    int dataOffset = bData.length / 3;
    for (int i = 0; i < sc1; i++) {
      newData[i] = serverTime[i];
    }
    int index = sc1;
    for (int i = 0; i < dataOffset; i++) {
      newData[i + index] = bData[i];
    }
    index = index + dataOffset;
    for (int i = 0; i < cr1; i++) {
      newData[i + index] = rand[i];
    }
    index = index + cr1;
    for (int i = dataOffset; i < bData.length; i++) {
      newData[index + i - dataOffset] = bData[i];
    }
    // This equals the running index: data length + 15 + 17.
    index = bData.length + sc1 + cr1;
    for (int i = 0; i < carry; i++) {
      newData[i + index] = cr[i];
    }
    index = index + carry;
    for (int i = 0; i < flag; i++) {
      newData[i + index] = sign[i];
    }
    byte[] key = CipherUtil.getKey(context);
    bData = CipherUtil.encrypt(newData, key);
    return bData;
  }

  /**
   * The cache and internal base paths end with a separator. getSubPath adds none after sub. Only
   * getSubDir with autoCreate, getCacheBaseDir and ensureBaseDir create directories.
   */
  public static class StorageDirs {
    public static File getSubDir(Context context, String sub, boolean autoCreate) {
      String dir = getCacheBaseDir(context) + sub + File.separator;
      if (autoCreate) {
        File subFile = new File(dir);
        if (!subFile.exists() || !subFile.isDirectory()) {
          subFile.mkdirs();
        }
        return subFile;
      }
      return new File(dir);
    }

    public static String getSubPath(Context context, String sub) {
      return getInternalBaseDir(context) + sub;
    }

    public static void ensureBaseDir(Context context) {
      File base = new File(getInternalBaseDir(context));
      if (!base.exists() || !base.isDirectory()) {
        base.mkdirs();
      }
    }

    /**
     * Falls back to internal storage when there is no external cache dir.
     */
    public static String getCacheBaseDir(Context context) {
      File baseFile = context.getExternalCacheDir();
      if (baseFile != null) {
        String basePath = baseFile.getAbsolutePath() + File.separator + "mumu" + File.separator;
        File file = new File(basePath);
        if (!file.exists() || !file.isDirectory()) {
          file.mkdirs();
        }
        return basePath;
      } else {
        return getInternalBaseDir(context);
      }
    }

    public static String getExternalBaseDir(Context context) {
      File baseFile = context.getExternalFilesDir("");
      if (baseFile != null) {
        return baseFile.getAbsolutePath() + File.separator + "mumu" + File.separator;
      } else {
        return getCacheBaseDir(context);
      }
    }

    public static String getInternalBaseDir(Context context) {
      File baseFile = context.getFilesDir();
      return baseFile.getAbsolutePath() + File.separator + "mumu" + File.separator;
    }
  }
}
