package app.mission.api;

import com.braletix.coinsapp.common.data.network.response.AsidesResponse;

import r.l0.f_2;
import r.l0.t_2;

public interface AsidesApi {

  /**
   * All four values go as query parameters; perPage is sent as a number.
   */
  @f_2("v3/asides")
  j.e.f_2<AsidesResponse> getAsides(@t_2("device") String device,
      @t_2("region") String region, @t_2("categories") String category,
      @t_2("per_page") int perPage);

}
