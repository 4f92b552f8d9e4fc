/*
 * A Retrofit interface that fetches one reward mission, with the slug substituted into the path.
 */
package app.mission.api

import com.braletix.coinsapp.common.data.network.response.RewardMissionResponse
import retrofit2.http.GET
import retrofit2.http.Path

interface RewardMissionApi {

    @GET("https://api.wallet.example/v4/reward-missions/{id}/")
    suspend fun getRewardMission(
        @Path("id") slug: String
    ): RewardMissionResponse
}
