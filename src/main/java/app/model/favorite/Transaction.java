/*
 * Plain serializable record of a transaction with a counterparty Outlet, amount, note, reference,
 * status and count; it has no behaviour.
 */
package app.model.favorite;

import app.model.outlet.Outlet;

import java.io.Serializable;
import java.math.BigDecimal;

public class Transaction implements Serializable
{
    public Outlet counterparty;
    public String id;
    public BigDecimal amount;
    public String note;
    public String reference;
    public String status;
    public int count;
}
