/*
 * Builds a full HTML page from an aside by filling html_page_template with the aside's CSS plus an
 * inline-image sizing rule, then the content; it yields null when contentHtml is null.
 */
package app.mapper

import android.content.res.Resources
import app.base.Mapper
import asia.coins.mobile.R
import com.braletix.coinsapp.common.data.network.dto.AsideDto

class AsideMapper(
    private val resources: Resources
) : Mapper<AsideDto, String?>() {

    override fun map(from: AsideDto): String? = with(from) {
        contentHtml?.let {
            val style = css.orEmpty() + "\n" +
                    "img {display: inline; height: auto; max-width: 100%;}"
            resources.getString(R.string.html_page_template, style, it)
        }
    }
}
