package app.net2;

import ak.im.module.UploadFileResult;

public interface FileUploadApi {
    /**
     * The target url is given on every call, with one part per upload.
     */
    @re.l_2
    @re.o_2("{url}")
    ib.z<UploadFileResult> uploadFiles(@re.s_2("url") String url, @re.q_2 ae.k_2.b_2 data);
}
