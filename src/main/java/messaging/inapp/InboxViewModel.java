package messaging.inapp;

import android.app.Application;

import com.braletix.coinsapp.services.messaging.data.network.response.Message;

import app.auth.viewmodel.StateViewModel;
import app.base.task.Result2;
import app.base.task.ResultCallback;
import app.messaging.inbox.usecase.FetchInboxUseCase;
import app.messaging.inbox.usecase.MarkMessageReadUseCase;

import d.q.r_2;

import j.e.l.a.a;

import java.util.List;

/**
 * Loads the inbox into messages and marks messages read; both use cases belong to this model and
 * are disposed in onCleared.
 */
public class InboxViewModel extends StateViewModel<Object> {

    public final FetchInboxUseCase repository;
    public final MarkMessageReadUseCase messageStore;

    public final r_2<List<Message>> messages;

    public InboxViewModel(Application application, FetchInboxUseCase repository, MarkMessageReadUseCase messageStore) {
        super(application);
        this.repository = repository;
        this.messageStore = messageStore;

        this.messages = new r_2<>();
    }

    /**
     * The id is stored on the shared use case before subscribing, so each call overwrites the id
     * of the one before.
     */
    public void searchMessages(String messageId) {
        messageStore.messageId = messageId;

        messageStore.subscribe(j.e.q.b_2.a(), a.a(), new ResultCallback<Boolean>() {

            @Override
            public void onSuccess(Result2.SuccessResult<Boolean> value) {

            }

            @Override
            public void onError(Result2.ErrorResult errorResult) {

            }
        });
    }

    public void loadMessages() {
        // On failure, messages keeps its previous value.
        repository.subscribe(j.e.q.b_2.a(), a.a(), new ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(Result2.SuccessResult<List<Message>> value) {
                messages.setValue(value.value);
            }

            @Override
            public void onError(Result2.ErrorResult errorResult) {

            }
        });
    }

    public r_2<List<Message>> getMessages() {
        return messages;
    }

    @Override
    public void onCleared() {
        repository.dispose();
        messageStore.dispose();
    }
}
