package com.velrivel.android.consumer.model.user;

import com.google.gson.annotations.SerializedName;

/**
 * The user's referral standing: whether a referral code can still be applied, and the counts shown
 * on the referral screen.
 */
public class Referral {
    /**
     * Boxed and returned as is, so this is null when absent. Unbox only after a null check.
     */
    @SerializedName("can_i_be_referred")
    private Boolean canIBeReferred;
    /**
     * Both counts are kept as the server's text, not as numbers.
     */
    @SerializedName("referral_count")
    private String referralCount;
    @SerializedName("used_reward_count")
    private String usedRewardCount;

    public Boolean getCanIBeReferred() {
        return canIBeReferred;
    }

    public String getReferralCount() {
        return referralCount;
    }

    public String getUsedRewardCount() {
        return usedRewardCount;
    }
}
