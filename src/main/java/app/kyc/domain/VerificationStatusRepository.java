/*
 * Fetches every verification status from the KYC API and emits them as one list. The response list
 * is flattened so each entry can be filtered by its type. Entries typed selfie, identity or
 * address are each mapped and collected in server order. Entries with other or null types are
 * dropped. Duplicates are kept, and the list is empty when nothing matches.
 */
package app.kyc.domain;

import com.braletix.coinsapp.kyc.data.network.VerificationStatusDto;
import com.braletix.coinsapp.kyc.data.network.response.VerificationStatusResponse;
import com.braletix.coinsapp.kyc.domain.VerificationStatus;

import java.util.Arrays;
import java.util.List;

import app.base.task.BaseRequest;
import app.kyc.mapping.VerificationStatusMapper;
import app.kyc.network.KycApi;

public class VerificationStatusRepository extends BaseRequest<List<VerificationStatus>> {

    public final KycApi api;
    public final VerificationStatusMapper mapper;
    /**
     * Only these type strings pass the filter below. Adding a type here is enough to let its
     * entries through to the mapper.
     */
    public final String[] requiredTypes = {"selfie", "identity", "address"};

    public VerificationStatusRepository(KycApi api, VerificationStatusMapper mapper) {
        this.api = api;
        this.mapper = mapper;
    }

    @Override
    public io.reactivex.Observable<List<VerificationStatus>> createObservable() {
        return api.getVerificationStatus()
                .flatMapIterable(new io.reactivex.functions.Function<VerificationStatusResponse, List<VerificationStatusDto>>() {
                    @Override
                    public List<VerificationStatusDto> apply(VerificationStatusResponse response) {
                        return response.getVerificationStatus();
                    }
                })
                .filter(new io.reactivex.functions.Predicate<VerificationStatusDto>() {
                    @Override
                    public boolean test(VerificationStatusDto verificationStatus) {
                        String type = verificationStatus.getType();
                        // Example: the types "selfie", "phone" and null would keep only the
                        // "selfie" entry.
                        return type != null && Arrays.asList(requiredTypes).contains(type);
                    }
                })
                .map(new io.reactivex.functions.Function<VerificationStatusDto, VerificationStatus>() {
                    @Override
                    public VerificationStatus apply(VerificationStatusDto verificationStatusDto) {
                        return mapper.map(verificationStatusDto);
                    }
                })
                .toList()
                .toObservable();
    }
}
