package app.settings.network;

import com.braletix.coinsapp.settings.data.dto.UpdateEmailRequest;
import com.braletix.coinsapp.settings.data.dto.UpdatePhoneRequest;
import com.braletix.coinsapp.settings.data.dto.UpdatePhoneVerifyRequest;

import j.e.b_2;

import r.l0.k_2;
import r.l0.o_2;
import r.l0.s_2;

public interface SettingsApi {

    @o_2("https://api.wallet.example/v5/settings/phone")
    b_2 requestPhoneUpdate(@r.l0.a UpdatePhoneRequest body);

    @o_2("https://api.wallet.example/v5/settings/phone/verify")
    b_2 verifyPhoneUpdate(@r.l0.a UpdatePhoneVerifyRequest body);

    /**
     * Takes the setting type and the request id as path segments. This is the only call here
     * marked "NoAuth: true".
     */
    @r.l0.b_2("https://api.wallet.example/v5/settings/{type}/update-requests/{request_id}")
    @k_2("NoAuth: true")
    b_2 cancelUpdateRequest(@s_2("type") String type, @s_2("request_id") String requestId);

    @o_2("https://api.wallet.example/v5/settings/email")
    b_2 requestEmailVerify(@r.l0.a UpdateEmailRequest body);

    /**
     * Both email calls send the same UpdateEmailRequest body. The verify path is the one named
     * updateEmail.
     */
    @o_2("https://api.wallet.example/v5/settings/email/verify")
    b_2 updateEmail(@r.l0.a UpdateEmailRequest body);
}
