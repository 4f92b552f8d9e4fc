package app.network.api.reward;

import com.braletix.coinsapp.common.data.network.response.PolicyDataResponse;

import java.util.Map;

import o.d0;
import o.w;

import r.l0.f_2;
import r.l0.k_2;
import r.l0.l_2;
import r.l0.o_2;
import r.l0.q_2;
import r.l0.r_2;
import r.l0.t_2;
import r.l0.x;

public interface PolicyApi {

	/**
	 * encrypt is sent as a boolean query value, next to target and filename.
	 */
	@f_2("https://api.wallet.example/v3/s3-upload-policy/")
	j.e.f_2<PolicyDataResponse> getUploadPolicy(
			@t_2("encryption") boolean encrypt,
			@t_2("target") String target,
			@t_2("filename") String filename
	);

	/**
	 * The full upload URL is passed per call, and the NoAuth header is sent, like in StatusApi.
	 */
	@k_2("NoAuth: true")
	@o_2
	@l_2
	j.e.b_2 uploadFile(@x String url, @r_2 Map<String, d0> params, @q_2 w.b_2 file);

}
