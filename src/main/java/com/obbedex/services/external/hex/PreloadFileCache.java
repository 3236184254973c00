/*
 * Stores byte arrays as files under one directory, each paired with a sidecar file holding its
 * expected length. save writes the content and then the length, load returns bytes only when both
 * files exist and the lengths match, and removeExpired prunes files by modification time. The
 * length check lets load reject a content file left truncated or without its partner.
 */
package com.obbedex.services.external.hex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PreloadFileCache {

    private final File cacheDir;

    PreloadFileCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    // The check file holds the expected content length as an int
    private boolean isCacheValid(File contentFile, File checkFile) {
        // If either file is missing there is no usable entry, so load returns null.
        if (!(contentFile.exists() && checkFile.exists())) return false;
        boolean valid = true;
        DataInputStream inputStream = null;

        FileInputStream fis = null;
        try {
            fis = new FileInputStream(checkFile);
            inputStream = new DataInputStream(fis);
            int size = inputStream.readInt();
            long contentFileLength = contentFile.length();
            // A content file of 1024 bytes with a stored 1024 is valid; 1000 against 1024 is not.
            valid = contentFileLength == size;
            ErrorLogger.debug("preload",
                    "checkFileValid:" + valid + ",size:" + size +
                    ",contentFileLength:" + contentFileLength + ",contentFile:" + contentFile.getAbsolutePath());
        } catch (IOException e) {
            // A check file too short to hold an int raises EOFException, which is an IOException,
            // so it also counts as invalid.
            return false;
        } finally {
            IoUtils.close(fis);
            IoUtils.close(inputStream);
        }
        return valid;
    }

    /**
     * The sidecar path is the content path plus a suffix, e.g. /dir/x becomes /dir/x_size.txt.
     */
    private String sizeFileName(String path) {
        return path + "_size.txt";
    }

    private String cacheFilePath(String cacheName) {
        return cacheDir.getAbsolutePath() + File.separator + ResourceUtils.toCacheFileName(cacheName);
    }

    /**
     * expire is in milliseconds. Each file is judged on its own, so a content file and its check
     * file can expire separately; load then treats the remaining half as invalid.
     */
    public void removeExpired(long expire) {
        File[] subs = cacheDir.listFiles();
        if (subs == null) {
            ErrorLogger.debug("preload", "empty dir,skipping" + cacheDir);
            return;
        }
        // With expire of 86400000, files last modified more than a day before now are deleted.
        long expireTime = System.currentTimeMillis() - expire;
        for (File file : subs) {
            if (file.isFile()) {
                long lastModified = file.lastModified();
                if (lastModified < expireTime) {
                    ResourceUtils.deleteFileIfExists(file);
                    ErrorLogger.debug("preload", "expire file:" + file.getAbsolutePath()
                            + ",lastModified:" + lastModified +
                            ",expireTime:" + expireTime + ",expire:" + expire);
                }
            }
        }
    }

    public void save(String cacheName, byte[] data) {
        String filePath = cacheFilePath(cacheName);
        String checkPath = sizeFileName(filePath);
        File cacheFile = new File(filePath);
        File cacheCheckFile = new File(checkPath);
        // Old files are removed first so no stale check file survives alongside new content.
        ResourceUtils.deleteFileIfExists(cacheFile);
        ResourceUtils.deleteFileIfExists(cacheCheckFile);
        FileOutputStream out = null;
        DataOutputStream checkOs = null;
        FileOutputStream checkfos = null;
        try {
            out = new FileOutputStream(cacheFile);
            out.write(data);
            out.flush();
            // The check file is written only after the content has been written and flushed, so a
            // failure while writing content leaves no check file behind.
            checkfos = new FileOutputStream(cacheCheckFile);
            checkOs = new DataOutputStream(checkfos);
            checkOs.writeInt(data.length);
            checkOs.flush();
            ErrorLogger.debug("preload", "save into", filePath, "check file", checkPath,
                    "size:" + cacheFile.length(), "content_size:" + data.length);
        } catch (Throwable e) {
            ErrorLogger.error("preload", e);
            // Any failure, including null data, removes both files so no half-written pair
            // remains.
            ResourceUtils.deleteFileIfExists(cacheFile);
            ResourceUtils.deleteFileIfExists(cacheCheckFile);
        } finally {
            IoUtils.close(out);
            IoUtils.close(checkOs);
            IoUtils.close(checkfos);
        }
    }

    public byte[] load(String cacheName) {
        String filePath = cacheFilePath(cacheName);
        String checkPath = sizeFileName(filePath);
        File cacheFile = new File(filePath);
        File checkFile = new File(checkPath);
        if (!isCacheValid(cacheFile, checkFile)) {
            return null;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(cacheFile);
            return ResourceUtils.readAllBytes(inputStream);
        } catch (Throwable e) {
            ErrorLogger.error("preload", e);
        } finally {
            IoUtils.close(inputStream);
        }
        return null;
    }

}
