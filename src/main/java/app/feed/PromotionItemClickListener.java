/*
 * Click handler for a promotion card. It reports the bind-time position and promotion to the
 * adapter's listener, which is read when the click happens, and passes the card's image view
 * instead of the clicked view.
 */
package app.feed;

import android.view.View;

import app.model.options.OptionSet;

public class PromotionItemClickListener implements View.OnClickListener{
    public final PromotionAdapter.PromotionViewHolder holder;
    public final int position;
    public final OptionSet promotion;

    public PromotionItemClickListener(PromotionAdapter.PromotionViewHolder holder, int position, OptionSet promotion) {
        this.holder = holder;
        this.position = position;
        this.promotion = promotion;
    }

    @Override
    public void onClick(View v) {
        holder.adapter.listener.onPromotionSelected(position, promotion, holder.imageView);
    }
}
