/*
 * Feeds a RecyclerView with outlets grouped under first-letter headers, and doubles as a
 * SectionIndexer for fast scrolling. updateSections flattens filteredOutlets into items and fills
 * sectionTitles and sectionPositions in step, so it must run before the adapter is notified.
 * Binding marks each outlet row as instant or locked from the mode and the session's verification
 * state, and sends row clicks to the view's registered listeners. An empty items list is shown as
 * a single empty-filter row.
 */
package app.outlets.select;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import com.braletix.coinsapp.services.outlets.view.select.OutletSelectViewUiImpl;

import wallet.util.WalletUtils;

import app.mobile.core.account.AppSession;
import app.cashout.sources.CategoryIconMapper;
import app.model.outlet.Outlet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OutletSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionIndexer {

  /**
   * Type 2 is also checked by AddressDividerDecoration to place dividers between outlet rows.
   */
  private static final int VIEW_TYPE_SECTION = 1;
  private static final int VIEW_TYPE_ITEM = 2;
  private static final int VIEW_TYPE_EMPTY = 3;

  public final OutletSelectHost listener;
  public final CategoryIconMapper iconMapper;
  public final int mode;
  public final AppSession session;

  /**
   * Parallel to sectionTitles: entry i is the adapter position of the header for sectionTitles[i].
   */
  public ArrayList<Integer> sectionPositions = new ArrayList<>(26);
  public List<String> sectionTitles = new ArrayList<>(26);
  public Context context;
  /**
   * Flattened list of header and outlet entries, rebuilt only by updateSections.
   */
  public LinkedList<OutletListItem> items;
  public LinkedList<Outlet> outlets;
  public LinkedList<Outlet> filteredOutlets;

  public OutletSelectAdapter(Context context,
                             int mode,
                             AppSession session,
                             OutletSelectHost listener) {
    this.context = context;
    this.items = new LinkedList<>();
    this.outlets = new LinkedList<>();
    this.filteredOutlets = new LinkedList<>();
    this.listener = listener;
    this.iconMapper = new CategoryIconMapper();
    this.mode = mode;
    this.session = session;
  }

  @Override public int getItemCount() {
    // Reports one row when there is nothing to show, so the empty-filter view can appear.
    return items.isEmpty() ? 1 : items.size();
  }

  @Override public int getItemViewType(int position) {
    // Entries built from a title are headers. Outlet entries leave title null and so become type
    // 2.
    return items.isEmpty() ? VIEW_TYPE_EMPTY
        : !TextUtils.isEmpty(items.get(position).title) ? VIEW_TYPE_SECTION : VIEW_TYPE_ITEM;
  }

  @Override public int getPositionForSection(int section) {
    return sectionPositions.get(section);
  }

  @Override public int getSectionForPosition(int position) {
    // Walks back to the last header at or before the position. With positions [0, 3, 7], position
    // 5 gives section 1. A position before every header, or an empty list, gives 0.
    for (int i = sectionPositions.size() - 1; i >= 0; i--) {
      if (sectionPositions.get(i) <= position) {
        return i;
      }
    }
    return 0;
  }

  @Override public Object[] getSections() {
    return sectionTitles.toArray(new String[0]);
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof EmptyFilterViewHolder) {
      // nothing to bind
    } else if (holder instanceof OutletViewHolder) {
      final OutletViewHolder vh = (OutletViewHolder) holder;
      final Outlet outlet = items.get(position).outlet;

      vh.nameView.setText(outlet.name);

      // Bind default state
      vh.estimateView.setVisibility(View.GONE);
      // A null logo URL becomes an empty string, so load never receives null. The category icon,
      // with ic_service_pay_bills as fallback, is the placeholder.
      final String logoUrl =
          TextUtils.isEmpty(outlet.logoUrl) ? "" : outlet.logoUrl;
      WalletUtils.getSessionComponent(vh.logoView.getContext())
          .load(logoUrl)
          .placeholder(iconMapper.iconFor(outlet.categoryId, R.drawable.ic_service_pay_bills))
          .into(vh.logoView);

      // In mode 1 an outlet is instant when its time is at most ten minutes away
      boolean isActive =
          mode == 1 ? outlet.lastUpdated != null
              && TimeUnit.MILLISECONDS.toMinutes(
              outlet.lastUpdated.getTime() - Calendar.getInstance().getTimeInMillis()) <= 10
              : outlet.express;
      // The difference is lastUpdated minus now. An outlet updated 3 minutes ago gives -3, which
      // is at most 10, so the icon shows; one 15 minutes ahead gives 15 and stays hidden. Other
      // modes use outlet.express.
      vh.instantIcon.setVisibility(isActive ? View.VISIBLE : View.GONE);

      // Without a session no row is ever locked.
      boolean isVerificationRequired = false;
      if (session != null) {
        // The email and level checks read AppSession.getInstance(), not the session field.
        final boolean missingEmail =
            outlet.emailRequired && AppSession.getInstance().getStoredEmail(context) == null;
        final boolean notSelfieVerified = !session.isSelfieVerified(context);
        final boolean wrongVerificationLevel =
            outlet.verificationLevel > AppSession.getInstance().getVerificationLevel(context);
        // Mode 0 blocks fully unverified users, a missing required email, or a level below the
        // outlet's. Mode 1 adds the selfie check and blocks session level 1. Any other mode never
        // locks.
        if (mode == 0) {
          isVerificationRequired =
              session.isFullyUnverified(context) || missingEmail || wrongVerificationLevel;
        } else if (mode == 1) {
          final boolean wrongUnapproveLevel = session.verificationLevel == 1;
          isVerificationRequired =
              missingEmail || notSelfieVerified || wrongUnapproveLevel || wrongVerificationLevel;
        }
      }
      // Handle unverified state
      if (isVerificationRequired) {
        vh.lockIcon.setVisibility(View.VISIBLE);
        vh.estimateView.setText("Verification required");
        vh.estimateView.setVisibility(View.VISIBLE);
      } else {
        // The estimate text stays hidden here because it was reset to GONE at the start of
        // binding, which matters for recycled rows.
        vh.lockIcon.setVisibility(View.GONE);
      }

      // The tint overlay appears only when the outlet carries a non-empty disabled notice.
      vh.tintView.setVisibility(outlet.isDisabledNoticeEmpty() ? View.GONE : View.VISIBLE);
      // Forwards the click to every listener registered on the view
      vh.root.setOnClickListener(view -> {
        // The host given to the constructor must be an OutletSelectViewUiImpl.AdapterListener, or
        // this cast throws ClassCastException on click.
        for (Iterator iterator = ((OutletSelectViewUiImpl.AdapterListener) listener).viewUi.getListeners().iterator(); iterator.hasNext();) {
          OutletSelectView.OutletSelectListener outletListener = (OutletSelectView.OutletSelectListener) iterator.next();
          outletListener.onOutletClick(outlet);
        }
      });
    } else if (holder instanceof SectionViewHolder) {
      ((SectionViewHolder) holder).titleView.setText(items.get(position).title);
    }
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Any type other than empty or section, which means type 2, inflates an outlet row.
    switch (viewType) {
      case VIEW_TYPE_EMPTY:
        return new EmptyFilterViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty_filter, parent, false));
      case VIEW_TYPE_SECTION:
        return new SectionViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outlet_select_section, parent, false));
      default:
        return new OutletViewHolder(
            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_outlet_select, parent, false));
    }
  }

  // Groups the outlets under first-letter section headers
  public final void updateSections() {
    // All three lists are cleared together so header indexes and positions stay aligned.
    items.clear();
    sectionTitles.clear();
    sectionPositions.clear();
    for (int i = 0, size = filteredOutlets.size(); i < size; i++) {
      // Names must be non-empty. Letters are compared after upper-casing, so "apple" and "Avon"
      // share header "A".
      final String firstLetter = String.valueOf(filteredOutlets.get(i).name.charAt(0)).toUpperCase();
      // Expects filteredOutlets ordered so that equal first letters are adjacent. An outlet whose
      // letter was already seen is appended under whichever header precedes it. For example,
      // "apple", "Avon", "Banco" give items [A, apple, Avon, B, Banco] and positions [0, 3].
      if (!sectionTitles.contains(firstLetter)) {
        sectionTitles.add(firstLetter);
        // items.size() is read before the header is added, so it equals the header's own position.
        sectionPositions.add(items.size());
        items.add(new OutletListItem(firstLetter));
      }
      items.add(new OutletListItem(filteredOutlets.get(i)));
    }
  }

  /**
   * Holds the row's views, looked up once when the row is inflated.
   */
  public static class OutletViewHolder extends RecyclerView.ViewHolder {

    public View root;
    public TextView nameView;
    public TextView estimateView;
    public ImageView logoView;
    public ImageView instantIcon;
    public ImageView lockIcon;
    public ImageView tintView;

    public OutletViewHolder(View view) {
      super(view);

      this.root = view;
      this.nameView = (TextView) view.findViewById(R.id.outletName);
      this.estimateView = (TextView) view.findViewById(R.id.estimate);
      this.logoView = (ImageView) view.findViewById(R.id.logo);
      this.instantIcon = (ImageView) view.findViewById(R.id.iconInstant);
      this.lockIcon = (ImageView) view.findViewById(R.id.iconLock);
      this.tintView = (ImageView) view.findViewById(R.id.tint);
    }
  }

  public static class SectionViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;

    public SectionViewHolder(View view) {
      super(view);

      this.titleView = (TextView) view.findViewById(R.id.sectionName);
    }
  }

  /**
   * Exactly one of outlet or title is set, depending on which constructor built the entry.
   * getItemViewType and onBindViewHolder rely on that.
   */
  public class OutletListItem {

    public Outlet outlet;
    public String title;

    public OutletListItem(Outlet outlet) {
      this.outlet = outlet;
    }

    public OutletListItem(String title) {
      this.title = title;
    }
  }

  public interface OutletSelectHost {
  }

  /**
   * Shown when items is empty; it has no data to bind.
   */
  public static class EmptyFilterViewHolder extends RecyclerView.ViewHolder {

    public EmptyFilterViewHolder(View view) {
      super(view);
    }
  }
}
