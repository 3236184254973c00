/*
 * Fetches and handles web resources: downloading a URL's body, reading a stream fully, deriving a
 * flat file name and a MIME type from a URL, and deleting a file. downloadBytes reads the body
 * through readAllBytes. Errors in both are logged and returned as null rather than thrown.
 */
package com.obbedex.services.external.hex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ResourceUtils {
   /**
    * isFile is false for directories and missing paths, so both are skipped. The result of delete
    * is ignored.
    */
   public static void deleteFileIfExists(File cacheFile) {
      if (cacheFile.isFile()) {
         cacheFile.delete();
      }

   }

   /**
    * Returns null for any status outside 200–399, on any exception, or when reading fails.
    * Connecting and reading each time out after 5000 ms. The finally block closes the stream and
    * disconnects, even on the early return.
    */
   static byte[] downloadBytes(String urlStr) {
      HttpURLConnection connection = null;
      InputStream inputStream = null;
      try {
         connection = (HttpURLConnection)new URL(urlStr).openConnection();
         connection.setRequestMethod("GET");
         connection.setReadTimeout(5000);
         connection.setConnectTimeout(5000);
         int responseCode = connection.getResponseCode();
         // Only 2xx and 3xx responses are read
         if (responseCode < 200 || responseCode >= 400) {
            return null;
         }

         inputStream = connection.getInputStream();
         return readAllBytes(inputStream);
      } catch (Exception e) {
         ErrorLogger.logError(e);
         return null;
      } finally {
         if (inputStream != null) {
            try {
               inputStream.close();
            } catch (IOException ignored) {
            }
         }

         if (connection != null) {
            connection.disconnect();
         }
      }
   }

   /**
    * The "#/sdk" and ".html" endings, and any unknown ending, all give text/html. For example,
    * "a/b.png?x=1" gives text/html because the query defeats the suffix match.
    */
   public static String getMimeType(String url) {
      String mimeType;
      if (!url.endsWith("#/sdk") && !url.endsWith(".html")) {
         if (url.endsWith(".js")) {
            mimeType = "text/javascript";
         } else if (url.endsWith(".css")) {
            mimeType = "text/css";
         } else if (url.endsWith(".jpg")) {
            mimeType = "image/jpeg";
         } else if (url.endsWith(".png")) {
            mimeType = "image/png";
         } else {
            mimeType = "text/html";
         }
      } else {
         mimeType = "text/html";
      }

      return mimeType;
   }

   public static String toCacheFileName(String url) {
      return url.replace("https://", "").replace("http://", "").replace("/", "_");
   }

   /**
    * Copies in 4096-byte chunks until read returns -1. The stream is not closed here, so the
    * caller still owns it. Returns null on IOException.
    */
   public static byte[] readAllBytes(InputStream inputStream) {
      byte[] buffer = new byte[4096];
      ByteArrayOutputStream outputStream = null;
      try {
         outputStream = new ByteArrayOutputStream();
         int read;
         while ((read = inputStream.read(buffer, 0, 4096)) != -1) {
            outputStream.write(buffer, 0, read);
         }

         return outputStream.toByteArray();
      } catch (IOException e) {
         ErrorLogger.logError(e);
         return null;
      } finally {
         IoUtils.closeQuietly(outputStream);
      }
   }
}
