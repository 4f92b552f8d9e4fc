/*
 * Binds a list of story comments to list rows. getView inflates the row layout only when no
 * recycled view is passed in, and caches its child views in a CommentHolder stored as the view's
 * tag. It then fills in the name, message, avatar and relative time from the comment at that
 * position. Callers fill the public comments list and must notify the adapter themselves, because
 * nothing here does.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import asia.coins.mobile.R;

import com.braletix.asia.coinslibrary.stories.Comment;
import app.config.AppUtils;

import com.makeramen.roundedimageview.RoundedImageView;

import wallet.util.WalletUtils;

import fingerprint.cookie.ErrorLogger;

import java.util.LinkedList;

public class CommentsAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    /**
     * Positions index this list directly, so editing or replacing it without notifying the adapter
     * leaves getCount out of step with getView.
     */
    public LinkedList<Comment> comments = new LinkedList<>();

    public static class CommentHolder {
        public RoundedImageView profileImage;
        public TextView nameText;
        public TextView timeText;
        public TextView messageText;
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    public CommentsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.comments.size();
    }

    @Override
    public Object getItem(int i) {
        return this.comments.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.item_story_comment, null);
            CommentHolder commentHolder = new CommentHolder();
            commentHolder.profileImage = (RoundedImageView) view.findViewById(R.id.profileImage);
            commentHolder.nameText = (TextView) view.findViewById(R.id.nameText);
            commentHolder.timeText = (TextView) view.findViewById(R.id.timeText);
            commentHolder.messageText = (TextView) view.findViewById(R.id.messageText);
            view.setTag(commentHolder);
        }
        // Reached for both new and recycled rows; the tag set when the row was first inflated lets
        // a recycled view skip the findViewById lookups.
        CommentHolder commentHolder = (CommentHolder) view.getTag();
        Comment comment = this.comments.get(i);
        commentHolder.nameText.setText(comment.name);
        commentHolder.messageText.setText(comment.text);
        // The avatar is reset first because a recycled row may still show the previous comment's
        // image. Only facebook comments then load a 250 by 250 remote avatar over it.
        commentHolder.profileImage.setImageResource(R.drawable.profile);
        if (comment.socialProvider.equals("facebook")) {
            WalletUtils.getSessionComponent(commentHolder.profileImage.getContext()).load(ErrorLogger.getAvatarUrl(commentHolder.profileImage.getContext(), comment.socialId, 250, 250)).placeholder(R.drawable.profile).into(commentHolder.profileImage);
        }
        try {
            // Elapsed milliseconds since the ISO creation time; for example, a comment created 90
            // seconds ago gives 90000 for formatTimeAgo. Any failure in parsing or formatting
            // shows "-" instead.
            long time = System.currentTimeMillis() - WalletUtils.parseIsoDate(comment.createdAt).getTime();
            commentHolder.timeText.setText(AppUtils.formatTimeAgo(time));
        } catch (Exception e) {
            commentHolder.timeText.setText("-");
        }
        return view;
    }
}
