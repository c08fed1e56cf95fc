package app.net2;

import ak.im.module.RestfulResult;

import java.util.Map;

import re.l_2;

public interface UrlApi {

    /**
     * The path comes from the url argument through the {url} placeholder.
     */
    @l_2
    @re.o_2("{url}")
    ib.z<RestfulResult> apply(@re.s_2("url") String url,@re.r_2 Map<String, ae.l_2> body);

}
