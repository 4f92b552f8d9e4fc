/*
 * Fetches one reward mission by slug, which fills the {id} path segment, e.g.
 * generic_referral_reward from RewardMissionTask.
 */
package app.network.api.reward;

import com.braletix.coinsapp.common.data.network.response.RewardMissionResponse;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface RewardMissionApi {
	@GET("https://api.wallet.example/v4/reward-missions/{id}/")
	io.reactivex.Observable<RewardMissionResponse> getRewardMission(@Path("id") String slug);
}
