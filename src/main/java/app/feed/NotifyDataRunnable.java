/*
 * Runnable that tells the adapter held by a ContactsHandler to refresh its rows, so that refresh
 * can be scheduled.
 */
package app.feed;

public class NotifyDataRunnable implements Runnable {
    public final ContactListAdapter.ContactsHandler task;

    public NotifyDataRunnable(ContactListAdapter.ContactsHandler contactLoadTask) {
        this.task = contactLoadTask;
    }

    @Override
    public void run() {
        this.task.adapter.notifyDataSetChanged();
    }
}
