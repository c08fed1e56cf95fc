/*
 * Multipart POST of a single part to a relative path chosen by the caller, decoded as
 * UploadFileResult.
 */
package app.net2;

import ak.im.module.UploadFileResult;
import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface FileUploadApi {
    @Multipart
    @POST("{url}")
    Observable<UploadFileResult> uploadFiles(@Path("url") String url, @Part MultipartBody.Part data);
}
