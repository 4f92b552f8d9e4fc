/*
 * Serializable holder for a promotion's timing, name, summary, code and rank.
 */
package com.braletix.asia.coinslibrary.marketing;

import java.io.Serializable;

public class Promotion implements Serializable {
    public String startTime;
    public String endTime;
    public String name;
    public String summary;
    String code;
    int rank;
}
