/*
 * Holds one reward mission as Gson reads it from JSON.
 */
package com.braletix.coinsapp.common.data.network.dto

import com.google.gson.annotations.SerializedName
import app.outlet.network.OutletDataSource

/**
 * Only is_percent_reward gets a custom key, so every other JSON key must match its property name
 * exactly.
 */
data class RewardMissionDto(
    val id: String,
    val code: String,
    val description: String,
    @SerializedName("is_percent_reward")
    val isPercentReward: Boolean,
    val name: String,
    val reward: String,
    val currency: String,
    val status: String
): OutletDataSource()
