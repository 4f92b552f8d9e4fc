/*
 * Shows promotions as cards, each with its title and an image loaded from the promotion's key. A
 * tap reports the position, the promotion and the card's image view to the listener field. The
 * click handler is attached only to cards bound while that field is set. Holders are inner
 * instances, so each one reaches its adapter and, through it, the current listener.
 */
package app.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import asia.coins.mobile.R;

import app.model.options.OptionSet;

import app.util.StringUtil;

import java.util.LinkedList;
import wallet.util.WalletUtils;

public class PromotionAdapter extends RecyclerView.Adapter {

    /**
     * This field is public and not set by the constructor; assign it before rows bind, or those
     * rows get no click handler.
     */
    public PromotionSelectListener listener;
    public LinkedList<OptionSet> promotions;

    public PromotionAdapter(LinkedList<OptionSet> promotions) {
        this.promotions = promotions;
    }

    @Override
    public int getItemCount() {
        return promotions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PromotionViewHolder promotionHolder = (PromotionViewHolder) holder;
        OptionSet promotion = promotions.get(position);
        // Checked at bind time; the handler itself reads the listener again when clicked.
        if(!(getListener(promotionHolder.adapter) == null)) {
            promotionHolder.cardView.setOnClickListener(new PromotionItemClickListener(promotionHolder, position, promotion));
        }
        // The placeholder shows while the image at promotion.key loads.
        WalletUtils.getSessionComponent(promotionHolder.imageView.getContext())
                .load(promotion.key)
                .placeholder(R.drawable.promotions_loading_placeholder)
                .into(promotionHolder.imageView);
        promotionHolder.labelText.setText(promotion.title);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = StringUtil.inflate(viewGroup, R.layout.promotion_card_item, viewGroup, false);
        return new PromotionViewHolder(view);
    }

    public class PromotionViewHolder extends RecyclerView.ViewHolder{
        // Owning adapter, used by click listeners that only hold the view holder
        public final PromotionAdapter adapter = PromotionAdapter.this;
        public CardView cardView;
        public ImageView imageView;
        public TextView labelText;

        public PromotionViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            imageView  = itemView.findViewById(R.id.featuredImage);
            labelText = itemView.findViewById(R.id.labelText);
        }
    }

    public interface PromotionSelectListener {
        void onPromotionSelected(int position, OptionSet promotion, View v);
    }
    /**
     * Reads the field directly and may return null.
     */
    public static PromotionSelectListener getListener(PromotionAdapter adapter) {
        return adapter.listener;
    }
}
