package app.net2;

import java.util.Map;

import retrofit2.Response;

public interface RawUploadApi {
    /**
     * The leading slash puts path at the host root. The raw Response lets callers read status and
     * headers.
     */
    @re.p_2("/{path}")
    ib.z<Response<String>> putBodyFile(@re.s_2("path") String path, @re.u_2 Map<String, String> opts, @re.a_2 ae.l_2 content);
}
