package app.network.api.reward;

import com.braletix.coinsapp.common.data.network.response.RewardMissionResponse;

import r.l0.f_2;
import r.l0.s_2;

public interface RewardMissionApi {
	/**
	 * The id is filled into the path; RewardMissionTask passes a slug here.
	 */
	@f_2("https://api.wallet.example/v4/reward-missions/{id}/")
	j.e.f_2<RewardMissionResponse> getRewardMission(@s_2("id") String slug);
}
