/*
 * Receives the result of a translation-config change started by TranslateLanguageItemClick and
 * closes the waiting dialog in every case. A "success" result clears the chat input, resets
 * translateState to 0 and closes the language dialog. Any other string is shown as a toast and
 * leaves the dialog open; an error shows the add_new_user_failure string.
 */
package ak.im.ui.activity;

import ak.im.event.ToastEvent;
import ak.im.utils.EventBusUtils;
import ak.im.utils.LocalizedStringUtil;
import app.res.StringIds;
import observer.ResultObserver;

class TranslateConfigSubscriber extends ResultObserver<String> {
    final TranslateLanguageItemClick itemClick;

    TranslateConfigSubscriber(TranslateLanguageItemClick itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    public void onError(Throwable e) {
        itemClick.activity.getIBaseActivity().dismissPGDialog();
        EventBusUtils.sendEvent(ToastEvent.newToastEvent(LocalizedStringUtil.getString(itemClick.activity,StringIds.add_new_user_failure)));
    }

    @Override
    public void onNext(String r) {
        itemClick.activity.getIBaseActivity().dismissPGDialog();
        if("success".equals(r)) {
            itemClick.activity.clearInputText();
            itemClick.activity.translateState = 0;
            itemClick.dialog.dismiss();
        }else{
            EventBusUtils.sendEvent(ToastEvent.newToastEvent(r));
        }
    }
}
