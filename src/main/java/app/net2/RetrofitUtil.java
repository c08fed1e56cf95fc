/*
 * Builds OkHttp request bodies for uploads: single-file multipart parts, plain-text fields, and a
 * Gson converter factory. The chunk splitter turns one file into a multipart part for each chunk
 * fid listed in a seaweedfs upload token, each part covering a slice of the file. A JSON manifest
 * part follows, recording every chunk's fid, offset and size. File bodies are wrapped together
 * with the supplied callback.
 */
package app.net2;

import okhttp3.RequestBody;

import ak.im.uitls.GsonUtil;
import ak.im.utils.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import retrofit2.converter.gson.GsonConverterFactory;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

public class RetrofitUtil {
    private static String tag ="RetrofitUtil";

    /**
     * Returns null for a null file. Otherwise returns a part named "file" that carries the file
     * name and is typed multipart/form-data.
     */
    public static MultipartBody.Part filesToMultipartBodies(
            File file, ResponseCallback responseCallback) {
        if (file == null) {
            Log.w(tag,"files is empty");
            return null;
        }
        MediaType MEDIA_TYPE_JPG = MediaType.parse("multipart/form-data");
        RequestBody fileBody = generateFileRequestBody(file, responseCallback, MEDIA_TYPE_JPG);
        return MultipartBody.Part.createFormData("file", file.getName(), fileBody);
    }

    /**
     * Throws RuntimeException on a null file. Otherwise the plain file body is wrapped in
     * FileRequestBody together with the callback, the file length and the media type.
     */
    public static RequestBody generateFileRequestBody(File file, ResponseCallback responseCallback, MediaType type) {
        if (file != null) {
            RequestBody requestBody = RequestBody.create(type, file);
            return new FileRequestBody<>(requestBody, responseCallback, file.length(), type, file);
        } else {
            throw new RuntimeException("check your code-OF");
        }
    }

    public static RequestBody generateImageFileRequestBody(File file, ResponseCallback responseCallback) {
        MediaType MEDIA_TYPE_JPG = MediaType.parse("image/*");
        return generateFileRequestBody(file, responseCallback, MEDIA_TYPE_JPG);
    }

    /**
     * Throws RuntimeException on null content. Otherwise the content is sent as a text/plain body.
     */
    public static RequestBody generatePostParamsRequestBody(String content) {
        if (content != null) {
            MediaType MEDIA_TYPE_JPG = MediaType.parse("text/plain");
            return RequestBody.create(MEDIA_TYPE_JPG, content);
        } else {
            throw new RuntimeException("check your code-OF");
        }
    }

    /*
     * @Description  默认提供一个基于akGson的转换工厂
     **/
    public static GsonConverterFactory getAKGsonConvertFactory() {
        return GsonConverterFactory.create(GsonUtil.akGson());
    }

    /**
     * Returns null for a null file. Otherwise returns the chunk parts in index order, followed by
     * the manifest part.
     */
    public static List<MultipartBody.Part> splitFileToMultipartBodies(Akeychat.GetSeaweedfsUploadTokenResponse seaweedConfig, File f, ResponseCallback responseCallback, boolean isPublic) {
        if (f == null) {
            Log.w(tag,"files is empty");
            return null;
        }
        List<MultipartBody.Part> files = new ArrayList<>();

        long chunkCount = seaweedConfig.getChunkfidListCount();
        long chunksize = seaweedConfig.getChunksize();
        JSONArray chunks = new JSONArray((int) chunkCount);
        long allFileLength = f.length();
        // A chunksize of zero throws ArithmeticException here. Example with chunksize 4: a length
        // of 10 leaves a remainder of 2, so the last of three chunks is 2 bytes; a length of 8
        // leaves 0, so the last chunk takes a full 4.
        long realLastFileLength = allFileLength % chunksize;
        long chunkFileLength;
        long lastFileLength = realLastFileLength == 0 ? chunksize : realLastFileLength;
        boolean isLastFile = false;
        // Chunk i starts at i * chunksize, and only index chunkCount - 1 takes the remainder
        // length. The token's fid count must therefore equal the number of chunks the file needs.
        for (int i = 0; i < chunkCount; i++) {
            long offset = i * chunksize;
            chunkFileLength = chunksize;
            if (i == chunkCount - 1) {
                chunkFileLength = lastFileLength;
                isLastFile = true;
            }
            ChunkFileRequestBody chunkFileRequestBody = new ChunkFileRequestBody(f, offset, chunkFileLength, isLastFile, "application/octet-stream", responseCallback);
            MultipartBody.Part requstParts = MultipartBody.Part.createFormData("file", f.getName(), chunkFileRequestBody);
            files.add(requstParts);
            JSONObject chunkItem = new JSONObject();
            chunkItem.put("fid", seaweedConfig.getChunkfidList(i));
            chunkItem.put("offset", offset);
            chunkItem.put("size", chunkFileLength);
            chunks.add(chunkItem);
        }
        JSONObject chunkManifest = new JSONObject();
        chunkManifest.put("chunks", chunks);
        // The mime is application/octet-stream for public uploads and application/json otherwise.
        chunkManifest.put("mime", isPublic ? "application/octet-stream" : "application/json");
        chunkManifest.put("name", f.getName());
        chunkManifest.put("size", allFileLength);


        RequestBody requestContent =
                RequestBody.create(MediaType.parse("application/json"),
                        chunkManifest.toJSONString());
        // The manifest is appended after every chunk part, using the same form name and file name.
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("file", f.getName(), requestContent);
        files.add(body);

        return files;
    }
}
