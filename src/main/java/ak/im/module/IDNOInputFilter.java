/*
 * Android input filter that keeps typed input only when it is a single digit or x/X, and replaces
 * anything else with an empty string.
 */
package ak.im.module;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 限制输入只能为数字或字母X
 */

public class IDNOInputFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
            int dend) {

        String s = source.toString();
        // The pattern matches exactly one character, so a multi-character source, such as pasted
        // text, is dropped whole even if each character is allowed.
        if (s.matches("[0-9xX]")) {
            return s;
        } else {
            //pattern no match ,just drop text.
            return "";
        }

    }

}
