/*
 * Shows a set of layouts through the screens that use them, on an app signed in to an in-process
 * server, then inflates the remaining layouts directly and checks each view id. A single test
 * walks through the sign-up privacy popup, the contacts search's nationwide phone entry, the
 * public group list footer, the approval urge notice, a review's feedback row and the picked-photo
 * strip. The order matters because sign-in happens midway, and the later steps use the main screen
 * it returns. The server is kept in a field so the After method can stop it even when a step
 * fails.
 */
package ak.im.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.asim.protobuf.Akeychat;
import com.daimajia.numberprogressbar.NumberProgressBar;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import ak.im.R;
import ak.im.sdk.manager.WorkflowManager;
import ak.view.AKSwitchBtn;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;
import app.smack.MucReviewCreateIq;
import app.smack.MucReviewIQ;
import im.ui.view.ArticleMultiView;
import im.ui.view.RoundImageView;
import server.SignIn;
import server.StandInServer;

/**
 * Layouts that were empty, each shown by the screen a user reaches it on, signed in
 * to the stand-in from the sign-in form: the sign-up's privacy hint (popuwindow_privacy_layout), the
 * user search's nationwide phone search (search_national_phone), the public groups list's footer
 * (bottom_loading_txt), an approval's urge notice (dialog_show_status), the feedback list of a review
 * bob answered (review_item) and the picked photos' strip (rv_selected_img_item). The address book,
 * the approval form and the review are opened by class as PublicGroupsServerTest,
 * WorkflowApplyActivityTest and LaunchReviewActivityTest do; the photo preview with the photo the album
 * hands it (the album lists the device's pictures, and the test device has none). The clear cache
 * dialogs (dialog_progressbar_hor, dialog_clearcache) are driven in ClearCacheTest.
 * Only their own lookups are checked for the rest, which no screen shows here: popup_user_info (the
 * phone popup waits on showNumberToFriendBySystem, which nothing sets), download_progress_layout (no
 * PercentHolder is ever posted), restore_layout (nothing writes the restore files it lists), the
 * broadcast's transform and language dialogs (translation needs a language list nothing fills) and its
 * tools dialog (no ShowUtilDialogEvent is posted), chat_msg_send/recv_pure_link (no message gets their
 * row types, 41 and 25), complaint_reply_view (the ops side's answer to a complaint, which the stand-in
 * does not make) and channel_article_multi_layout (a channel's pushed articles, which the stand-in does
 * not send; MessageListAdapterTest draws that row).
 */
@RunWith(RobolectricTestRunner.class)
public class InflatedLayoutsTest {
    /**
     * Assigned by the test once the server has started; it stays null if start fails, which the
     * After method checks.
     */
    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void eachLayoutShowsOnItsScreen() throws Exception {
        // Two accounts: alice signs in from the form, and bob later creates and answers the
        // review.
        server = StandInServer.start("standin.local", "alice:secret", "bob:bobpw");
        AKeyLauncherActivity form = StandInSignInTest.signInForm(server);
        // popuwindow_privacy_layout: sign up without ticking the privacy box
        form.findViewById(ViewIds.sign_up_btn).performClick();
        // The number is typed but the privacy box is left unticked, so tapping next step must show
        // the popup.
        InputPhoneActivity phone = StandInSignInTest.next(form, InputPhoneActivity.class);
        ((EditText) phone.findViewById(ViewIds.accountInput)).setText("5550001234");
        phone.findViewById(ViewIds.nextStep).performClick();
        assertTrue(phone.getPrivacyPopupwindow().isShowing());
        // All the popup's text, trimmed, must equal the privacy hint string.
        assertEquals(phone.getString(StringIds.privacy_hint), StandInSignInTest.texts(phone.getPrivacyPopupwindow().getContentView()).trim());

        // search_national_phone: the contacts' search, a phone number typed, its nationwide entry tapped
        Activity main = StandInSignInTest.signIn(form, "alice", "secret");
        main.findViewById(ViewIds.tab_contacts_layout).performClick();
        // The search button is looked up only after the contacts tab has been tapped, and the test
        // waits until it exists.
        StandInSignInTest.idleUntil(() -> main.findViewById(ViewIds.search_btn) != null);
        main.findViewById(ViewIds.search_btn).performClick();
        SearchActivity search = StandInSignInTest.next(main, SearchActivity.class);
        ((EditText) search.findViewById(ViewIds.global_search_input)).setText("13800138000");
        ListView results = search.findViewById(ViewIds.search_result_list);
        // A one-element array lets the wait's lambda hand the found row out.
        View[] national = new View[1];
        // The assignment inside the condition keeps the row from the pass that ended the wait.
        StandInSignInTest.idleUntil(() -> (national[0] = nationalRow(results)) != null);
        national[0].performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog must show the typed number again, a country code containing "+", and a
        // visible country code layout.
        assertEquals("13800138000", ((TextView) dialog.findViewById(ViewIds.accountInput)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(ViewIds.country_code_name)).getText().toString().contains("+"));
        assertTrue(dialog.findViewById(ViewIds.country_code_layout).isShown());

        // bottom_loading_txt: the public groups list's footer
        SignIn.rooms(server).put("open_room", Akeychat.MucRoomInfo.newBuilder().setMucroommname("open_room").setSubject("Open room")
                .setOwner("bob").setIsPublic(true).setVersioncode(1).setMemberCount(1)
                .addMemberinfolist(Akeychat.MucMemberInfo.newBuilder().setUsername("bob")).build());
        // A public room owned by bob was put into the server's room map just above, so the public
        // list has something to load.
        AddressBookActivity book = Robolectric.buildActivity(AddressBookActivity.class).setup().get();
        book.findViewById(ViewIds.ll_tab_address_group).performClick();
        // groups stays null unless a PublicGroupFragment is attached, and then takes that
        // fragment's list.
        ListView groups = null;
        for (Fragment f : book.getSupportFragmentManager().getFragments()) {
            if (f instanceof PublicGroupFragment) groups = f.getView().findViewById(ViewIds.address_book_listview);
        }
        // Copied into a variable that is never reassigned, because the lambda below can only read
        // such variables.
        ListView list = groups;
        StandInSignInTest.idleUntil(() -> list.getFooterViewsCount() == 1);
        // The footer sits at the adapter's last position; the view built there must be a TextView
        // with id tv.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertTrue(footer instanceof TextView && footer.getId() == ViewIds.tv);

        // dialog_show_status: alice urges her approval
        server.state(SignIn.WORKFLOWS, CopyOnWriteArrayList::new).add(WorkflowApplyActivityTest.LEAVE);
        // A forced reload fetches the workflow just added to the server's state. The wait ends
        // once the "leave" workflow is known.
        WorkflowManager.Companion.getInstance().loadWorkflowData(RuntimeEnvironment.getApplication(), true);
        StandInSignInTest.idleUntil(() -> WorkflowManager.Companion.getInstance().getBaseWorkflowById("leave") != null);
        Intent apply = new Intent(RuntimeEnvironment.getApplication(), WorkflowApplyActivity.class).putExtra("purpose", "leave");
        // The intent the helper returns opens the approval details screen.
        Intent details = WorkflowApplyActivityTest.submit(Robolectric.buildActivity(WorkflowApplyActivity.class, apply).setup().get(), server.domain);
        ApprovalDetailsActivity approval = Robolectric.buildActivity(ApprovalDetailsActivity.class, details).setup().get();
        // The urge button is clicked only once it is shown.
        StandInSignInTest.idleUntil(() -> approval.findViewById(ViewIds.mBtnExpedite).isShown());
        approval.findViewById(ViewIds.mBtnExpedite).performClick();
        String urged = approval.getString(StringIds.notify_successed);
        // Any shown dialog whose text contains the success string counts, not only the latest one.
        BooleanSupplier shown = () -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> StandInSignInTest.texts(d.getWindow().getDecorView()).contains(urged));
        StandInSignInTest.idleUntil(shown);
        assertTrue(shown.getAsBoolean());

        // review_item: bob's feedback on his review, seen by alice
        OnStandIn.group(server, "team", "alice", "bob");
        // Bob's own client creates the review and answers it, then disconnects before alice opens
        // it.
        XMPPTCPConnection bob = server.client("bob", "bobpw");
        // The create answer carries the new review id, which the feedback request and the screen's
        // extras both use.
        long reviewId = ((MucReviewCreateIq) bob.createStanzaCollectorAndSend(new MucReviewCreateIq("team", "Bob's plan", null,
                Akeychat.VisiblePersonnel.ALL, null)).nextResultOrThrow()).getmResponse().getMucReviewId();
        bob.createStanzaCollectorAndSend(new MucReviewIQ("team", "bob", reviewId, "Fine by me", null)).nextResultOrThrow();
        bob.disconnect();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ReviewInfoActivity.class).putExtra("review_id", reviewId).putExtra("aim_group", "team");
        ReviewInfoActivity review = Robolectric.buildActivity(ReviewInfoActivity.class, open).setup().get();
        ListView feedback = review.findViewById(ViewIds.reviews);
        // Exactly one feedback row, bob's answer, must load.
        StandInSignInTest.idleUntil(() -> feedback.getAdapter() != null && feedback.getAdapter().getCount() == 1);
        // The row's text must end with the feedback; anything before it is not checked.
        assertTrue(((TextView) feedback.getAdapter().getView(0, null, feedback)).getText().toString().endsWith("Fine by me"));

        // rv_selected_img_item: the picked photo in the preview's strip
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picked = new Intent(RuntimeEnvironment.getApplication(), ImageSelectPreviewActivity.class)
                .putStringArrayListExtra("photodata", new ArrayList<>(List.of(photo.getPath())));
        RecyclerView strip = Robolectric.buildActivity(ImageSelectPreviewActivity.class, picked).setup().get().findViewById(ViewIds.selectedRV);
        // Measured at 400 by 200 and laid out by hand, so the RecyclerView creates its first child
        // for the check below.
        strip.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 400, 200);
        // That first child must hold a RoundImageView with id iv.
        has(strip.getChildAt(0), ViewIds.iv, RoundImageView.class);

        // no screen shows these (see above): their own lookups
        LayoutInflater inflater = LayoutInflater.from(main);
        // A parent for inflation only. It is emptied after the channel layout, which is the one
        // layout attached to it.
        LinearLayout row = new LinearLayout(main);
        // Inflated with no parent, so only the ids inside the layout are checked.
        View v = inflater.inflate(LayoutRes2.download_progress_layout, null);
        has(v, ViewIds.number_progress_bar, NumberProgressBar.class);
        has(v, ViewIds.download_title, TextView.class);
        v = inflater.inflate(R.layout.popup_user_info, null);
        // popup_user_info is looked up through R ids, and each of its four buttons must be a
        // Button.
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
        // With attachToRoot set to true, inflate returns the parent row, so the lookup searches
        // inside row.
        has(inflater.inflate(LayoutRes2.channel_article_multi_layout, row, true), ViewIds.amv_id, ArticleMultiView.class);
        row.removeAllViews();
        // Both link rows share these ids. They are inflated with row as parent but not attached,
        // so they get the parent's layout params without being added to it.
        for (int layout : new int[]{LayoutRes2.chat_msg_send_pure_link, LayoutRes2.chat_msg_recv_pure_link}) {
            v = inflater.inflate(layout, row, false);
            for (int id : new int[]{ViewIds.ref_head, ViewIds.article_view}) has(v, id, View.class);
            for (int id : new int[]{ViewIds.reply_pic, ViewIds.article_img, ViewIds.security_img, ViewIds.atten_msg_img}) has(v, id, ImageView.class);
            for (int id : new int[]{ViewIds.reply_name, ViewIds.et_expandable_text, ViewIds.msg_nickname_txt, ViewIds.article_title,
                    ViewIds.article_url, ViewIds.article_from, ViewIds.article_desc, ViewIds.timestamp_txt}) has(v, id, TextView.class);
        }
        // Only the sent row is checked for the receipt, failure and sending-progress views.
        v = inflater.inflate(LayoutRes2.chat_msg_send_pure_link, row, false);
        has(v, ViewIds.receipts_txt, TextView.class);
        has(v, ViewIds.sent_failed_img, ImageView.class);
        has(v, ViewIds.sending_progress_img, ImageView.class);
    }

    /** The search's "nationwide" entry (a phone number typed), once the results show it. */
    private static View nationalRow(ListView results) {
        // Builds each row fresh from the adapter and returns the first visible view_national. It
        // returns null while no adapter is set or no row shows that view.
        for (int i = 0; results.getAdapter() != null && i < results.getAdapter().getCount(); i++) {
            View national = results.getAdapter().getView(i, null, results).findViewById(ViewIds.view_national);
            if (national != null && national.getVisibility() == View.VISIBLE) return national;
        }
        return null;
    }

    /**
     * Asserts that the view with this id is an instance of kind. The message names the id's
     * resource entry and what was found, which is null when the layout lacks the id.
     */
    private static void has(View layout, int id, Class<?> kind) {
        View found = layout.findViewById(id);
        assertTrue(layout.getResources().getResourceEntryName(id) + " is " + found, kind.isInstance(found));
    }
}
