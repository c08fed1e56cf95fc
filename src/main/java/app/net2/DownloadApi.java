package app.net2;

import retrofit2.Response;

public interface DownloadApi {
    /**
     * Both fetch fileUrl as given. The second also sends a RANGE header and keeps the raw
     * response.
     */
    @re.w_2
    @re.f_2
    ib.z<ae.m_2> downloadFile(@re.x_2 String fileUrl);

    @re.w_2
    @re.f_2
    ib.z<Response<ae.m_2>> downloadFile(@re.i_2("RANGE") String start, @re.x_2 String fileUrl);
}
