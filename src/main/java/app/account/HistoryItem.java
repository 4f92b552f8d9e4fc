/*
 * Common shape for history rows, ordered through Comparable for sorting.
 */
package app.account;

import android.content.Context;

import java.util.Date;

public interface HistoryItem extends Comparable<HistoryItem> {

    String getAction();

    Date getDate();

    String getDisplayAmount(Context ctx);
}
