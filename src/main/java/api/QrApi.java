package api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

/** The SBP bank dictionary service; its base address is the sbp_server setting. */
public interface QrApi {
    /**
     * The bank dictionary (JSON). With the ETag of the cached copy the server may answer 304; a
     * null ETag sends no header.
     */
    @GET("c2bmembers.json")
    Call<ResponseBody> getBankDictionary(@Header("If-None-Match") String etag);
}
