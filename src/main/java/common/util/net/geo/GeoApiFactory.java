package common.util.net.geo;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The region lookup by IP that decides whether the CCPA applies. Its server is on this machine
 * (nothing answers there unless a run serves it), so a lookup usually fails and the caller falls
 * back to the GDPR check.
 */
public class GeoApiFactory {

    private static final String BASE_URL = "http://localhost:8080/geo/";

    public interface GeoLocationService {
        @GET("json")
        Observable<GeoLocation> getGeoLocation(@Query("key") String apiKey);
    }

    public static class GeoLocation {
        /**
         * Gson fills this from the JSON field of the same name; null when the answer lacks it.
         */
        private String regionName;

        public String getRegionName() {
            return regionName;
        }
    }

    /**
     * Builds a new Retrofit on every call.
     */
    public static <T> T create(Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }
}
