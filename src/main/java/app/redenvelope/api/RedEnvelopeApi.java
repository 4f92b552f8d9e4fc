package app.redenvelope.api;

import com.braletix.coinsapp.services.fendatia.data.network.response.FendaTiaPreviewResponse;
import com.braletix.coinsapp.services.fendatia.data.network.response.GetFendaTiaByTransactionIdResponse;
import com.braletix.coinsapp.services.fendatia.data.network.response.GetFendaTiaResponse;
import com.braletix.coinsapp.services.fendatia.data.network.response.RedeemFendaTiaResponse;

import java.util.Map;

import o.f0;

import r.d0;
import r.l0.f_2;
import r.l0.o_2;
import r.l0.s_2;
import r.l0.t_2;

public interface RedEnvelopeApi {

    /**
     * Short-link endpoint on a separate host; the raw response is returned so the request URL can
     * be read from it.
     */
    @f_2("https://short.example/r/{hash}/")
    j.e.f_2<d0<f0>> getHashRedirect(@s_2("hash") String hash);

    @f_2("https://backend.example/v3/red-envelopes/{id}")
    j.e.f_2<GetFendaTiaResponse> getRedEnvelope(@s_2("id") String envelopeId);

    /**
     * Lookup by query parameter rather than path; the response holds a list that may be empty.
     */
    @f_2("https://backend.example/v3/red-envelopes")
    j.e.f_2<GetFendaTiaByTransactionIdResponse> getByTransactionId(@t_2("transaction_id") String id);

    @f_2("https://backend.example/v3/red-envelope-previews/{id}")
    j.e.f_2<FendaTiaPreviewResponse> getPreview(@s_2("id") String envelopeId);

    @o_2("https://backend.example/v3/red-envelope-redemptions")
    j.e.f_2<RedeemFendaTiaResponse> redeem(@r.l0.a Map<String, String> fields);

    @f_2("https://backend.example/v3/red-envelope-redemptions/{id}")
    j.e.f_2<RedeemFendaTiaResponse> getRedemption(@s_2("id") String redemptionId);
}
