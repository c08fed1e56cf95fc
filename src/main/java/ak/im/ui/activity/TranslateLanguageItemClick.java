/*
 * Handles a tap in the translation-language list. It looks up the chosen LanItemData by position,
 * shows a waiting dialog, and asks SessionManager to change the session's translate config using
 * the item's tag. The request is bound to the chat activity's lifecycle, and its result goes to
 * TranslateConfigSubscriber, which uses this object's activity and dialog.
 */
package ak.im.ui.activity;

import ak.im.module.LanItemClick;
import ak.im.module.LanItemData;
import ak.im.sdk.manager.SessionManager;
import ak.im.utils.LocalizedStringUtil;
import app.res.StringIds;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;

class TranslateLanguageItemClick implements LanItemClick {
    final BaseChatActivity activity;
    final ArrayList list;
    final Dialog dialog;

    TranslateLanguageItemClick(BaseChatActivity activity, ArrayList list, Dialog dialog) {
        this.activity = activity;
        this.list = list;
        this.dialog = dialog;
    }

    @NonNull
    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void onItemClick(int position) {
        // Each entry is cast to LanItemData, so the list must hold only those and position must
        // lie within it.
        LanItemData data = (LanItemData) list.get(position);
        activity.getIBaseActivity().showPGDialog(LocalizedStringUtil.getString(activity,StringIds.waiting));
        SessionManager.getInstance().changeSessionTranslateConfig(activity,
                activity.translateConfig, 3,data.getTag())
                .as(activity.bindAutoDispose())
                .subscribe(new TranslateConfigSubscriber(this));
    }
}
