/*
 * Holds a coin recharge response mapped from JSON through the JsonField names. Its data object
 * carries the coin balance, an exchange rate, recharge tips, a custom choice id and the list of
 * purchasable choices. Each choice has an id, a coin amount, a label and a price, and the getters
 * and setters only read and write those fields.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class CoinRechargeResponse extends BaseResponse {
    /**
     * Starts as an empty CoinRechargeData, so a newly constructed response has a non-null data
     * before any JSON is applied to it.
     */
    @Exported
    @JsonField("data")
    public CoinRechargeData data = new CoinRechargeData();

    public static class CoinRechargeData {
        @Exported
        @JsonField("coin_balance")
        public int balance;

        @Exported
        @JsonField("custom_choice_id")
        public int customChoiceId;

        @Exported
        @JsonField("exchange_rate")
        public int rate;

        /**
         * Starts as an empty list, and setChoices replaces the list reference rather than copying
         * the entries into it.
         */
        @Exported
        @JsonField("choices")
        public ArrayList<CoinChoice> choices = new ArrayList<>();

        @Exported
        @JsonField("recharge_tips")
        public String rateTips;

        public int getBalance() {
            return balance;
        }

        public ArrayList<CoinChoice> getChoices() {
            return choices;
        }

        public int getRate() {
            return rate;
        }

        public String getRateTips() {
            return rateTips;
        }

        public void setBalance(int balance) {
            this.balance = balance;
        }

        public void setChoices(ArrayList<CoinChoice> choices) {
            this.choices = choices;
        }

        public void setRate(int rate) {
            this.rate = rate;
        }

        public void setRateTips(String rateTips) {
            this.rateTips = rateTips;
        }

    }

    public static class CoinChoice {
        @Exported
        @JsonField("choice_id")
        public int choiceId;

        @Exported
        @JsonField("coin")
        public int coins;

        @Exported
        @JsonField("label")
        public String label;

        /**
         * Price is the only floating-point field, so fractional amounts survive the mapping while
         * coins, balance and rate stay whole numbers.
         */
        @Exported
        @JsonField("price")
        public double price;

        public int getChoiceId() {
            return choiceId;
        }

        public int getCoins() {
            return coins;
        }

        public String getLabel() {
            return label;
        }

        public double getPrice() {
            return price;
        }

        public void setChoiceId(int choiceId) {
            this.choiceId = choiceId;
        }

        public void setCoins(int coins) {
            this.coins = coins;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setPrice(double price) {
            this.price = price;
        }
    }
}
