package com.braletix.coinsapp.common.data.network.response

import com.braletix.coinsapp.common.data.network.dto.RewardMissionDto
import com.google.gson.annotations.SerializedName
import app.outlet.network.OutletCache

/**
 *  Data class representing the reward-mission response holding a [RewardMissionDto]
 *
 *  @param rewardMission the [RewardMissionDto] read from the "reward-mission" key
 *
 *  @see OutletCache
 *  @see RewardMissionDto
 */
data class RewardMissionResponse(
    @SerializedName("reward-mission")
    val rewardMission: RewardMissionDto
) : OutletCache()
