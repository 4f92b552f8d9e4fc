/*
 * Merges two paged sources, wallet transactions and orders, into one history list sorted newest
 * first. Each source loads page by page. mergeHistory compares the last loaded entry of each list
 * and sets cutoffDate, loading another page where needed, so that only dates both sources cover
 * are shown. buildList then filters both lists by that cutoff and sorts them; it falls back to
 * syncAll when the filter keeps nothing while pages remain.
 */
package app.account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import wallet.util.WalletUtils;

public class HistoryMerger {
    public Wallet transactions;
    public OrderLoader orders;
    public ArrayList<HistoryItem> items;
    public Date cutoffDate;

    public HistoryMerger(Wallet transactions) {
        this.transactions = transactions;
        this.orders = new OrderLoader(transactions);
    }

    /**
     * Fetches one more page from each source that has one, resetting that source's per-page
     * counter first, then rebuilds the merged list; a failed fetch returns false before any
     * merging.
     */
    public boolean syncAll() {
        if (this.transactions.hasNextPage()) {
            Wallet wallet = this.transactions;
            wallet.transactionCount = 0;
            if (!wallet.fetchNextPage(wallet.currency, "exchange,transfer,route", wallet.transactions.size())) {
                return false;
            }
        }
        if (this.orders.hasMore()) {
            // The order page is bounded by the last transaction date, which is read after any new
            // transaction page has been added.
            Date lastDate = getLastTransactionDate();
            OrderLoader orderLoader = this.orders;
            orderLoader.orderCount = 0;
            if (!orderLoader.loadMoreOrders(orderLoader.orders.size(), lastDate)) {
                return false;
            }
        }
        mergeHistory();
        return true;
    }

    /**
     * Creates the list lazily, so callers get an empty list rather than null before the first
     * merge.
     */
    public ArrayList<HistoryItem> getItems() {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        return this.items;
    }

    public final Date getLastTransactionDate() {
        LinkedList<Transaction> loaded = this.transactions.transactions;
        return (loaded == null || loaded.size() <= 0) ? null : this.transactions.transactions.getLast().date;
    }

    public final Date getLastOrderDate() {
        LinkedList<StatusHistoryItem> loaded = this.orders.orders;
        return (loaded == null || loaded.size() <= 0) ? null : this.orders.orders.getLast().getDate();
    }

    public boolean hasMore() {
        return this.transactions.hasNextPage() || this.orders.hasMore();
    }

    /**
     * If the transaction list ends before the order list, the cutoff starts at that transaction
     * date and one more order page is fetched, moving the cutoff later if the new orders still end
     * after it. The opposite case is handled the same way with the roles swapped.
     */
    public final boolean mergeHistory() {
        Date transactionDate = null;
        Date orderDate = null;
        try {
            if (this.transactions.transactions.size() > 0) {
                transactionDate = this.transactions.transactions.getLast().date;
            }
            if (this.orders.orders.size() > 0) {
                orderDate = this.orders.orders.getLast().getDate();
            }
            // When either list is empty the cutoff is left unchanged, which means no filtering
            // until it is first set.
            if (!(transactionDate == null || orderDate == null)) {
                if (transactionDate.before(orderDate)) {
                    this.cutoffDate = transactionDate;
                    if (this.orders.hasMore()) {
                        this.orders.orderCount = 0;
                        if (!this.orders.loadMoreOrders(this.orders.orders.size(), this.cutoffDate)) {
                            return false;
                        }
                        Date lastOrderDate = getLastOrderDate();
                        // Example: transactions end at 10:00 and orders at 12:00, so the cutoff is
                        // 10:00; if the new order page ends at 11:00, the cutoff becomes 11:00 and
                        // transactions before 11:00 stay hidden.
                        if (lastOrderDate != null && lastOrderDate.after(this.cutoffDate)) {
                            this.cutoffDate = lastOrderDate;
                        }
                    } else if (this.transactions.hasNextPage()) {
                        if (!this.transactions.fetchNextPage(this.transactions.currency, "exchange,transfer,route", this.transactions.transactions.size()))
                        {
                            return false;
                        }
                        this.cutoffDate = getLastTransactionDate();
                    }
                } else {
                    this.cutoffDate = orderDate;
                    if (this.transactions.hasNextPage()) {
                        if (!this.transactions.fetchNextPage(this.transactions.currency, "exchange,transfer,route", this.transactions.transactions.size()))
                        {
                            return false;
                        }
                        Date lastTransactionDate = getLastTransactionDate();
                        if (lastTransactionDate != null && lastTransactionDate.after(this.cutoffDate)) {
                            this.cutoffDate = lastTransactionDate;
                        }
                    } else if (this.orders.hasMore()) {
                        this.orders.orderCount = 0;
                        if (!this.orders.loadMoreOrders(this.orders.orders.size(), this.cutoffDate)) {
                            return false;
                        }
                        this.cutoffDate = getLastOrderDate();
                    }
                }
            }
            // Exceptions from paging or date comparison are reported and return false.
            return buildList();
        } catch (Exception e) {
            WalletUtils.reportException(e);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rebuilds items from scratch, keeping entries dated on or after cutoffDate, or every dated
     * entry while it is null, then sorts them newest first; entries without a date are always
     * dropped.
     */
    public final boolean buildList() {
        this.items = new ArrayList<>();
        Iterator<Transaction> txIterator = this.transactions.transactions.iterator();
        while (txIterator.hasNext()) {
            Transaction tx = txIterator.next();
            if (tx.date != null && (this.cutoffDate == null || tx.date.compareTo(this.cutoffDate) >= 0)) {
                this.items.add(tx);
            }
        }
        Iterator<StatusHistoryItem> orderIterator = this.orders.orders.iterator();
        while (orderIterator.hasNext()) {
            StatusHistoryItem order = orderIterator.next();
            if (order.getDate() != null && (this.cutoffDate == null || order.getDate().compareTo(this.cutoffDate) >= 0)) {
                this.items.add(order);
            }
        }
        // If filtering kept nothing but either source can still page, syncAll loads more and
        // merges again; this repeats until something is kept, both sources are exhausted, or a
        // fetch fails.
        if (this.items.size() != 0 || !hasMore()) {
            Collections.sort(this.items, Collections.reverseOrder());
            return true;
        }
        return syncAll();
    }
}
