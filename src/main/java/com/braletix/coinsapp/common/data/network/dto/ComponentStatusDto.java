/*
 * Each field receives one JSON key through @SerializedName, and the getters return the fields
 * unchanged. Keys missing from the JSON leave strings and dates null, booleans false and position
 * 0. createdAt and updatedAt are parsed by the date handling configured on the Gson instance that
 * reads this object.
 */
package com.braletix.coinsapp.common.data.network.dto;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Gson model for one component of the status page (a part of the service and its status, such as
 * "operational", "major_outage" or "under_maintenance").
 */
public class ComponentStatusDto {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("status")
    public String status;
    @SerializedName("created_at")
    public Date createdAt;
    @SerializedName("updated_at")
    public Date updatedAt;
    /**
     * An int, so an absent value becomes 0 and a fractional one fails to parse.
     */
    @SerializedName("position")
    public int position;
    @SerializedName("description")
    public String description;
    @SerializedName("showcase")
    public boolean showcase;
    /**
     * Null when the key is absent from the JSON.
     */
    @SerializedName("group_id")
    public String groupId;
    @SerializedName("page_id")
    public String pageId;
    @SerializedName("group")
    public boolean group;
    /**
     * False when the key is absent, the same as an explicit false.
     */
    @SerializedName("only_show_if_degraded")
    public boolean onlyShowIfDegraded;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public int getPosition() {
        return position;
    }

    public String getDescription() {
        return description;
    }

    public boolean isShowcase() {
        return showcase;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getPageId() {
        return pageId;
    }

    public boolean isGroup() {
        return group;
    }

    public boolean isOnlyShowIfDegraded() {
        return onlyShowIfDegraded;
    }
}
