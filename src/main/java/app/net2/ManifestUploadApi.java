package app.net2;

import ak.im.module.UploadFileResult;

public interface ManifestUploadApi {
    /**
     * contentMd5 is sent as "cm" alongside the manifest part.
     */
    @re.l_2
    @re.o_2("{url}")
    ib.z<UploadFileResult> uploadManifest(@re.s_2("url") String url, @re.q_2 ae.k_2.b_2 file, @re.t_2("cm") String contentMd5);
}
