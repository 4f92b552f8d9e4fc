package app.kyc.domain;

import com.braletix.coinsapp.kyc.data.network.VerificationStatusDto;
import com.braletix.coinsapp.kyc.data.network.response.VerificationStatusResponse;
import com.braletix.coinsapp.kyc.domain.VerificationStatus;

import java.util.Arrays;
import java.util.List;

import app.base.task.BaseRequest;
import app.kyc.mapping.VerificationStatusMapper;
import app.kyc.network.KycApi;

/**
 * Loads verification statuses and keeps only the selfie, identity and address types.
 */
public class VerificationStatusRepository extends BaseRequest<List<VerificationStatus>> {

    public final KycApi api;
    public final VerificationStatusMapper mapper;
    public final String[] requiredTypes = {"selfie", "identity", "address"};

    public VerificationStatusRepository(KycApi api, VerificationStatusMapper mapper) {
        this.api = api;
        this.mapper = mapper;
    }

    @Override
    public j.e.f_2<List<VerificationStatus>> createObservable() {
        return api.getVerificationStatus()
                .d(new j.e.n.f_2<VerificationStatusResponse, List<VerificationStatusDto>>() {
                    @Override
                    public List<VerificationStatusDto> apply(VerificationStatusResponse response) {
                        return response.getVerificationStatus();
                    }
                })
                .a(new j.e.n.g_2<VerificationStatusDto>() {
                    @Override
                    public boolean a(VerificationStatusDto verificationStatus) {
                        String type = verificationStatus.getType();
                        // A null type, or any type not listed in requiredTypes, is dropped before
                        // mapping.
                        return type != null && Arrays.asList(requiredTypes).contains(type);
                    }
                })
                .e(new j.e.n.f_2<VerificationStatusDto, VerificationStatus>() {
                    @Override
                    public VerificationStatus apply(VerificationStatusDto verificationStatusDto) {
                        return mapper.toStatus(verificationStatusDto);
                    }
                })
                .e()
                .b();
    }
}
