package app.wallet.network;

import com.braletix.coinsapp.core.wallet.data.network.request.CreatePaymentRequest;
import com.braletix.coinsapp.core.wallet.data.network.request.DecodeWalletAddressRequest;
import com.braletix.coinsapp.core.wallet.data.network.request.GenerateEmvRequest;
import com.braletix.coinsapp.core.wallet.data.network.response.DecodeWalletAddressResponse;
import com.braletix.coinsapp.core.wallet.data.network.response.GenerateEmvResponse;
import com.braletix.coinsapp.core.wallet.data.network.response.GetPaymentRequestsResponse;
import com.braletix.coinsapp.core.wallet.data.network.response.PaymentRequestResponse;

import java.util.Map;

import o.f0;

import r.l0.f_2;
import r.l0.o_2;
import r.l0.p_2;
import r.l0.s_2;
import r.l0.t_2;

public interface PaymentApi {

    @o_2("https://api.wallet.example/v4/wallets/emv-decode")
    j.e.f_2<DecodeWalletAddressResponse> decodeWalletAddress(
            @r.l0.a DecodeWalletAddressRequest request
    );

    @o_2("https://api.wallet.example/v4/wallets/emv-generate")
    j.e.f_2<GenerateEmvResponse> generateEmv(
            @r.l0.a GenerateEmvRequest request
    );

    /**
     * Returns a paged list. PaymentRequestListUseCase starts page at 1. It passes role "payer" or
     * null, and status may be null.
     */
    @f_2("https://api.wallet.example/v1/payment-requests/")
    j.e.f_2<GetPaymentRequestsResponse> getPaymentRequests(
            @t_2("page") int page,
            @t_2("status") String status,
            @t_2("role") String role);

    @o_2("https://api.wallet.example/v1/payment-requests/")
    j.e.f_2<PaymentRequestResponse> createPaymentRequest(@r.l0.a CreatePaymentRequest body);

    /**
     * The caller supplies the entire target address.
     */
    @p_2("{url}")
    j.e.f_2<f0> updateUrl(@s_2(encoded = true, value = "url") String url);

    /**
     * Both the base part and the address segment come from the caller.
     */
    @f_2("{url}/{address}")
    j.e.f_2<f0> fetchByAddress(
            @s_2(encoded = true, value = "url") String url,
            @s_2(encoded = true, value = "address") String address);

    /**
     * The jwt itself forms the path segment.
     */
    @f_2("https://api.wallet.example/v3/wallets/{jwt}/")
    j.e.f_2<DecodeWalletAddressResponse> getWalletByJwt(
            @s_2("jwt") String jwt);

    @f_2("https://api.wallet.example/v1/payment-requests/{id}/")
    j.e.f_2<PaymentRequestResponse> getPaymentRequest(@s_2("id") String paymentRequestId);

    @r.l0.b_2("https://api.wallet.example/v1/payment-requests/{id}/")
    j.e.b_2 deletePaymentRequest(@s_2("id") String paymentRequestId);

    /**
     * SendReminderUseCase sends a one-entry map with the key "payment_request".
     */
    @o_2("https://api.wallet.example/v1/payment-request-reminders/")
    j.e.b_2 sendReminders(@r.l0.a Map<String, String> body);
}
