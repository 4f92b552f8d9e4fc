/*
 * Holds inbox state for a screen. loadMessages runs the fetch use case with the IO scheduler and
 * the main-thread scheduler and publishes the returned list to the messages LiveData.
 * searchMessages sends one message id through the mark-read use case. Both use cases are disposed
 * when the view model is cleared.
 */
package messaging.inapp;

import android.app.Application;

import com.braletix.coinsapp.services.messaging.data.network.response.Message;

import app.auth.viewmodel.StateViewModel;
import app.base.task.Result;
import app.base.task.ResultCallback;
import app.messaging.inbox.usecase.FetchInboxUseCase;
import app.messaging.inbox.usecase.MarkMessageReadUseCase;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class InboxViewModel extends StateViewModel {

    public final FetchInboxUseCase fetchInboxUseCase;
    public final MarkMessageReadUseCase markMessageReadUseCase;

    public final MutableLiveData<List<Message>> messages;

    public InboxViewModel(Application application, FetchInboxUseCase fetchInboxUseCase, MarkMessageReadUseCase markMessageReadUseCase) {
        super(application);
        this.fetchInboxUseCase = fetchInboxUseCase;
        this.markMessageReadUseCase = markMessageReadUseCase;

        this.messages = new MutableLiveData<>();
    }

    /**
     * The id is handed over through a field on the shared use-case instance, so it has to be
     * assigned before subscribe is called.
     */
    public void searchMessages(String messageId) {
        markMessageReadUseCase.messageId = messageId;

        markMessageReadUseCase.subscribe(io.reactivex.schedulers.Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<Boolean>() {

            @Override
            public void onSuccess(Result.SuccessResult<Boolean> result) {

            }

            @Override
            public void onError(Result.ErrorResult error) {

            }
        });
    }

    public void loadMessages() {
        fetchInboxUseCase.subscribe(io.reactivex.schedulers.Schedulers.io(), AndroidSchedulers.mainThread(), new ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(Result.SuccessResult<List<Message>> result) {
                // setValue must run on the main thread, which is the second scheduler passed to
                // subscribe.
                messages.setValue(result.value);
            }

            @Override
            public void onError(Result.ErrorResult error) {

            }
        });
    }

    /**
     * Returns the mutable LiveData itself, not a read-only view of it.
     */
    public MutableLiveData<List<Message>> getMessages() {
        return messages;
    }

    @Override
    public void onCleared() {
        // Releases both use cases when the owning scope ends, so each needs its own dispose call.
        fetchInboxUseCase.dispose();
        markMessageReadUseCase.dispose();
    }
}
