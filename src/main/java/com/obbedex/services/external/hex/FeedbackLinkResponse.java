/*
 * Response model with one mapped field, the feedback type, and a user token that is set and read
 * only in code; the accessors just get and set the fields.
 */
package com.obbedex.services.external.hex;

public class FeedbackLinkResponse extends BaseResponse {
   /**
    * Serialized under the key "type".
    */
   @Exported
   @JsonField("type")
   private String feedbackType;
   /**
    * Has no export annotation, so it is held locally and not mapped to a JSON key.
    */
   private String userToken;

   public String getFeedbackType() {
      return this.feedbackType;
   }

   public String getUserToken() {
      return this.userToken;
   }

   public void setFeedbackType(String feedbackType) {
      this.feedbackType = feedbackType;
   }

   public void setUserToken(String userToken) {
      this.userToken = userToken;
   }
}
