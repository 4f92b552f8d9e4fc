/*
 * Holds one aside as Gson maps it from JSON: a title, a target URL, HTML and CSS content, a slug,
 * a thumbnail and its categories. Each value is a public field, and all except createdAt also have
 * a getter and setter pair.
 */
package com.braletix.coinsapp.common.data.network.dto;

import app.outlet.network.OutletDataSource;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class AsideDto extends OutletDataSource {
    /**
     * createdAt has no getter or setter here, so it can be reached only through the public field.
     */
    @SerializedName("created_at")
    public Date                     createdAt;
    @SerializedName("title")
    public String                   title;
    @SerializedName("target_url")
    public String                   targetUrl;
    @SerializedName("content_html")
    public String                   contentHtml;
    /**
     * The JSON key content_css fills the field named css, which getCss and setCss read and write.
     */
    @SerializedName("content_css")
    public String                   css;
    @SerializedName("slug")
    public String                   slug;
    @SerializedName("thumbnail_url")
    public String                   thumbnailUrl;
    /**
     * Remains null when the JSON has no categories key, and an empty JSON array gives an empty
     * list.
     */
    @SerializedName("categories")
    public List<AsideCategoryDto>   categories;

    // Getters

    public List<AsideCategoryDto> getCategories() {
        return categories;
    }

    public String getContentHtml() {
        return contentHtml;
    }

    public String getCss() {
        return css;
    }

    public String getSlug() {
        return slug;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    // Setters

    public void setCategories(List<AsideCategoryDto> categories) {
        this.categories = categories;
    }

    public void setContentHtml(String contentHtml) {
        this.contentHtml = contentHtml;
    }

    public void setCss(String css) {
        this.css = css;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
