/*
 * Fetches the reward mission for the fixed slug phone_top_up and passes its rewardMission through
 * RewardMissionMapper, so getResult yields an AmountFormatter.
 */
package app.auth.tasks

import app.amount.AmountFormatter
import app.core.usecase.UseCase
import app.mapper.RewardMissionMapper
import app.mission.api.RewardMissionApi

class GetPhoneTopUpMissionUseCase(
    private val api: RewardMissionApi,
    private val transformer: RewardMissionMapper
) : UseCase<AmountFormatter>() {

    private val missionType = "phone_top_up"

    override suspend fun getResult(): AmountFormatter {
        val result = api.getRewardMission(missionType)
        return transformer.map(result.rewardMission)
    }
}
