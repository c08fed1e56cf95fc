/*
 * Validates the identity number typed into the view, showing a toast on failure and returning 0
 * when valid, 1 when empty or shorter than 18 characters, and 2 when the format is wrong.
 */
package ak.im.presenter2;

import ak.im.utils.StringUtils2;

import android.text.TextUtils;

import ak.im.adapter.IdentityInfoView;

import app.res.StringIds;

import ak.im.presenter.IdNumberValidator;

public class IdNumberChecker implements IdNumberValidator {
    private IdentityInfoView view;

    public IdNumberChecker(IdentityInfoView view){
        this.view = view;
    }

    @Override
    public short checkIDNO() {
        String idNo = view.getIDNO();
        if(TextUtils.isEmpty(idNo)){
            view.showToastView(StringUtils2.getStrByResId(StringIds.illegal_id_no_len));
            return 1;
        }

        if(idNo.length()<18){
            view.showToastView(StringUtils2.getStrByResId(StringIds.illegal_id_no_len));
            return 1;
        }

        // The whole string must be 17 digits plus a final digit or x/X: "11010519491231002X"
        // returns 0, "1234" returns 1, and any 19-character input returns 2.
        String validFormat = "\\d{17}[0-9|x|X]";
        if(!idNo.matches(validFormat)){
            view.showToastView(StringUtils2.getStrByResId(StringIds.illegal_id_no));
            return 2;
        }

        return 0;
    }
}
