// Stand-in for AdColony's AdColonyRewardListener (see AdColony).
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
