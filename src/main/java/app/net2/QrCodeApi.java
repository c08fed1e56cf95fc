/*
 * Retrofit declaration of a POST whose parameters go in the query string rather than the body. It
 * reads back a qr_code string.
 */
package app.net2;

import java.util.Map;
import com.google.gson.annotations.SerializedName;
import io.reactivex.Observable;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface QrCodeApi {
    @POST("app/get_qr_code")
    Observable<QrCodeResult> getQRCode(@QueryMap Map<String, String> map);

    class QrCodeResult {
        @SerializedName("qr_code")
        public String qrCode;
    }
}
