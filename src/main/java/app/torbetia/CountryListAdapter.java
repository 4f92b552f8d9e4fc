/*
 * Drives a RecyclerView with a fixed header row at position 0, a search row at position 1 and one
 * row per country after that, so a country's list index is its position minus 2. The two flags
 * given at construction pick the header texts. Each country row shows a name, a flag and two links
 * whose visibility follows the country data. Link clicks and search edits reach the public
 * listener through the holders' back-reference to this adapter, and the listener is read when the
 * event happens, not when rows are bound.
 */
package app.torbetia;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import app.config.AppUtils;

import java.util.List;

public class CountryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read at bind time by position minus 2.
     */
    public List<Country> countries;
    /**
     * Set from outside; the link listeners and the search watcher cast it to CountryClickHandler,
     * so the cast fails at event time if it holds another type.
     */
    public CountryClickListener listener;
    private boolean isBranch;
    private boolean isReceive;

    public CountryListAdapter(List<Country> list, boolean isBranch, boolean isReceive) {
        this.countries = list;
        this.isBranch = isBranch;
        this.isReceive = isReceive;
    }

    public int getItemCount() {
        // Two fixed rows plus one per country; an empty list still gives a count of 2, the header
        // and the search row.
        return 2 + this.countries.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = holder.getItemViewType();

        // isBranch picks the headline, then isReceive picks one of four descriptions; for example
        // isBranch false with isReceive true gives the online receive description.
        if (itemViewType == 0) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

            if (this.isBranch) {
                headerViewHolder.headline.setText(R.string.western_union_receive_country_headline_branch);
                if (isReceive) {
                    headerViewHolder.description.setText(R.string.western_union_receive_country_description_branch_receive);
                } else {
                    headerViewHolder.description.setText(R.string.western_union_receive_country_description_branch_cashin);
                }
            } else {
                headerViewHolder.headline.setText(R.string.western_union_receive_country_headline_online);
                if (isReceive) {
                    headerViewHolder.description.setText(R.string.western_union_receive_country_description_online_receive);
                } else {
                    headerViewHolder.description.setText(R.string.western_union_receive_country_description_online_cashin);
                }
            }
        } else if (itemViewType == 1) {
            // The search watcher is attached once, when the holder is created.
        } else if (itemViewType == 2) {
            CountryViewHolder countryViewHolder = (CountryViewHolder) holder;
            // Position 2 is the first country, so position 5 reads countries.get(3).
            Country country = countries.get(position - 2);
            countryViewHolder.name.setText(country.name);

            countryViewHolder.flag.setImageResource(AppUtils.getFlagResId(country.code));

            // GONE takes no layout space, so a missing link leaves no gap in the row.
            if (country.hasSeeBranchesLink()) {
                countryViewHolder.seeBranchesListLink.setVisibility(View.VISIBLE);
            } else {
                countryViewHolder.seeBranchesListLink.setVisibility(View.GONE);
            }

            if (country.hasTransferOnlineLink()) {
                countryViewHolder.transferOnlineLink.setVisibility(View.VISIBLE);
            } else {
                countryViewHolder.transferOnlineLink.setVisibility(View.GONE);
            }

            // Listeners are replaced on every bind because a holder is reused for other countries;
            // each new listener captures the country of this bind.
            countryViewHolder.seeBranchesListLink.setOnClickListener(new BranchLinkClickListener(countryViewHolder, country));
            countryViewHolder.transferOnlineLink.setOnClickListener(new OnlineLinkClickListener(countryViewHolder, country));
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Stays null only for a viewType outside 0 to 2, and getItemViewType returns nothing else.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == 0) {
            viewHolder = new HeaderViewHolder(inflater.inflate(R.layout.layout_wu_countries_header, viewGroup, false));
        } else if (viewType == 1) {
            // The watcher keeps this holder, through which it reaches the adapter's listener.
            viewHolder = new SearchViewHolder(inflater.inflate(R.layout.layout_wu_countries_search, viewGroup, false));
            ((SearchViewHolder) viewHolder).searchField.addTextChangedListener(new SearchTextWatcher((SearchViewHolder) viewHolder));
        } else if (viewType == 2) {
            viewHolder = new CountryViewHolder(inflater.inflate(R.layout.layout_wu_countries_country, viewGroup, false));
        }

        return viewHolder;
    }

    public int getItemViewType(int position) {
        // Maps position 0 to 0 (header), 1 to 1 (search) and every position from 2 on to 2
        // (country); for example position 7 gives 2.
        int viewType = 0;
        if (position != 0) {
            viewType = 1;
            if (position != 1) {
                return 2;
            }
        }
        return viewType;
    }

    /**
     * Views of one country row, looked up once when the holder is made and rebound for each
     * country it is reused for.
     */
    public class CountryViewHolder extends RecyclerView.ViewHolder {
        // Owning adapter, read by the link click listeners
        final CountryListAdapter adapter = CountryListAdapter.this;
        TextView transferOnlineLink;
        TextView seeBranchesListLink;
        ImageView flag;
        TextView name;

        public CountryViewHolder(View view) {
            super(view);
            this.flag = (ImageView) view.findViewById(R.id.flag);
            this.name = (TextView) view.findViewById(R.id.name);
            this.transferOnlineLink = (TextView) view.findViewById(R.id.transferOnlineLink);
            this.seeBranchesListLink = (TextView) view.findViewById(R.id.seeBranchesListLink);
        }
    }

    /**
     * The header row's two texts, set again on each bind of position 0.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView description;
        TextView headline;

        public HeaderViewHolder(View view) {
            super(view);
            this.headline = (TextView) view.findViewById(R.id.headline);
            this.description = (TextView) view.findViewById(R.id.description);
        }
    }

    /**
     * Holds the search field of the single row at position 1.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder {
        // Owning adapter, read by the search text watcher
        final CountryListAdapter adapter = CountryListAdapter.this;
        EditText searchField;

        public SearchViewHolder(View view) {
            super(view);
            this.searchField = (EditText) view.findViewById(R.id.search);
        }
    }

    /**
     * Has no methods; the holders' listeners cast it to CountryClickHandler to make the click and
     * filter calls.
     */
    public interface CountryClickListener {
    }
}
