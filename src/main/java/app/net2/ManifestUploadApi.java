/*
 * Multipart POST of one file part to a path chosen by the caller, with the content MD5 passed as
 * the cm query parameter.
 */
package app.net2;

import ak.im.module.UploadFileResult;
import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ManifestUploadApi {
    @Multipart
    @POST("{url}")
    Observable<UploadFileResult> uploadManifest(@Path("url") String url, @Part MultipartBody.Part file, @Query("cm") String contentMd5);
}
