package app.net2;

import app.net.l_2;

import ak.im.uitls.GsonUtil;
import ak.im.utils.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RetrofitUtil {
    private static String tag ="RetrofitUtil";

    /**
     * Returns null for a null file, whereas generateFileRequestBody throws.
     */
    public static ae.k_2.b_2 filesToMultipartBodies(
            File file, ResponseCallback responseCallback) {
        if (file == null) {
            Log.w(tag,"files is empty");
            return null;
        }
        ae.j_2 MEDIA_TYPE_JPG = ae.j_2.parse("multipart/form-data");
        l_2 fileBody = generateFileRequestBody(file, responseCallback, MEDIA_TYPE_JPG);
        return ae.k_2.b_2.createFormData("file", file.getName(), fileBody);
    }

    public static l_2 generateFileRequestBody(File file, ResponseCallback responseCallback, ae.j_2 type) {
        if (file != null) {
            l_2 requestBody = l_2.create(type, file);
            return new FileRequestBody<>(requestBody, responseCallback, file.length(), type, file);
        } else {
            throw new RuntimeException("check your code-OF");
        }
    }

    public static l_2 generateImageFileRequestBody(File file, ResponseCallback responseCallback) {
        ae.j_2 MEDIA_TYPE_JPG = ae.j_2.parse("image/*");
        return generateFileRequestBody(file, responseCallback, MEDIA_TYPE_JPG);
    }

    public static l_2 generatePostParamsRequestBody(String content) {
        if (content != null) {
            ae.j_2 MEDIA_TYPE_JPG = ae.j_2.parse("text/plain");
            return l_2.create(MEDIA_TYPE_JPG, content);
        } else {
            throw new RuntimeException("check your code-OF");
        }
    }

    /*
     * @Description  默认提供一个基于akGson的转换工厂
     **/
    public static pe.a_2 getAKGsonConvertFactory() {
        return pe.a_2.create(GsonUtil.akGson());
    }

    /**
     * Builds one part per chunk, then a final JSON manifest part listing each chunk's fid, offset
     * and size; all parts share the form name "file".
     */
    public static List<ae.k_2.b_2> splitFileToMultipartBodies(Akeychat.GetSeaweedfsUploadTokenResponse seaweedConfig, File f, ResponseCallback responseCallback, boolean isPublic) {
        if (f == null) {
            Log.w(tag,"files is empty");
            return null;
        }
        List<ae.k_2.b_2> files = new ArrayList<>();

        // The chunk count comes from the fid list, not the file length, so the server must issue
        // enough fids to cover the file.
        long chunkCount = seaweedConfig.getChunkfidListCount();
        long chunksize = seaweedConfig.getChunksize();
        JSONArray chunks = new JSONArray((int) chunkCount);
        long allFileLength = f.length();
        // chunksize must be non-zero. Example: 10 bytes with chunksize 4 gives chunks at 0, 4 and
        // 8 of sizes 4, 4 and 2; 8 bytes gives a last chunk of 4, not 0.
        long realLastFileLength = allFileLength % chunksize;
        long chunkFileLength;
        long lastFileLength = realLastFileLength == 0 ? chunksize : realLastFileLength;
        boolean isLastFile = false;
        for (int i = 0; i < chunkCount; i++) {
            // i is widened to long before multiplying, so offsets past 2 GB do not overflow.
            long offset = i * chunksize;
            chunkFileLength = chunksize;
            if (i == chunkCount - 1) {
                chunkFileLength = lastFileLength;
                isLastFile = true;
            }
            ChunkFileRequestBody chunkFileRequestBody = new ChunkFileRequestBody(f, offset, chunkFileLength, isLastFile, "application/octet-stream", responseCallback);
            ae.k_2.b_2 requstParts = ae.k_2.b_2.createFormData("file", f.getName(), chunkFileRequestBody);
            files.add(requstParts);
            JSONObject chunkItem = new JSONObject();
            chunkItem.put("fid", seaweedConfig.getChunkfidList(i));
            chunkItem.put("offset", offset);
            chunkItem.put("size", chunkFileLength);
            chunks.add(chunkItem);
        }
        JSONObject chunkManifest = new JSONObject();
        chunkManifest.put("chunks", chunks);
        chunkManifest.put("mime", isPublic ? "application/octet-stream" : "application/json");
        chunkManifest.put("name", f.getName());
        chunkManifest.put("size", allFileLength);


        l_2 requestContent =
                l_2.create(ae.j_2.parse("application/json"),
                        chunkManifest.toJSONString());
        ae.k_2.b_2 body =
                ae.k_2.b_2.createFormData("file", f.getName(), requestContent);
        files.add(body);

        return files;
    }
}
