/*
 * Holds one public int counter, total, which starts at zero.
 */
package app.stats;

import java.util.ArrayList;

public class RewardCounter {
    public int total;

    public RewardCounter() {
        new ArrayList<>();
        new ArrayList<>();
    }
}
