/*
 * Copies a RewardMissionDto into an AmountFormatter, putting the description in amountText, the
 * name in label and the reward in amount; a null DTO gives an empty AmountFormatter.
 */
package app.mapper;

import com.braletix.coinsapp.common.data.network.dto.RewardMissionDto;

import app.amount.AmountFormatter;

public class RewardMissionMapper {

    public AmountFormatter map(RewardMissionDto from) {
        AmountFormatter rewardMission = new AmountFormatter();
        if (from != null) {
            from.getId();
            from.getCode();
            rewardMission.amountText = from.getDescription();
            // The percent flag and currency code are copied as they are, so the formatter receives
            // both.
            rewardMission.isPercent = from.isPercentReward();
            rewardMission.label = from.getName();
            rewardMission.amount = from.getReward();
            rewardMission.currencyCode = from.getCurrency();

            rewardMission.status = from.getStatus();
        }
        return rewardMission;
    }

}
