package app.mission.api;

import com.braletix.coinsapp.common.data.network.response.GetComponentStatusResponse;

import r.l0.f_2;
import r.l0.k_2;

public interface StatusApi {
	/**
	 * Carries the header "NoAuth: true", as PolicyApi's upload call does.
	 */
	@k_2("NoAuth: true")
	@f_2("https://PAGE_ID.statuspage.io/api/v2/summary.json")
	j.e.f_2<GetComponentStatusResponse> getComponentStatus();
}
