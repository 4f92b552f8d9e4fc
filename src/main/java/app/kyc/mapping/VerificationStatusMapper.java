/*
 * Converts a verification-status payload into the domain VerificationStatus. It copies id, type,
 * status and flag, and builds a Requirements object that carries the currently-due list. A null
 * source yields an empty status with no requirements set.
 */
package app.kyc.mapping;

import app.base.Mapper;

import com.braletix.coinsapp.kyc.data.network.VerificationStatusDto;
import com.braletix.coinsapp.kyc.domain.VerificationStatus;

public class VerificationStatusMapper extends Mapper<VerificationStatusDto, VerificationStatus> {
    @Override
    public VerificationStatus map(VerificationStatusDto source) {
        VerificationStatus target = new VerificationStatus();
        if (source != null) {
            target.setId(source.getId());
            target.setType(source.getType());
            target.setStatus(source.getStatus());
            target.setFlag(source.getFlag());
            VerificationStatusDto.RequirementsDto requirementsDto = source.getRequirements();
            // For a non-null source, a Requirements object is attached even when the payload has
            // none. Readers of a mapped status then get an empty Requirements instead of null.
            VerificationStatus.Requirements requirements = new VerificationStatus.Requirements();
            if (requirementsDto != null) {
                requirementsDto.getCurrentDeadlineAt();
                requirements.currentlyDue = requirementsDto.getCurrentlyDue();
            }
            target.setRequirements(requirements);
        }
        return target;
    }
}
