package app.net2;

import ak.im.module.PureLinkInfo;

public interface ParseContentApi {
    /**
     * The parameter goes out under the name content_url.
     */
    @re.f_2("app/parse_content_url")
    ib.z<PureLinkInfo> getParseResult(@re.t_2("content_url") String contentUrl);
}
