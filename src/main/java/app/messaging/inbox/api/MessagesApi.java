package app.messaging.inbox.api;

import com.braletix.coinsapp.services.messaging.data.network.request.MessageActionRequest;
import com.braletix.coinsapp.services.messaging.data.network.response.MessagesResponse;

import j.e.b_2;

import r.l0.f_2;
import r.l0.o_2;
import r.l0.s_2;

/**
 * Inbox endpoints; FetchInboxUseCase unwraps fetchInbox, and MarkMessageReadUseCase sends
 * performAction with "read".
 */
public interface MessagesApi {
    @f_2("v1/campaigns/inbox")
    j.e.f_2<MessagesResponse> fetchInbox();

    /**
     * messageId fills the {message_id} segment of the path.
     */
    @o_2("v1/campaigns/inbox/{message_id}/actions")
    b_2 performAction(@s_2("message_id") String messageId,
                                                 @r.l0.a MessageActionRequest request);
}
