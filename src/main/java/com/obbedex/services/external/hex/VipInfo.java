/*
 * Plain serializable holder for a user's VIP state: level and experience values as ints, text for
 * level name, expiry, distance to the next level and a URL, and a progress number. The accessors
 * only read and write the fields, with no checks or conversions. Unset fields stay at 0 or null.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

public class VipInfo implements Serializable {
   private int level;
   private int currentExp;
   private int expPromotion;
   private String expiredAt;
   private String levelName;
   /**
    * Stored as text, unlike the int experience values, so arithmetic on it needs parsing first.
    */
   private String nextLevelDistance;
   private String url;
   /**
    * No range is enforced, because setPromotionProgress stores any int as given.
    */
   private int promotionProgress;

   public int getCurrentExp() {
      return this.currentExp;
   }

   public int getExpPromotion() {
      return this.expPromotion;
   }

   public String getExpiredAt() {
      return this.expiredAt;
   }

   public int getLevel() {
      return this.level;
   }

   public String getLevelName() {
      return this.levelName;
   }

   public String getNextLevelDistance() {
      return this.nextLevelDistance;
   }

   public int getPromotionProgress() {
      return this.promotionProgress;
   }

   public String getUrl() {
      return this.url;
   }

   public void setCurrentExp(int currentExp) {
      this.currentExp = currentExp;
   }

   public void setExpPromotion(int expPromotion) {
      this.expPromotion = expPromotion;
   }

   public void setExpiredAt(String expiredAt) {
      this.expiredAt = expiredAt;
   }

   public void setLevel(int level) {
      this.level = level;
   }

   public void setLevelName(String levelName) {
      this.levelName = levelName;
   }

   public void setNextLevelDistance(String nextLevelDistance) {
      this.nextLevelDistance = nextLevelDistance;
   }

   public void setPromotionProgress(int promotionProgress) {
      this.promotionProgress = promotionProgress;
   }

   public void setUrl(String url) {
      this.url = url;
   }
}
