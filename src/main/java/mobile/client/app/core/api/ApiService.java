/*
 * Retrofit POSTs that carry only headers. @Url takes either a full address or a path resolved
 * against ApiClient's base.
 */
package mobile.client.app.core.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiService {
    @POST
    Call<String> postForm(@HeaderMap Map<String, String> headers, @Url String url);

    @POST
    Call<String> mobileAppLoginScreen(@HeaderMap Map<String, String> headers, @Url String url);
}
