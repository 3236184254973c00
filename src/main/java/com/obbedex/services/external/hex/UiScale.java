/*
 * Keeps one process-wide scale factor, derived from the screen size against a 1600x900 base in
 * landscape or 900x1600 in portrait, and applies it to pixel values and text sizes. initScale
 * computes it only before the first update, while updateScale and updateScaleFromContext recompute
 * it on every call. Until an update runs, scale returns values unchanged.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class UiScale {
   /**
    * Set by the first updateScale call and never cleared, so every initScale call after that does
    * nothing.
    */
   private static boolean scaleInitialized = false;
   private static float scaleFactor = 1.0F;

   public static float scale(int value) {
      return value * scaleFactor;
   }

   /**
    * Landscape 2400x1080 gives min(1.5, 1.2) = 1.2, which becomes 1.68 when the screen is not
    * large. Portrait 1080x2400 gives min(1.2, 1.5) × 1.2 = 1.44. A non-positive dimension resets
    * the factor to 1.
    */
   public static void updateScale(int screenWidth, int screenHeight) {
      if (screenWidth > 0 && screenHeight > 0) {
         if (screenWidth > screenHeight) {
            scaleFactor = Math.min(screenWidth / 1600.0F, screenHeight / 900.0F);
            if (scaleFactor <= 0.0F) {
               scaleFactor = 1.0F;
            }

            if (!DeviceChecker.isLargeScreen()) {
               scaleFactor *= 1.4F;
            }
         } else {
            scaleFactor = Math.min(screenWidth / 900.0F, screenHeight / 1600.0F) * 1.2F;
            if (scaleFactor <= 0.0F) {
               scaleFactor = 1.0F;
            }
         }
      } else {
         scaleFactor = 1.0F;
      }

      if (!scaleInitialized) {
         scaleInitialized = true;
      }

   }

   public static void updateScaleFromContext(Context context) {
      if (context != null) {
         try {
            updateScale(ContextUtils.getScreenWidth(context), ContextUtils.getScreenHeight(context));
         } catch (Exception e) {
            ErrorLogger.logError(e);
         }

      }
   }

   public static void setScaledTextSize(TextView view, int textSizePx) {
      if (view != null) {
         // The size is taken as already scaled pixels.
         view.setTextSize(TypedValue.COMPLEX_UNIT_PX, scale(textSizePx));
      }

   }

   /**
    * Adding 0.5 before the cast rounds non-negative values to the nearest integer. For example, 10
    * at factor 1.44 gives 14.4 + 0.5, which truncates to 14.
    */
   public static int scaleToPixels(int valuePx) {
      return (int)(scale(valuePx) + 0.5F);
   }

   public static void initScale(Context context) {
      if (context != null) {
         if (!scaleInitialized) {
            updateScaleFromContext(context);
         }

      }
   }
}
