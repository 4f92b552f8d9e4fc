/*
 * Serializable game model filled from DTOs or option sets; its image getters build a URL from
 * gameId when a featured game has no banner URL.
 */
package app.coins.pelbetec.featured;

import app.model.options.OptionSet;

import java.io.Serializable;

public class FeaturedGame implements Serializable {

    public String gameId;

    public String name;

    public String title;

    public String subtitle;

    public String bannerUrl;

    public boolean featured;

    /**
     * Outlet ids this game is tagged with; TagFilter matches outlets against them.
     */
    public String[] tags;

    /**
     * The option an entry was built from in FeaturedGamesLoader.
     */
    public OptionSet source;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    // featured games without an explicit url fall back to the CDN image for their id
    public String getBannerUrl() {
        if(bannerUrl == null && featured)
            return "https://cdn.assets.example/app-assets/game-credits/featured-games/" + gameId + "_banner.jpg";
        return bannerUrl;
    }

    /**
     * Same fallback as getBannerUrl without the _banner suffix; a non-null bannerUrl is returned
     * as is, featured or not.
     */
    public String getImageUrl() {
        if(bannerUrl == null && featured)
            return "https://cdn.assets.example/app-assets/game-credits/featured-games/" + gameId + ".jpg";
        else return bannerUrl;
    }
}
