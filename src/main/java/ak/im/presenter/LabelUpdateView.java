/*
 * Callback that receives an updated set of labels as a fastjson JSONArray.
 */
package ak.im.presenter;

import com.alibaba.fastjson.JSONArray;

public interface LabelUpdateView {
    void updateLabel(JSONArray labels);
}
