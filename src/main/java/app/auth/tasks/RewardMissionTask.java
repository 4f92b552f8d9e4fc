/*
 * Fetches the reward mission with the fixed slug generic_referral_reward, takes the mission out of
 * the response and maps it to an AmountFormatter through the injected mapper. Both steps are plain
 * maps, so each response yields exactly one AmountFormatter.
 */
package app.auth.tasks;

import com.braletix.coinsapp.common.data.network.dto.RewardMissionDto;
import com.braletix.coinsapp.common.data.network.response.RewardMissionResponse;

import app.amount.AmountFormatter;
import app.base.task.BaseRequest;
import app.mapper.RewardMissionMapper;
import app.network.api.reward.RewardMissionApi;

import io.reactivex.Observable;

public class RewardMissionTask extends BaseRequest<AmountFormatter> {
	public final RewardMissionApi rewardApi;
	public final RewardMissionMapper mapper;

	public RewardMissionTask(
			RewardMissionApi rewardApi,
			RewardMissionMapper mapper
	) {
		this.rewardApi = rewardApi;
		this.mapper = mapper;
	}

	@Override
	public Observable<AmountFormatter> createObservable() {
		// The slug fills the {id} segment of the reward-missions path declared in
		// RewardMissionApi.
		return this.rewardApi.getRewardMission("generic_referral_reward")
				.map(new io.reactivex.functions.Function<RewardMissionResponse, RewardMissionDto>() {
					@Override
					public RewardMissionDto apply(RewardMissionResponse response) {
						return response.getRewardMission();
					}
				})
				.map(new io.reactivex.functions.Function<RewardMissionDto, AmountFormatter>() {
					@Override
					public AmountFormatter apply(RewardMissionDto rewardMission) {
						return mapper.map(rewardMission);
					}
				});
	}
}
