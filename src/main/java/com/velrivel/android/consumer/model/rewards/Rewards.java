package com.velrivel.android.consumer.model.rewards;

import com.velrivel.android.consumer.model.userstorecards.RewardsHistory;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's rewards: the points balance, the balances of the loyalty programme (points, fuel
 * discount, points by month) and the recent history.
 */
public class Rewards {
    /**
     * Integer, so an absent balance stays null rather than 0.
     */
    @SerializedName("user_points_balance")
    private Integer userPointsBalance;
    /**
     * Empty when "balances" is absent.
     */
    @SerializedName("balances")
    private List<Balance> balances = new ArrayList<>();
    @SerializedName("rewards_history")
    private RewardsHistory rewardsHistory;

    public Integer getUserPointsBalance() {
        return userPointsBalance;
    }

    public List<Balance> getBalances() {
        return balances;
    }

    public RewardsHistory getRewardsHistory() {
        return rewardsHistory;
    }

    /**
     * One balance: its name, its display amount, the fuel discount earned and the points by month.
     */
    public static class Balance {
        /**
         * Amounts are strings for display and are not parsed here.
         */
        @SerializedName("name")
        private String name;
        @SerializedName("balance")
        private String balance;
        @SerializedName("fuel_discount")
        private String fuelDiscount;
        /**
         * Null when absent; unlike the outer balances, there is no empty default.
         */
        @SerializedName("points_balance")
        private List<PointsBalance> pointsBalance;

        public String getName() {
            return name;
        }

        public String getBalance() {
            return balance;
        }

        public String getFuelDiscount() {
            return fuelDiscount;
        }

        public List<PointsBalance> getPointsBalance() {
            return pointsBalance;
        }
    }

    /**
     * Points earned in one month and when they expire.
     */
    public static class PointsBalance {
        /**
         * Month and expiry are kept as the server's text; no date parsing happens here.
         */
        @SerializedName("month_long")
        private String monthLong;
        @SerializedName("month_expiry_date")
        private String monthExpiryDate;
        @SerializedName("ending_balance")
        private String endingBalance;

        public String getMonthLong() {
            return monthLong;
        }

        public String getMonthExpiryDate() {
            return monthExpiryDate;
        }

        public String getEndingBalance() {
            return endingBalance;
        }
    }
}
