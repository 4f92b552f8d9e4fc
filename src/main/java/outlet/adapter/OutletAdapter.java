/*
 * Binds outlet groups to list rows that show a name, a logo, an estimate line, an instant icon and
 * a lock icon. Each bind sorts the group and then takes every display decision from its first
 * item. The adapter's mode chooses the estimate text, the instant-icon rule and the lock rule. A
 * tap on a row goes through an OutletClickListener, which reads this adapter's listener field.
 */
package outlet.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.mobile.core.account.AppSession;
import app.cashout.outlets.OutletGroup;
import app.cashout.sources.CategoryIconMapper;
import app.config.AppUtils;

import asia.coins.mobile.R;

import wallet.util.WalletUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

/**
 * Adapter for outlet groups. Mode 1 shows the last-updated date, while other modes show a delivery
 * window and use the express flag.
 */
public class OutletAdapter extends RecyclerView.Adapter {
    public static class OutletViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public TextView nameText, estimateText;

        public ImageView logoView, instantIcon, lockIcon;

        public OutletViewHolder(View view) {
            super(view);

            itemView = view;
            nameText = itemView.findViewById(R.id.outletName);
            estimateText = itemView.findViewById(R.id.estimate);
            logoView = itemView.findViewById(R.id.logo);
            instantIcon = itemView.findViewById(R.id.iconInstant);
            lockIcon = itemView.findViewById(R.id.iconLock);
        }

    }

    public interface OutletListener {
    }

    /**
     * getItemCount and binding read visibleOutlets; the constructor points it at the same
     * LinkedList as outlets, so changes to that list show in both.
     */
    public LinkedList<OutletGroup> outlets, visibleOutlets;

    public Context context;

    public final AppSession limits;

    public final CategoryIconMapper iconMapper;

    public final int mode;

    public OutletListener listener;

    public OutletAdapter(Context context, LinkedList<OutletGroup> outlets, int mode, AppSession limits) {
        this.context = context;
        this.outlets = outlets;
        this.visibleOutlets = outlets;
        this.iconMapper = new CategoryIconMapper();
        this.mode = mode;
        this.limits = limits;
    }

    @Override
    public int getItemCount() {
        return visibleOutlets.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OutletViewHolder itemHolder = (OutletViewHolder) holder;
        final OutletGroup outlet = visibleOutlets.get(position);
        // Sorting runs before any getFirstItem call, so all checks below read the item that comes
        // first after sorting.
        outlet.sortItems();

        itemHolder.nameText.setText(outlet.name);
        // A null lastUpdated hides the estimate with INVISIBLE, which keeps its layout space.
        if (outlet.getFirstItem().lastUpdated != null) {
            Date lastUpdated = outlet.getFirstItem().lastUpdated;
            SpannableStringBuilder text;
            if (mode == 1) {
                text = new SpannableStringBuilder();
                if (lastUpdated != null) {
                    String dateString = AppUtils.formatDate(context, lastUpdated);
                    text.append(new SpannableString(dateString));
                }
            } else {
                text = new SpannableStringBuilder();
                text.append("Within ");

                Calendar cal = Calendar.getInstance();
                Date currentDate = cal.getTime();
                // Whole hours since lastUpdated, truncated: 24 hours 59 minutes ago gives 24 and
                // reads "Within 24 hours", while 25 hours ago reads "Within 48 hours"; a future
                // timestamp gives a negative value and also reads 24 hours.
                long diff = (currentDate.getTime() - lastUpdated.getTime()) / 1000 / 3600;

                String hours;
                if (diff <= 24) {
                    hours = "24 hours";
                } else {
                    hours = "48 hours";
                }
                text.append(new SpannableString(hours));
            }

            itemHolder.estimateText.setText(text, TextView.BufferType.SPANNABLE);
            itemHolder.estimateText.setVisibility(View.VISIBLE);
        } else {
            itemHolder.estimateText.setVisibility(View.INVISIBLE);
        }

        // A null or empty logo URL is passed as an empty string; the placeholder comes from the
        // first item's category id.
        String logoUrl = TextUtils.isEmpty(outlet.getFirstItem().logoUrl) ? "" : outlet.getFirstItem().logoUrl;
        WalletUtils.getSessionComponent(itemHolder.logoView.getContext())
                .load(logoUrl)
                .placeholder(iconMapper.iconFor(outlet.getFirstItem().categoryId))
                .into(itemHolder.logoView);

        boolean showQuickIcon;
        // Mode 1 decides the instant icon from lastUpdated. Other modes show it whenever the first
        // item is express.
        if (mode == 1) {
            if (outlet.getFirstItem().lastUpdated != null) {
                Date lastUpdated = outlet.getFirstItem().lastUpdated;

                Calendar cal = Calendar.getInstance();
                // This is lastUpdated minus now, so every past timestamp is negative and passes
                // the test; a time 15 minutes ahead gives 15 and hides the icon, while 10 minutes
                // 59 seconds ahead truncates to 10 and shows it.
                long diffInMilli = (lastUpdated.getTime() - cal.getTimeInMillis());
                long diffMins = TimeUnit.MILLISECONDS.toMinutes(diffInMilli);

                showQuickIcon = diffMins <= 10;
            } else {
                showQuickIcon = false;
            }
        } else {
            showQuickIcon = outlet.getFirstItem().express;
        }

        itemHolder.instantIcon.setVisibility(showQuickIcon ? View.VISIBLE : View.GONE);

        boolean showLock;
        // With no AppSession given to the constructor no lock is shown; only modes 0 and 1 can
        // lock.
        if (limits != null) {
            boolean emailRequired = outlet.getFirstItem().emailRequired;
            // Only a null stored email counts as missing here, so the text "null" or a blank value
            // does not trigger the lock.
            boolean emailEmpty = AppSession.getInstance().getStoredEmail(context) == null;
            boolean showEmailRequired = emailRequired && emailEmpty;
            boolean selfieRequired = !limits.isSelfieVerified(context);
            boolean verificationLevelRequired = outlet.getFirstItem().verificationLevel > AppSession.getInstance().getVerificationLevel(context);
            if (mode == 0) {
                // Mode 0 locks fully unverified users, and mode 1 locks level-1 sessions or users
                // without selfie verification; both also lock on a missing required email or an
                // item level above the session's.
                showLock = limits.isFullyUnverified(context) || showEmailRequired || verificationLevelRequired;
            } else if (mode == 1) {
                boolean verificationRequired = limits.verificationLevel == 1;
                showLock = showEmailRequired || selfieRequired || verificationRequired || verificationLevelRequired;
            } else {
                showLock = false;
            }
        } else {
            showLock = false;
        }

        // The lock replaces whatever estimate text was set above and forces it visible; an
        // unlocked row keeps the estimate chosen earlier.
        if (showLock) {
            itemHolder.lockIcon.setVisibility(View.VISIBLE);
            itemHolder.estimateText.setText("Verification required");
            itemHolder.estimateText.setVisibility(View.VISIBLE);
        } else {
            itemHolder.lockIcon.setVisibility(View.GONE);
        }

        // A new click listener is attached on each bind, so a recycled row always carries the
        // group it currently shows.
        itemHolder.itemView.setOnClickListener(new OutletClickListener(this, outlet));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.outlet_list_item, parent, false);
        return new OutletViewHolder(view);
    }
}
