/*
 * Declares a Retrofit GET for v3/asides, sending device, region, category and perPage as query
 * parameters. The result comes back as an RxJava Observable.
 */
package app.mission.api;

import com.braletix.coinsapp.common.data.network.response.AsidesResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AsidesApi {

  @GET("v3/asides")
  io.reactivex.Observable<AsidesResponse> getAsides(@Query("device") String device,
      @Query("region") String region, @Query("categories") String category,
      @Query("per_page") int perPage);

}
