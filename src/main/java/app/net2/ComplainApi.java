/*
 * Two multipart POST endpoints for complaint or application submissions, each taking a list of
 * file parts plus named text parts from the map. apply posts to the app path and applyOther to the
 * server path, and both return RestfulResult.
 */
package app.net2;

import ak.im.module.RestfulResult;

import java.util.HashMap;
import java.util.List;
import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface ComplainApi {
    /**
     * 申请或投诉接口
     */
    @Multipart
    @POST("app/usercomplain")
    Observable<RestfulResult> apply(@Part List<MultipartBody.Part> data, @PartMap HashMap<String, RequestBody> jsonMap);

    @Multipart
    @POST("server/usercomplainbyapp")
    Observable<RestfulResult> applyOther(@Part List<MultipartBody.Part> data, @PartMap HashMap<String, RequestBody> jsonMap);
}
