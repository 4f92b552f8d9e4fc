package com.braletix.asia.coinslibrary;

import com.braletix.asia.coinslibrary.outlets.Outlet;

import java.util.LinkedList;

/**
 * The outlets listed for the payment profiles category: the user's saved cash-out accounts, as
 * PaymentProfileManager.loadProfiles last loaded them (empty before the first load).
 */
public class DefaultOutlets {
    public static LinkedList<Outlet> outlets = new LinkedList<Outlet>();
}
