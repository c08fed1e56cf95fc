/*
 * Builds a log entry for an image check result: key "t" is fixed at "1" and key "res" holds the
 * result code as text.
 */
package ak.im.ui.activity;

import ak.im.module.CheckImgResult;

import java.util.HashMap;

class CheckImageLogMap extends HashMap<String, String> {
    final CheckImageObserver observer;
    final CheckImgResult result;

    CheckImageLogMap(CheckImageObserver ob, CheckImgResult imgResult){
        super();
        this.observer = ob;
        result = imgResult;
        put("t", "1");
        put("res", result.getCode()+"");
    }
}
