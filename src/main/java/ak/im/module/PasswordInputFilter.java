/*
 * Removes all whitespace from text as it is entered, so password fields never receive spaces, tabs
 * or line breaks.
 */
package ak.im.module;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 密码输入框禁止输入空白字符
 */
public class PasswordInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
        return source.toString().replaceAll("\\s", "");
	}
}
