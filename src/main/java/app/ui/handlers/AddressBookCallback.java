/*
 * Takes a formatted amount and, when it carries an amount, stores the text on the wallets fragment
 * as feedNextPage. It also puts one invite card with that text into the feed adapter's item list.
 * The card is only added while the adapter's selectedPosition is still -1, and the adapter is then
 * told its data changed.
 */
package app.ui.handlers;

import app.amount.AmountFormatter;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.feed.FeedAdapter;
import app.story.InviteStory;

public class AddressBookCallback implements ResultCallback<AmountFormatter> {
    private final WalletsFragment wallet;

    public AddressBookCallback(WalletsFragment wallet) {
        this.wallet = wallet;
    }

    @Override
    public void onSuccess(Result.SuccessResult<AmountFormatter> result) {
        AmountFormatter formatter = result.value;
        if (formatter != null && formatter.hasAmount()) {
            // The same formatted string becomes both the fragment's feedNextPage and the invite
            // card's message.
            wallet.feedNextPage = formatter.formatAmount();
            FeedAdapter adapter = wallet.feedAdapter;
            String inviteMessage = formatter.formatAmount();
            // A selectedPosition of -1 means no card has been placed yet; once it is set, later
            // successes only update feedNextPage.
            if (adapter.selectedPosition == -1) {
                adapter.inviteItem = new InviteStory();
                adapter.inviteItem.inviteMessage = inviteMessage;
                // With fewer than 10 items the card is appended, so with 4 items it lands at index
                // 4. Otherwise it goes at a random index from 5 to 9, because nextInt(5) yields 0
                // to 4.
                if (adapter.items.size() < 10) {
                    adapter.selectedPosition = adapter.items.size();
                    adapter.items.add(adapter.inviteItem);
                } else {
                    int randomIdx = adapter.random.nextInt(5) + 5;
                    adapter.items.add(randomIdx, adapter.inviteItem);
                    adapter.selectedPosition = randomIdx;
                }
                // A full refresh is used because the insert shifts every later position.
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onError(Result.ErrorResult error) {
        // No implementation required
    }
}
