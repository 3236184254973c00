/*
 * Wraps a payload in a padded, digest-signed frame and encrypts it, and reverses that on receipt.
 * pack takes an MD5 of the plaintext, places random padding around two slices of the data, appends
 * the digest and encrypts with the context-derived key. unpack decrypts with the same key, strips
 * the padding and returns the plaintext only when the recomputed digest matches. StorageDirs
 * separately builds app-private storage paths.
 */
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
    // Returns null when decryption fails, when the frame is too short, or when the digest does not
    // match.
    if (bData == null) return null;
    int headRandomLen = 15;
    int middleRandomLen = 17;
    int tailRandomLen = 16;
    int md5Len = 16;
    // Subtracts the 64 fixed bytes; a 94-byte frame gives capacity 30 and firstPartLen 10, so data
    // is read from [15,25) and [42,62), and the digest from [78,94).
    int capacity = bData.length - headRandomLen - middleRandomLen - tailRandomLen - md5Len;
    // An empty payload packs to exactly 64 bytes, yet it is rejected here.
    if (capacity <= 0) return null;
    // Both sides split at length/3 rounded down, so the split points agree because capacity equals
    // the packed length.
    int firstPartLen = capacity / 3;
    int firstPartEnd = firstPartLen + headRandomLen;
    byte[] plaintext = new byte[capacity];
    int secondPartEnd = bData.length - tailRandomLen - md5Len;
    for (int i = headRandomLen; i < firstPartEnd; i++) {
      plaintext[i - headRandomLen] = bData[i];
    }
    int index = firstPartEnd + middleRandomLen;
    for (int i = index; i < secondPartEnd; i++) {
      plaintext[firstPartLen + i - index] = bData[i];
    }
    byte[] oriSign = new byte[md5Len];
    index = bData.length - md5Len;
    for (int i = index; i < bData.length; i++) {
      oriSign[i - index] = bData[i];
    }
    byte[] signData = ByteCodec.md5(plaintext);
    if (Arrays.equals(oriSign, signData)) {
      return plaintext;
    }
    return null;
  }

  // 格式：15字节随机数 + 前1/3数据 + 17字节随机数 + 剩余数据 + 16字节随机数 + 16字节 md5
  byte[] pack(byte[] bData) {
    byte[] sign = ByteCodec.md5(bData);
    int headRandomLen = 15;
    int tailRandomLen = 16;
    int middleRandomLen = 17;
    int md5Len = 16;
    int capacity = bData.length + headRandomLen + tailRandomLen + middleRandomLen + md5Len;
    byte[] newData = new byte[capacity];
    byte[] headRandom = ByteCodec.randomBytes(headRandomLen);
    byte[] tailRandom = ByteCodec.randomBytes(tailRandomLen);
    byte[] middleRandom = ByteCodec.randomBytes(middleRandomLen);
    // A 30-byte payload is split into 10 bytes before the middle padding and 20 after it.
    int dataOffset = bData.length / 3;
    for (int i = 0; i < headRandomLen; i++) {
      newData[i] = headRandom[i];
    }
    int index = headRandomLen;
    for (int i = 0; i < dataOffset; i++) {
      newData[i + index] = bData[i];
    }
    index = index + dataOffset;
    for (int i = 0; i < middleRandomLen; i++) {
      newData[i + index] = middleRandom[i];
    }
    index = index + middleRandomLen;
    for (int i = dataOffset; i < bData.length; i++) {
      newData[index + i - dataOffset] = bData[i];
    }
    // Equals the end of the second data slice: 15 + 10 + 17 + 20 = 62 for a 30-byte payload.
    index = bData.length + headRandomLen + middleRandomLen;
    for (int i = 0; i < tailRandomLen; i++) {
      newData[i + index] = tailRandom[i];
    }
    index = index + tailRandomLen;
    for (int i = 0; i < md5Len; i++) {
      newData[i + index] = sign[i];
    }
    byte[] key = CipherUtil.getKey(context);
    bData = CipherUtil.encrypt(newData, key);
    return bData;
  }

  public static class StorageDirs {
    /**
     * Places the subfolder under the cache base; autoCreate makes missing directories, and the
     * result of mkdirs is not checked.
     */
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

    /**
     * Uses the internal base, not the cache base, and adds no trailing separator.
     */
    public static String getSubPath(Context context, String sub) {
      return getInternalBaseDir(context) + sub;
    }

    public static void ensureBaseDir(Context context) {
      File base = new File(getInternalBaseDir(context));
      if (!base.exists() || !base.isDirectory()) {
        base.mkdirs();
      }
    }

    public static String getCacheBaseDir(Context context) {
      // The external cache directory is null when shared storage is unavailable, and then the
      // internal base is used without being created.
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
      // The returned path is not created here; when external files are unavailable it falls back
      // to the cache base.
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
