// Stand-in for the Zendesk Support SDK's zendesk.support.request.RequestActivity (not served by Maven
// Central): the SDK's conversation screen for one request. It lists the request's comments as the
// help desk (the stand-in server's, see zendesk.core.HelpDeskConnection) holds them: who wrote each,
// when, and what; a plain screen, as the SDK's own layouts don't ship here.
package zendesk.support.request;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zendesk.core.HelpDeskConnection;
import zendesk.support.Comment;
import zendesk.support.User;

public class RequestActivity extends Activity {
    public static final String EXTRA_REQUEST_ID = "zendesk.support.request.id";
    public static final String EXTRA_REQUEST_SUBJECT = "zendesk.support.request.subject";

    public LinearLayout conversation;

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String requestId;
        private String requestSubject;

        public Builder withRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder withRequestSubject(String requestSubject) {
            this.requestSubject = requestSubject;
            return this;
        }

        /**
         * Puts only the request id and subject into the intent. The SDK's builder also takes
         * configurations when it shows the screen; this stub's show has no such parameter.
         */
        public void show(Context context) {
            Intent intent = new Intent(context, RequestActivity.class);
            intent.putExtra(EXTRA_REQUEST_ID, requestId);
            intent.putExtra(EXTRA_REQUEST_SUBJECT, requestSubject);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra(EXTRA_REQUEST_SUBJECT));
        conversation = new LinearLayout(this);
        conversation.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(16);
        conversation.setPadding(padding, padding, padding, padding);
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(Color.WHITE);
        scroll.addView(conversation);
        setContentView(scroll);
        line(getIntent().getStringExtra(EXTRA_REQUEST_SUBJECT), 20, Color.BLACK);
        line("Loading…", 14, Color.DKGRAY);

        // Unlike the SDK's conversation screen, which lets the user reply and attach files, this
        // screen only reads comments. It fetches them once in onCreate, so it shows new comments
        // only when the activity is created again.
        HelpDeskConnection.call("GET", "api/mobile/requests/" + getIntent().getStringExtra(EXTRA_REQUEST_ID) + "/comments", null,
                new HelpDeskConnection.Reader<Object[]>() {
                    @Override
                    public Object[] read(JsonObject json) {
                        Map<Long, User> users = new HashMap<>();
                        for (JsonElement u : json.getAsJsonArray("users")) {
                            User user = HelpDeskConnection.GSON.fromJson(u, User.class);
                            users.put(user.getId(), user);
                        }
                        List<Comment> comments = new ArrayList<>();
                        for (JsonElement c : json.getAsJsonArray("comments")) {
                            comments.add(HelpDeskConnection.GSON.fromJson(c, Comment.class));
                        }
                        return new Object[]{users, comments};
                    }
                }, new ZendeskCallback<Object[]>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onSuccess(Object[] result) {
                        Map<Long, User> users = (Map<Long, User>) result[0];
                        conversation.removeViewAt(1);
                        for (Comment comment : (List<Comment>) result[1]) {
                            User author = users.get(comment.getAuthorId());
                            String who = author == null ? "" : author.isAgent() ? author.getName() : "You";
                            String when = comment.getCreatedAt() == null ? "" : DateFormat.getMediumDateFormat(RequestActivity.this).format(comment.getCreatedAt());
                            line(who + "  ·  " + when, 12, Color.DKGRAY);
                            line(comment.getBody(), 16, Color.BLACK);
                        }
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        ((TextView) conversation.getChildAt(1)).setText(error.getReason());
                    }
                });
    }

    private void line(String text, int sp, int color) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        view.setPadding(0, dp(4), 0, dp(4));
        conversation.addView(view);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
