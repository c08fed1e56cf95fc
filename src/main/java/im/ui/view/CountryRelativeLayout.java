/*
 * Layout that inflates country_relative_view, shows a current-country label and a second text
 * line, and parses the label back into a dialing code and a country name. Parsing expects the
 * label as a name, then "(", "+", the code and ")".
 */
package im.ui.view;

import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CountryRelativeLayout extends RelativeLayout {
    private TextView countryText;
    private TextView countryCurrentText;

    public CountryRelativeLayout(Context context) {
        super(context);
        initViews(context);
    }

    public CountryRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public CountryRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        View.inflate(context, LayoutRes2.country_relative_view, this);
        countryCurrentText = (TextView) findViewById(ViewIds.country_current_text);
        countryText = (TextView) findViewById(ViewIds.country_text);
        // This logs the code parsed from whatever text the layout starts with.
        Log.d("CountryRelativeLayout", " " + getCountryCode());
    }

    public String getCountryCode() {
        String correntText = countryCurrentText.getText().toString();
        String code = "86";
        try {
            // For "Name(+44)", splitting on "+" gives "Name(" and "44)", and splitting "44)" on
            // ")" gives "44". Without a "+", index 1 throws and the default "86" is returned.
            code = correntText.split("\\+")[1].split("\\)")[0];
            Log.d("CountryRelativeLayout", " " + code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    public String getCountryName() {
        String correntText = countryCurrentText.getText().toString();
        String code;
        try {
            // For "Name(+44)" this returns "Name", and text without "(" is returned whole. The
            // localized china_name is used only when the split throws.
            code = correntText.split("\\(")[0];
            Log.d("CountryRelativeLayout", " " + code);
        } catch (Exception e) {
            e.printStackTrace();
            code = LocalizedStringUtil.getString(getContext(), StringIds.china_name);
        }
        return code;
    }

    public void setmCountryCurrentText(String countryName) {
        countryCurrentText.setText(countryName);
    }

    public void setmCountryText(String str) {
        countryText.setText(str);
    }

}
