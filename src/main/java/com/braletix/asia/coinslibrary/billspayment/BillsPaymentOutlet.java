/*
 * Serializable bill-payment outlet that converts into the generic Outlet used for orders and sorts
 * by name.
 */
package com.braletix.asia.coinslibrary.billspayment;

import app.model.outlet.Denomination;
import com.braletix.asia.coinslibrary.outlets.Outlet;
import com.braletix.asia.coinslibrary.outlets.OutletField;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedList;

public class BillsPaymentOutlet implements Serializable, Comparable {
    public String id;
    public String name;
    public String logoUrl;
    HashMap<String, OutletField> fields;
    LinkedList<Denomination> denominations;
    String type;
    BigDecimal serviceCharge;
    BigDecimal minimumAmount;
    BigDecimal maximumAmount;
    String category;
    String description;
    boolean enabled;

    /**
     * Fields and denominations are assigned by reference, so the returned Outlet shares them with
     * this object; serviceCharge goes to incrementAmount, category to disclaimerNotice and
     * description to supportUrl.
     */
    public final Outlet toOutlet() {
        Outlet outlet = new Outlet();
        outlet.fields = this.fields;
        outlet.denominations = this.denominations;
        outlet.id = this.id;
        outlet.name = this.name;
        outlet.minimumAmount = this.minimumAmount;
        outlet.maximumAmount = this.maximumAmount;
        outlet.incrementAmount = this.serviceCharge;
        outlet.type = this.type;
        outlet.disclaimerNotice = this.category;
        outlet.supportUrl = this.description;
        return outlet;
    }

    /**
     * Case-sensitive name order; any other type throws ClassCastException, and a null name throws
     * NullPointerException.
     */
    @Override
    public int compareTo(Object o) {
        if(!(o instanceof BillsPaymentOutlet)) {
            throw new ClassCastException("An Outlet object expected.");
        }

        return this.name.compareTo(((BillsPaymentOutlet) o).name);
    }
}
