/*
 * Builds a log entry for an image token result: key "t" is fixed at "0" and key "res" holds the
 * return code as text.
 */
package ak.im.ui.activity;

import ak.im.module.ImageTokenResult;

import java.util.HashMap;

class TokenLogMap extends HashMap<String, String> {
    final ImageTokenObserver observer;
    final ImageTokenResult result;

    TokenLogMap(ImageTokenObserver ob, ImageTokenResult res) {
        super();
        observer = ob;
        result = res;
        put("t", "0");
        put("res", result.getReturn_code() + "");
    }

}
