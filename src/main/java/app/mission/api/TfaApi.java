package app.mission.api;

import com.braletix.coinsapp.common.data.network.response.SubmitTfaResponse;

import j.e.b_2;
import j.e.f_2;

import java.util.Map;

import r.l0.c_2;
import r.l0.d_2;
import r.l0.e_2;
import r.l0.o_2;

public interface TfaApi {

  /**
   * Both TFA endpoints use absolute v5 URLs.
   */
  @o_2("https://api.wallet.example/v5/tfa/access-code")
  @e_2
  b_2 requestAccessCode(@c_2("tfa_type") String tfaType);

  /**
   * TfaSubmitTask fills device_type, scope and access_code in this map.
   */
  @o_2("https://api.wallet.example/v5/jwt/tfa")
  @e_2
  f_2<SubmitTfaResponse> submitTfa(
      @d_2 Map<String, String> tfaPayload
  );
}
