// Stand-in for Google Mobile Ads' RewardItem (see MobileAds): one unit of "reward".
package com.google.android.gms.ads.reward;

public class RewardItem {
    public String getType() {
        return "reward";
    }

    public int getAmount() {
        return 1;
    }
}
