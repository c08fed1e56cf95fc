/*
 * Presenter contract for picking an enterprise server: searching enterprises by text or listing
 * all, choosing one, loading a server by url, and building the trial-server link text.
 */
package ak.im.presenter;

import android.text.SpannableString;

public interface ChooseEnterprisePresenter {
    SpannableString getTrailServerSpannableString();

    void chooseEnterpriseAgain();

    void queryEnterprise(String searchedText, boolean isQueryAll);

    void chooseEnterprise(boolean serverFlag);

    void loadServer(String url);

    void init();
}
