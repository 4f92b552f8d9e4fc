/*
 * Declares two Retrofit calls for file uploads. getUploadPolicy requests a policy for a target and
 * filename, with encryption as a query flag. uploadFile posts a multipart body to an absolute URL
 * supplied at call time, marked NoAuth, and completes with no body.
 */
package app.network.api.reward;

import com.braletix.coinsapp.common.data.network.response.PolicyDataResponse;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.MultipartBody;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface PolicyApi {

	@GET("https://api.wallet.example/v3/s3-upload-policy/")
	io.reactivex.Observable<PolicyDataResponse> getUploadPolicy(
			@Query("encryption") boolean encrypt,
			@Query("target") String target,
			@Query("filename") String filename
	);

	/**
	 * Each PartMap entry becomes a named part, and the file is sent as its own part beside them.
	 */
	@Headers("NoAuth: true")
	@POST
	@Multipart
	io.reactivex.Completable uploadFile(@Url String url, @PartMap Map<String, RequestBody> params, @Part MultipartBody.Part file);

}
