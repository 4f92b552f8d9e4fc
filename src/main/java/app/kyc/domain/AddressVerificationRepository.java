/*
 * Fetches the address verifications from the KYC API and emits exactly one AddressVerification
 * when the request succeeds. The response list is flattened into single entries, so the filter and
 * take(1) work on each entry. The first entry whose status is "approved" is converted by the
 * mapper. If no entry qualifies, the result is a blank new AddressVerification.
 */
package app.kyc.domain;

import com.braletix.coinsapp.kyc.data.network.AddressVerificationDto;
import com.braletix.coinsapp.kyc.data.network.response.GetAddressVerificationResponse;

import java.util.List;

import app.account.AddressVerification;
import app.base.task.BaseRequest;
import app.kyc.mapping.AddressVerificationMapper;
import app.kyc.network.KycApi;

public class AddressVerificationRepository extends BaseRequest<AddressVerification> {

    public final AddressVerificationMapper mapper;
    public final KycApi api;

    public AddressVerificationRepository(KycApi api, AddressVerificationMapper mapper) {
        this.api = api;
        this.mapper = mapper;
    }

    @Override
    public io.reactivex.Observable<AddressVerification> createObservable() {
        return api.getAddressVerifications()
                .flatMapIterable(new io.reactivex.functions.Function<GetAddressVerificationResponse, List<AddressVerificationDto>>() {
                    @Override
                    public List<AddressVerificationDto> apply(GetAddressVerificationResponse response) {
                        return response.getAddressVerfications();
                    }
                })
                .filter(new io.reactivex.functions.Predicate<AddressVerificationDto>() {
                    @Override
                    public boolean test(AddressVerificationDto addressVerification) {
                        String status = addressVerification.getStatus();
                        // A null status is rejected before equals, so it cannot throw. The match
                        // is case-sensitive, so "Approved" is skipped.
                        return status != null
                                && status.equals("approved");
                    }
                })
                .take(1L)
                .map(new io.reactivex.functions.Function<AddressVerificationDto, AddressVerification>() {
                    @Override
                    public AddressVerification apply(AddressVerificationDto addressVerificationDto) {
                        return mapper.toAddress(addressVerificationDto);
                    }
                })
                .defaultIfEmpty(new AddressVerification());
    }
}
