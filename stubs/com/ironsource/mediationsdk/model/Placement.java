// Stand-in for IronSource's Placement (see com.ironsource.mediationsdk.IronSource).
package com.ironsource.mediationsdk.model;

/**
 * Holds only the name, unlike IronSource's Placement, which also gives the reward name and amount.
 */
public class Placement {
    private final String name;

    public Placement(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "placement name: " + name;
    }
}
