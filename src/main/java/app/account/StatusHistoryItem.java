/*
 * A history item that also reports a status string, as Order does.
 */
package app.account;

public interface StatusHistoryItem extends HistoryItem {
    public String getStatus();
}
