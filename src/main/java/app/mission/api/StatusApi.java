/*
 * Declares one Retrofit call that fetches the status-page summary from an absolute URL, tagged
 * with a NoAuth: true header.
 */
package app.mission.api;

import com.braletix.coinsapp.common.data.network.response.GetComponentStatusResponse;

import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface StatusApi {
	@Headers("NoAuth: true")
	@GET("https://PAGE_ID.statuspage.io/api/v2/summary.json")
	io.reactivex.Observable<GetComponentStatusResponse> getComponentStatus();
}
