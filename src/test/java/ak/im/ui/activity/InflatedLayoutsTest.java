package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.numberprogressbar.NumberProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ak.im.R;
import ak.view.AKSwitchBtn;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;
import im.ui.view.ArticleMultiView;
import im.ui.view.RoundImageView;

/**
 * The layouts of issue 39 that were empty, inflated as their code inflates them: each holds the
 * views its code looks up, of the class the code casts to. The layout's own lookups are checked
 * here, not the screens that show them (dialogs, popups and rows of many screens); the clear cache
 * dialogs are driven from the settings in MeTabSettingsRowTest.
 */
@RunWith(RobolectricTestRunner.class)
public class InflatedLayoutsTest {
    @Test
    public void eachLayoutHoldsTheViewsItsCodeLooksUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout row = new LinearLayout(activity);

        View v = inflater.inflate(LayoutRes2.dialog_progressbar_hor, null);
        has(v, ViewIds.progressbar_title, TextView.class);
        has(v, ViewIds.progressbar_is_doing_something, TextView.class);
        v = inflater.inflate(LayoutRes2.dialog_clearcache, null);
        has(v, ViewIds.dialog_img, ImageView.class);
        has(v, ViewIds.dialog_total, TextView.class);
        v = inflater.inflate(LayoutRes2.download_progress_layout, null);
        has(v, ViewIds.number_progress_bar, NumberProgressBar.class);
        has(v, ViewIds.download_title, TextView.class);
        v = inflater.inflate(LayoutRes2.search_national_phone, null);
        has(v, ViewIds.country_code_name, TextView.class);
        has(v, ViewIds.accountInput, EditText.class);
        has(v, ViewIds.country_code_layout, View.class);
        v = inflater.inflate(R.layout.popup_user_info, null);
        for (int id : new int[]{R.id.btn_call, R.id.btn_send_sms, R.id.btn_copy, R.id.btn_cancel}) has(v, id, Button.class);
        v = inflater.inflate(LayoutRes2.restore_layout, null);
        has(v, ViewIds.list, RecyclerView.class);
        has(v, ViewIds.cancel, LinearLayout.class);
        has(v, ViewIds.title, TextView.class);
        v = inflater.inflate(LayoutRes2.complaint_reply_view, null);
        has(v, ViewIds.content, TextView.class);
        has(v, ViewIds.time, TextView.class);
        v = inflater.inflate(LayoutRes2.chat_transform_bottom_dialog, null);
        has(v, ViewIds.translate_rcv_set_layout, View.class);
        has(v, ViewIds.transform_sent_btn, AKSwitchBtn.class);
        has(v, ViewIds.outBtn, View.class);
        v = inflater.inflate(LayoutRes2.chat_util_bottom_dialog, null);
        for (int id : new int[]{ViewIds.call_btn, ViewIds.file_btn, ViewIds.card_btn, ViewIds.vote_btn, ViewIds.review_btn,
                ViewIds.sign_btn, ViewIds.recall_btn, ViewIds.noshot_btn, ViewIds.read_btn, ViewIds.outBtn}) has(v, id, View.class);
        has(v, ViewIds.recall_icon, ImageView.class);
        has(v, ViewIds.shot_icon, ImageView.class);
        v = inflater.inflate(LayoutRes2.chat_choose_transform_to_bottom_dialog, null);
        has(v, ViewIds.lan_list, RecyclerView.class);
        has(v, ViewIds.outBtn, View.class);
        assertEquals(activity.getString(StringIds.notify_successed),
                ((TextView) inflater.inflate(LayoutRes2.dialog_show_status, null)).getText().toString());
        assertEquals(activity.getString(StringIds.privacy_hint),
                ((TextView) inflater.inflate(LayoutRes2.popuwindow_privacy_layout, null)).getText().toString());
        ArrayAdapter<CharSequence> reviews = new ArrayAdapter<>(activity, LayoutRes2.review_item);
        reviews.add("bob : fine");
        assertEquals("bob : fine", ((TextView) reviews.getView(0, null, row)).getText().toString());
        TextView loading = (TextView) inflater.inflate(LayoutRes2.bottom_loading_txt, row, false);
        assertEquals(loading, loading.findViewById(ViewIds.tv));
        has(inflater.inflate(LayoutRes2.rv_selected_img_item, row, false), ViewIds.iv, RoundImageView.class);
        has(inflater.inflate(LayoutRes2.channel_article_multi_layout, row, true), ViewIds.amv_id, ArticleMultiView.class);
        row.removeAllViews();
        for (int layout : new int[]{LayoutRes2.chat_msg_send_pure_link, LayoutRes2.chat_msg_recv_pure_link}) {
            v = inflater.inflate(layout, row, false);
            for (int id : new int[]{ViewIds.ref_head, ViewIds.article_view}) has(v, id, View.class);
            for (int id : new int[]{ViewIds.reply_pic, ViewIds.article_img, ViewIds.security_img, ViewIds.atten_msg_img}) has(v, id, ImageView.class);
            for (int id : new int[]{ViewIds.reply_name, ViewIds.et_expandable_text, ViewIds.msg_nickname_txt, ViewIds.article_title,
                    ViewIds.article_url, ViewIds.article_from, ViewIds.article_desc, ViewIds.timestamp_txt}) has(v, id, TextView.class);
        }
        v = inflater.inflate(LayoutRes2.chat_msg_send_pure_link, row, false);
        has(v, ViewIds.receipts_txt, TextView.class);
        has(v, ViewIds.sent_failed_img, ImageView.class);
        has(v, ViewIds.sending_progress_img, ImageView.class);
    }

    private static void has(View layout, int id, Class<?> kind) {
        View found = layout.findViewById(id);
        assertTrue(layout.getResources().getResourceEntryName(id) + " is " + found, kind.isInstance(found));
    }
}
