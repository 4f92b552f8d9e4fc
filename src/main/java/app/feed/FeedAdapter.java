/*
 * Feeds a RecyclerView from a list of Story objects, choosing one of three row layouts by each
 * story's type string and a blank view for any other type. getItemViewType and onCreateViewHolder
 * share the numbering 1, 2, 3 and 0, and onBindViewHolder casts both the holder and the story to
 * the classes that go with that number. Bound rows start like or unlike requests, open the likes
 * dialog or the comments screen, and open showPrivacyDialog for stories whose author matches the
 * session user. The privacy request then reports through PrivacyUpdateCallback. The items list,
 * the per-position colour map and the progress dialog are shared state, read later by click
 * handlers and callbacks.
 */
package app.feed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.views.ReferralActivity;
import com.braletix.coinsapp.views.StoryCommentsActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import app.ui.handlers.StoryLikesFragment;
import app.auth.tasks.AccountTask;
import app.auth.tasks.LocalFlagReadTask;
import app.auth.tasks.ServiceCheckTask;
import app.story.InviteStory;
import app.story.LinkStory;
import app.story.PhotoStory;
import app.story.Story;
import app.account.Transfer;
import app.mobile.core.account.AppSession;
import wallet.util.WalletUtils;
import app.config.AppUtils;
import fingerprint.cookie.ErrorLogger;

import java.util.Date;
import java.util.LinkedList;
import java.util.Random;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Tint choices for rows whose linkTitle is non-empty. Each position gets an index picked at
     * random on first bind, and colorByPosition remembers it.
     */
    public static final int[] storyColors = {
            R.color.story_color1,
            R.color.story_color2,
            R.color.story_color3,
            R.color.story_color4,
            R.color.story_color5,
            R.color.story_color6,
            R.color.story_color7,
            R.color.story_color8,
            R.color.story_color9,
            R.color.story_color10,
    };
    /**
     * Set from outside. PrivacyUpdateCallback casts it to WalletsFragment.PrivacyScreenHolder, so
     * any listener of another type fails there with a ClassCastException.
     */
    public FeedListener listener;
    /**
     * Backing list. Its indexes are the adapter positions used by every bind and click handler, so
     * a change to it has to be followed by a RecyclerView notify call.
     */
    public LinkedList<Story> items = new LinkedList<>();
    public Context context;
    public Random random;
    /**
     * Maps an adapter position to a colour resource id, with -1 as the lookup default meaning not
     * yet assigned. Colours are keyed by position rather than by story, so inserting or removing
     * items shifts which story shows which colour.
     */
    public SparseIntArray colorByPosition;
    public int selectedPosition;
    /**
     * These three task objects are created once and reused. Each click first writes its story or
     * its inputs into the task's fields and then calls execute again.
     */
    public final LocalFlagReadTask unlikeRequest;
    public final ServiceCheckTask likeRequest;
    public final AccountTask privacyRequest;
    /**
     * Shared by two places: showPrivacyDialog shows it, and PrivacyUpdateCallback dismisses it on
     * success and on error.
     */
    public ProgressDialog progressDialog;
    public InviteStory inviteItem;

    /**
     * The same context is later cast to Activity to add fragments and start activities, so it has
     * to be an Activity.
     */
    public FeedAdapter(Context context) {
        this.context = context;
        random = new Random();
        colorByPosition = new SparseIntArray();
        selectedPosition = -1;
        unlikeRequest = new LocalFlagReadTask(context);
        likeRequest = new ServiceCheckTask(context);
        privacyRequest = new AccountTask(context);
    }

    /**
     * Views of item_money_sent_feed_item, used for type 1 rows. Every field comes from an id
     * lookup, so a layout without one of these ids leaves that field null.
     */
    public static class MoneySentViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView avatar;
        public TextView summaryText;
        public TextView messageText;
        public TextView timeText;
        public ImageView backgroundImage;
        public ImageView privacyIcon;
        public View overlayImage;
        public View optionsAction;
        public TextView likesText;
        public TextView likeAction;
        public TextView commentsText;
        public TextView commentAction;
        public View divider;
        public LinearLayout feedbackCount;
        public LinearLayout actionView;

        public MoneySentViewHolder(View itemView) {
            super(itemView);
            avatar = (RoundedImageView) itemView.findViewById(R.id.profileImage);
            summaryText = (TextView) itemView.findViewById(R.id.summaryText);
            messageText = (TextView) itemView.findViewById(R.id.messageText);
            timeText = (TextView) itemView.findViewById(R.id.timeText);
            backgroundImage = (ImageView) itemView.findViewById(R.id.backgroundImage);
            privacyIcon = itemView.findViewById(R.id.privacyIcon);
            overlayImage = itemView.findViewById(R.id.overlayImage);
            optionsAction = itemView.findViewById(R.id.optionsAction);
            likesText = (TextView) itemView.findViewById(R.id.likesText);
            likeAction = (TextView) itemView.findViewById(R.id.likeAction);
            commentsText = (TextView) itemView.findViewById(R.id.commentsText);
            commentAction = (TextView) itemView.findViewById(R.id.commentAction);
            divider = itemView.findViewById(R.id.divider);
            feedbackCount = itemView.findViewById(R.id.feedbackCountView);
            actionView = itemView.findViewById(R.id.actionView);

        }
    }

    /**
     * Views of item_invite_friends_feed_item, used for type 3 rows.
     */
    public static class InviteViewHolder extends RecyclerView.ViewHolder {
        public TextView button;
        public ImageView image;
        public TextView rewardText;

        public InviteViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.inviteButton);
            image = itemView.findViewById(R.id.inviteImage);
            rewardText = itemView.findViewById(R.id.inviteReward);
        }
    }

    /**
     * Views of item_friend_joined_feed_item, used for type 2 rows.
     */
    public static class FriendJoinedViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView avatar;
        public TextView nameText;
        public TextView timeText;
        public TextView likesText;
        public TextView likeAction;
        public TextView commentsText;
        public TextView commentAction;

        public FriendJoinedViewHolder(View itemView) {
            super(itemView);
            avatar = (RoundedImageView) itemView.findViewById(R.id.profileImage);
            nameText = (TextView) itemView.findViewById(R.id.nameText);
            TextView messageText = (TextView) itemView.findViewById(R.id.messageText);
            timeText = (TextView) itemView.findViewById(R.id.timeText);
            likesText = (TextView) itemView.findViewById(R.id.likesText);
            likeAction = (TextView) itemView.findViewById(R.id.likeAction);
            commentsText = (TextView) itemView.findViewById(R.id.commentsText);
            commentAction = (TextView) itemView.findViewById(R.id.commentAction);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Compares the type string ignoring case: "money_sent" and "request_paid" give 1,
     * "friend_connected" gives 2, "invite_friends" gives 3, and anything else gives 0. The type
     * must be non-null because equalsIgnoreCase is called on it.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position).type.equalsIgnoreCase("money_sent") ||
                items.get(position).type.equalsIgnoreCase("request_paid")) {
            return 1;
        } else if (items.get(position).type.equalsIgnoreCase("friend_connected")) {
            return 2;
        } else if (items.get(position).type.equalsIgnoreCase(
                "invite_friends")) {
            return 3;
        } else {
            return 0;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Switches on the holder's view type and fills it from items.get(position); type 0 rows get no
     * binding. The click listeners capture the position at bind time and read items again only
     * when clicked.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        switch (viewHolder.getItemViewType()) {
            case 1: {
                final Story item = items.get(position);
                MoneySentViewHolder holder = (MoneySentViewHolder) viewHolder;
                // Type 1 stories must be LinkStory instances. Their fields are used as follows:
                // linkUrl is the HTML summary, linkTitle is the message and picks the style, and
                // linkDescription becomes the privacy-options tag.
                String summary = ((LinkStory) item).linkUrl;
                // Every occurrence of the author's avatarUrl and of the image's thumbnailUrl
                // inside the summary is wrapped in bold tags. For example, summary "Ann paid Bob"
                // with avatarUrl "Ann" becomes "<b>Ann</b> paid Bob". The summary must be non-null
                // for replace to run.
                if (item.author != null && item.author.avatarUrl!= null) {
                    summary = summary.replace(item.author.avatarUrl, new StringBuilder().append("<b>").append(item.author.avatarUrl).append("</b>").toString());
                }
                if (item.image != null && item.image.thumbnailUrl!= null) {
                    summary = summary.replace(item.image.thumbnailUrl, new StringBuilder().append("<b>").append(item.image.thumbnailUrl).append("</b>").toString());
                }
                // Html.fromHtml renders the added bold tags together with any markup already
                // present in linkUrl.
                holder.summaryText.setText(Html.fromHtml(summary));
                holder.messageText.setText(((LinkStory)item).linkTitle);
                // Elapsed time is the current time minus the parsed creation time; a story created
                // 90000 ms ago passes 90000 to formatElapsedTime. Any exception, such as a null or
                // unparsable createdAt, shows "-" instead.
                try {
                    Date date = WalletUtils.parseIsoDate(item.createdAt);
                    long delta = System.currentTimeMillis() - date.getTime();
                    holder.timeText.setText(AppUtils.formatElapsedTime(delta));
                } catch (Exception e) {
                    holder.timeText.setText("-");
                }
                // The default picture is set first so a recycled holder never keeps an earlier
                // row's avatar. Only an author whose name matches the fixed provider string gets a
                // remote 300 by 300 picture, built from socialId.
                holder.avatar.setImageResource(R.drawable.profile);
                if (item.author != null && item.author.name.equalsIgnoreCase("facebook")) {
                    WalletUtils.getSessionComponent(holder.avatar.getContext())
                            .load(ErrorLogger.buildPictureUrl(context, item.author.socialId, 300, 300))
                            .placeholder(R.drawable.profile)
                            .into(holder.avatar);
                }
                // Each position keeps the random background color it got first
                if (colorByPosition.get(position, -1) == -1) {
                    // nextInt(length) returns 0 to 9. For example, a draw of 3 stores story_color4
                    // for this position on every later bind.
                    colorByPosition
                            .put(position, storyColors[random.nextInt(storyColors.length)]);
                }
                final String visibility = ((LinkStory)item).linkTitle;
                // Clearing the drawable stops a recycled holder from keeping the previous story's
                // background, in either style.
                holder.backgroundImage.setImageDrawable(null);
                // A non-empty linkTitle gives the image style: a tinted overlay over a background
                // loaded by storyId, with the divider hidden. An empty or null linkTitle gives the
                // plain style with the divider shown.
                if (!TextUtils.isEmpty(visibility)) {
                    holder.overlayImage
                            .setBackgroundColor(context.getResources()
                                    .getColor(colorByPosition.get(position)));
                    String backgroundImage = "https://api.wallet.example/v3/pixels/" + item.storyId + "/";
                    WalletUtils.getSessionComponent(holder.backgroundImage.getContext())
                            .load(backgroundImage)
                            .placeholder(R.drawable.landing_page_hires)
                            .into(holder.backgroundImage);
                    holder.divider.setVisibility(View.GONE);
                    holder.backgroundImage.setVisibility(View.VISIBLE);
                    holder.overlayImage.setVisibility(View.VISIBLE);
                } else {
                    holder.backgroundImage.setVisibility(View.GONE);
                    holder.overlayImage.setVisibility(View.GONE);
                    // 4 dp converted to pixels for the current density; at density 2.0 the margin
                    // is 8 px. Only the branch that shows counts uses it.
                    int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                            context.getResources().getDisplayMetrics());
                    holder.divider.setVisibility(View.VISIBLE);
                    // These params survive view recycling, so each branch below sets both the
                    // BELOW rule and the ALIGN_PARENT_BOTTOM rule of actionView, undoing whatever
                    // an earlier bind left behind.
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) holder.actionView.getLayoutParams();
                    // With no likes and no comments, a 0 clears the BELOW anchor and the actions
                    // are pinned to the parent's bottom.
                    if (item.likeCount == 0 && item.commentCount == 0) {
                        layoutParams.addRule(RelativeLayout.BELOW, 0);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    } else {
                        // With counts present, the counts are grey with dark-grey icons,
                        // feedbackCount sits below timeText with the 4 dp top margin, and the
                        // actions sit below feedbackCount.
                        holder.likesText.setTextColor(context.getResources().getColor(R.color.warm_gray));
                        holder.likesText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_dk_gray, 0, 0, 0);
                        holder.commentsText.setTextColor(context.getResources().getColor(R.color.warm_gray));
                        holder.commentsText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_comment_dk_gray, 0, 0, 0);
                        RelativeLayout.LayoutParams params
                                = (RelativeLayout.LayoutParams) holder.feedbackCount.getLayoutParams();
                        params.addRule(RelativeLayout.BELOW, R.id.timeText);
                        params.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
                        params.topMargin = margin;
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        layoutParams.addRule(RelativeLayout.BELOW, R.id.feedbackCountView);
                    }
                }
                // The options button appears only when linkDescription has non-blank text and the
                // author's displayName equals the session user id. That description is the tag
                // that showPrivacyDialog receives as its storyId.
                if (((LinkStory)item).linkDescription != null && !((LinkStory) item).linkDescription.trim().isEmpty()) {
                    if (item.author.displayName != null && item.author.displayName.equals(AppSession.getInstance().getUserId(context))) {
                        holder.optionsAction.setTag(((LinkStory) item).linkDescription);
                        holder.optionsAction.setVisibility(View.VISIBLE);
                        holder.optionsAction.setTag(((LinkStory) item).linkDescription);
                        holder.optionsAction.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The tag is read at click time from the clicked view, not
                                // captured at bind time.
                                String tag = (String) view.getTag();
                                FeedAdapter.this.showPrivacyDialog(tag);
                            }
                        });
                    } else {
                        holder.optionsAction.setVisibility(View.GONE);
                    }
                } else {
                    holder.optionsAction.setVisibility(View.GONE);
                }
                // The privacy icon shows when either author.displayName or image.url equals the
                // session user id. The caption picks the icon: "public" gives the globe, "friends"
                // gives the friends icon, and any other value gives the lock. A null caption would
                // throw here.
                if ((item.author != null && item.author.displayName != null && item.author.displayName.equals(AppSession.getInstance().getUserId(context))) || (item.image != null && (item.image.url != null && item.image.url.equals(AppSession.getInstance().getUserId(context))))) {
                    if (item.caption.equals("public")) {
                        holder.privacyIcon.setImageResource(R.drawable.ic_globe);
                    } else if (item.caption.equals("friends")) {
                        holder.privacyIcon.setImageResource(R.drawable.ic_friends);
                    } else {
                        holder.privacyIcon.setImageResource(R.drawable.ic_lock);
                    }
                    holder.privacyIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.privacyIcon.setVisibility(View.GONE);
                }
                // Counts are hidden first and then shown only when above zero, so a recycled
                // holder never shows an earlier story's numbers.
                holder.likesText.setVisibility(View.GONE);
                holder.commentsText.setVisibility(View.GONE);
                holder.likesText.setText(String.valueOf(item.likeCount));
                holder.commentsText.setText(String.valueOf(item.commentCount));
                if (item.likeCount > 0) {
                    holder.likesText.setVisibility(View.VISIBLE);
                }
                if (item.commentCount > 0) {
                    holder.commentsText.setVisibility(View.VISIBLE);
                }
                if (item.liked) {
                    holder.likeAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_blue, 0, 0, 0);
                } else {
                    holder.likeAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_lt_gray, 0, 0, 0);
                }
                // The shared task gets this story as checker, runs on the io scheduler and
                // delivers its result on the main thread. notifyDataSetChanged is called right
                // after execute returns, without waiting for the callback, so every row rebinds
                // from the story's current liked state.
                holder.likeAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Story story = items.get(position);
                        // likeRequest runs Story.unlike and unlikeRequest runs Story.like.
                        if (story.liked) {
                            likeRequest.checker = story;
                            likeRequest.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                                    new LikeCallback(FeedAdapter.this));
                            notifyDataSetChanged();
                        } else {
                            unlikeRequest.checker = story;
                            unlikeRequest.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                                    new UnlikeCallback(FeedAdapter.this));
                            notifyDataSetChanged();
                        }
                    }
                });
                // Opens StoryLikesFragment only when the story at the captured position has likes,
                // passing it serialized under "story". commitAllowingStateLoss lets the add go
                // through even after the activity has saved its state.
                holder.likesText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (items.get(position).likeCount > 0) {
                            DialogFragment fragment = new StoryLikesFragment();
                            Bundle args = new Bundle();
                            args.putSerializable("story", items.get(position));
                            fragment.setArguments(args);
                            ((Activity) context).getFragmentManager().beginTransaction()
                                    .add(fragment, "likes")
                                    .commitAllowingStateLoss();
                        }
                    }
                });
                // The count and the comment action both start StoryCommentsActivity with the
                // story, its position as "storyIndex" and the session pin, using request code 2.
                // The host activity's result handler sees code 2, and storyIndex says which row it
                // concerns.
                holder.commentsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, StoryCommentsActivity.class);
                        intent.putExtra("story", items.get(position));
                        intent.putExtra("storyIndex", position);
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        ((Activity) context).startActivityForResult(intent, 2);
                    }
                });
                holder.commentAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, StoryCommentsActivity.class);
                        intent.putExtra("story", items.get(position));
                        intent.putExtra("storyIndex", position);
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        ((Activity) context).startActivityForResult(intent, 2);
                    }
                });

                break;
            }
            case 2: {
                // Type 2 stories must be PhotoStory instances. photoUrl is rendered as HTML into
                // the name line, and the time and avatar follow the same rules as type 1.
                final Story item = items.get(position);
                FriendJoinedViewHolder holder = (FriendJoinedViewHolder) viewHolder;
                String photoUrl = ((PhotoStory) item).photoUrl;
                holder.nameText.setText(Html.fromHtml(photoUrl));
                try {
                    Date date = WalletUtils.parseIsoDate(item.createdAt);
                    long delta = System.currentTimeMillis() - date.getTime();
                    holder.timeText.setText(AppUtils.formatElapsedTime(delta));
                } catch (Exception e) {
                    holder.timeText.setText("-");
                }
                holder.avatar.setImageResource(R.drawable.profile);
                if (item.author != null && item.author.name.equalsIgnoreCase("facebook")) {
                    WalletUtils.getSessionComponent(holder.avatar.getContext())
                            .load(ErrorLogger.buildPictureUrl(context, item.author.socialId, 300, 300))
                            .placeholder(R.drawable.profile)
                            .into(holder.avatar);
                }
                holder.likesText.setText(String.valueOf(item.likeCount));
                holder.commentsText.setText(String.valueOf(item.commentCount + ""));
                if (item.liked) {
                    holder.likeAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_blue, 0, 0, 0);
                } else {
                    holder.likeAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_lt_gray, 0, 0, 0);
                }
                // Same like and unlike flow as type 1, using the same two shared task objects.
                holder.likeAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Story story = items.get(position);
                        // likeRequest runs Story.unlike and unlikeRequest runs Story.like.
                        if (story.liked) {
                            likeRequest.checker = story;
                            likeRequest.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                                    new LikeCallback(FeedAdapter.this));
                            notifyDataSetChanged();
                        } else {
                            unlikeRequest.checker = story;
                            unlikeRequest.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                                    new UnlikeCallback(FeedAdapter.this));
                            notifyDataSetChanged();
                        }
                    }
                });
                // Same hide-then-show rule for counts as type 1.
                holder.likesText.setVisibility(View.GONE);
                holder.commentsText.setVisibility(View.GONE);
                holder.likesText.setText(String.valueOf(item.likeCount));
                holder.commentsText.setText(String.valueOf(item.commentCount));
                if (item.likeCount > 0) {
                    holder.likesText.setVisibility(View.VISIBLE);
                }
                if (item.commentCount > 0) {
                    holder.commentsText.setVisibility(View.VISIBLE);
                }
                holder.likesText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (items.get(position).likeCount > 0) {
                            DialogFragment fragment = new StoryLikesFragment();
                            Bundle args = new Bundle();
                            args.putSerializable("story", items.get(position));
                            fragment.setArguments(args);
                            ((Activity) context).getFragmentManager().beginTransaction()
                                    .add(fragment, "likes")
                                    .commitAllowingStateLoss();
                        }
                    }
                });
                holder.commentsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, StoryCommentsActivity.class);
                        intent.putExtra("story", items.get(position));
                        intent.putExtra("storyIndex", position);
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        ((Activity) context).startActivityForResult(intent, 2);
                    }
                });
                holder.commentAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, StoryCommentsActivity.class);
                        intent.putExtra("story", items.get(position));
                        intent.putExtra("storyIndex", position);
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        ((Activity) context).startActivityForResult(intent, 2);
                    }
                });
                break;
            }
            case 3:
                // Type 3 stories must be InviteStory instances. The inviteMessage is stored on the
                // button so the click can read it back.
                final InviteStory item = (InviteStory) items.get(position);
                InviteViewHolder holder = (InviteViewHolder) viewHolder;
                holder.image.setImageResource(R.drawable.invite_friends_header);
                holder.rewardText.setText(context.getString(R.string.story_invite_reward_text));
                holder.button.setTag(item.inviteMessage);
                context.getResources().getColor(R.color.white);
                AppUtils.applyRipple(holder.button);
                // The click logs an analytics event and then starts ReferralActivity with the pin
                // and the tag as "reward"; no result is requested.
                holder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        com.segment.analytics.Analytics.with(context).track("Click Invite FB Story_get50", null, null);
                        Intent intent = new Intent(FeedAdapter.this.context, ReferralActivity.class);
                        intent.putExtra("pin", AppSession.getInstance().pin);
                        intent.putExtra("reward", (String) view.getTag());
                        context.startActivity(intent);
                    }
                });
                break;
        }
    }

    /**
     * Layouts are inflated with attachToRoot false, which the RecyclerView requires so that it can
     * attach the rows itself. Unknown types get a holder around an empty View, which
     * onBindViewHolder leaves untouched.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 1:
                View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_money_sent_feed_item, viewGroup, false);
                return new MoneySentViewHolder(itemView);
            case 2:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_friend_joined_feed_item, viewGroup, false);
                return new FriendJoinedViewHolder(itemView);
            case 3:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_invite_friends_feed_item, viewGroup, false);
                return new InviteViewHolder(itemView);
            default:
                return new RecyclerView.ViewHolder(new View(viewGroup.getContext())) {};
        }
    }


    /**
     * Offers three choices, where index 0, 1 and 2 map to "public", "friends" and "private" and
     * any other index maps to an empty string. The storyId argument is the linkDescription tag
     * from a type 1 row.
     */
    public final void showPrivacyDialog(final String storyId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Set Privacy");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        arrayAdapter.add("Public");
        arrayAdapter.add("Friends");
        arrayAdapter.add("Private");
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String state;
                switch (which) {
                    case 0:
                        state = "public";
                        break;
                    case 1:
                        state = "friends";
                        break;
                    case 2:
                        state = "private";
                        break;
                    default:
                        state = "";
                }
                dialog.dismiss();
                // Any progress dialog still showing is dismissed before a new one replaces it, so
                // the field only ever points at the current one.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = ProgressDialog.show(context, null, "Updating privacy");
                // The shared privacyRequest gets a new Transfer built from storyId as
                // accountManager and the chosen state as accountId. PrivacyUpdateCallback handles
                // both outcomes.
                Transfer accountManager = new Transfer(storyId);
                AccountTask task = FeedAdapter.this.privacyRequest;
                task.accountManager = accountManager;
                task.accountId = state;
                task.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new PrivacyUpdateCallback(FeedAdapter.this));
            }
        });
        builder.show();
    }

    /**
     * Has no methods. PrivacyUpdateCallback casts the listener to a concrete holder type to reach
     * the wallets screen.
     */
    public interface FeedListener {
    }
}
