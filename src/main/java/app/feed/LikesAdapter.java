/*
 * Binds the people who liked a story to list rows, reusing recycled views through a LikeHolder
 * stored as the view's tag. Each row shows the liker's name and a default avatar, which is
 * replaced by a 250 by 250 remote avatar for facebook likers. Callers fill likers and notify the
 * adapter themselves.
 */
package app.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import asia.coins.mobile.R;

import app.story.Liker;

import com.makeramen.roundedimageview.RoundedImageView;

import wallet.util.WalletUtils;

import fingerprint.cookie.ErrorLogger;

import java.util.LinkedList;

public class LikesAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    /**
     * Positions index this list directly; it must only change together with a notify call so the
     * count matches the rows.
     */
    public LinkedList<Liker> likers = new LinkedList<>();

    public static class LikeHolder {
        public RoundedImageView profileImage;
        public TextView nameText;
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    public LikesAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.likers.size();
    }

    @Override
    public Object getItem(int i) {
        return this.likers.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.item_story_like, null);
            LikeHolder likeHolder = new LikeHolder();
            likeHolder.profileImage = (RoundedImageView) view.findViewById(R.id.profileImage);
            likeHolder.nameText = (TextView) view.findViewById(R.id.nameText);
            view.setTag(likeHolder);
        }
        // Used for both fresh and recycled rows; the tag is set only when the row is first
        // inflated.
        LikeHolder likeHolder = (LikeHolder) view.getTag();
        Liker liker = this.likers.get(i);
        likeHolder.nameText.setText(liker.name);
        // Reset first so a recycled row never keeps the previous liker's avatar when the new liker
        // is not from facebook.
        likeHolder.profileImage.setImageResource(R.drawable.profile);
        if (liker.socialProvider.equals("facebook")) {
            WalletUtils.getSessionComponent(likeHolder.profileImage.getContext()).load(ErrorLogger.getAvatarUrl(likeHolder.profileImage.getContext(), liker.socialId, 250, 250)).placeholder(R.drawable.profile).into(likeHolder.profileImage);
        }
        return view;
    }
}
