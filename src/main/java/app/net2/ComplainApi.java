package app.net2;

import ak.im.module.RestfulResult;

import java.util.HashMap;
import java.util.List;

/**
 * Both calls send parts plus a map from name to body, and differ only in path.
 */
public interface ComplainApi {
    /**
     * 申请或投诉接口
     */
    @re.l_2
    @re.o_2("app/usercomplain")
    ib.z<RestfulResult> apply(@re.q_2 List<ae.k_2.b_2> data, @re.r_2 HashMap<String, ae.l_2> jsonMap);

    @re.l_2
    @re.o_2("server/usercomplainbyapp")
    ib.z<RestfulResult> applyOther(@re.q_2 List<ae.k_2.b_2> data, @re.r_2 HashMap<String, ae.l_2> jsonMap);
}
