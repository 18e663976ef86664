// Stand-in for AdColony's AdColonyReward (see AdColony): always a successful reward.
package com.adcolony.sdk;

public class AdColonyReward {
    public boolean success() {
        return true;
    }
}
