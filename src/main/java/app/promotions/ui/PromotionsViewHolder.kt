/*
 * Looks up the promotions row's pager, retry text and progress bar once, when the holder is built.
 * The !! makes creation fail at once if the layout lacks any of these ids.
 */
package app.promotions.ui

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import asia.coins.mobile.R

class PromotionsViewHolder(view: View): RecyclerView.ViewHolder(view) {
    @JvmField val promotionsPager: ViewPager = view.findViewById<ViewPager>(R.id.promotionsPager)!!
    @JvmField val retry: TextView = view.findViewById<TextView>(R.id.retry)!!
    @JvmField val progressIndicator: ProgressBar = view.findViewById<ProgressBar>(R.id.progress_indicator)!!
}
