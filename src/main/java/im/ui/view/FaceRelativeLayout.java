/*
 * RelativeLayout that drives the chat input bar; it looks up its child panels by id on each call
 * instead of caching them. showOnly hides all three panels before it shows one, which keeps at
 * most one open, and the hide methods report whether anything changed. The host must call
 * setActivityContext before the face panel first opens and setEmoticonSender before a sticker is
 * tapped. refreshInputBar stores the mode, then hides or shows the input from the mode bits and
 * the caller's roles.
 */
package im.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import ak.im.module.ChatEmoji;
import ak.im.module.Emoticon;
import ak.im.sdk.manager.EmoticonManager;
import ak.im.ui.activity.EmoticonManagerActivity;
import ak.im.utils.BitmapHelper;
import ak.im.utils.EmotionUtil;
import ak.im.utils.FileUtil;
import app.res.DrawableRes2;
import app.res.ViewIds;

/**
 * The chat screen's input bar with the panels that open under it: emoji faces (ll_facechoose, with
 * the emoticon tabs emoji_tab_layout), voice recording (ll_voice, its hint tv_hint) and "add more"
 * tools (ll_add_operation). At most one panel shows at a time. A panel missing from the layout
 * counts as hidden. The bar's mode (bit flags from the chat screen) decides whether the text
 * input (rl_input) can be used.
 */
public class FaceRelativeLayout extends RelativeLayout {
    // mode bits, as the chat screens compute them
    private static final int MODE_ONLY_AUDIO = 0x1;
    /**
     * The masks are separate bits, so a mode can combine them; for example, 0x10001 is banned plus
     * audio only.
     */
    private static final int MODE_ONLY_OWNER_VOICE = 0x10;
    private static final int MODE_BLACKBOARD_FORBIDDEN = 0x1000;
    private static final int MODE_BANNED = 0x10000;

    /**
     * initFacePages reads the input field and starts the sticker manager through this activity, so
     * it must be set before the face panel first opens.
     */
    private Activity activity;
    private String chatType;
    /**
     * Last mode passed to refreshInputBar, read back by getInputMode; 0 until the first call.
     */
    private int inputMode;
    /** The account's stickers the panel shows (EmoticonManager's), and what sends a tapped one. */
    private final ArrayList<Emoticon> emoticons = new ArrayList<>();
    private EmoticonSender emoticonSender;

    /** Sends a sticker's file as the screen sends one. */
    public interface EmoticonSender {
        void sendEmoticon(String path);
    }

    public FaceRelativeLayout(Context context) {
        super(context);
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setActivityContext(Activity activity) {
        this.activity = activity;
    }

    public void setEmoticonSender(EmoticonSender sender) {
        emoticonSender = sender;
    }

    public Activity getActivityContext() {
        return activity;
    }

    private boolean isShown(int id) {
        View v = findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /** Hides the panel; true when it was showing. */
    private boolean hide(int id) {
        View v = findViewById(id);
        // Set to GONE so the panel frees its space; a panel that is INVISIBLE is left alone and
        // reported as not hidden.
        if (v == null || v.getVisibility() != View.VISIBLE) return false;
        v.setVisibility(View.GONE);
        return true;
    }

    private void showOnly(int id) {
        // All three panels are hidden first, so showing one closes whichever was open; the voice
        // hint and the emoticon tabs are not touched.
        hideFaceView();
        hideVoiceView();
        hideAddMoreView();
        View v = findViewById(id);
        if (v != null) v.setVisibility(View.VISIBLE);
    }

    public boolean isFaceViewVisible() {
        return isShown(ViewIds.ll_facechoose);
    }

    public boolean isVoiceViewVisible() {
        return isShown(ViewIds.ll_voice);
    }

    public boolean isAddMoreViewVisible() {
        return isShown(ViewIds.ll_add_operation);
    }

    public boolean hideFaceView() {
        return hide(ViewIds.ll_facechoose);
    }

    public boolean hideVoiceView() {
        return hide(ViewIds.ll_voice);
    }

    public boolean hideAddMoreView() {
        return hide(ViewIds.ll_add_operation);
    }

    public void hideEmotionView() {
        hide(ViewIds.emoji_tab_layout);
    }

    public void displayFaceView() {
        showOnly(ViewIds.ll_facechoose);
        ViewPager pager = findViewById(ViewIds.vp_contains);
        // Pages are built only on the first open, when the pager has no adapter; later opens reuse
        // them and only refresh the sticker list.
        if (pager != null && pager.getAdapter() == null) initFacePages(pager);
        refreshEmoticon();
    }

    /**
     * The panel's pages: the emoji pages (EmotionUtil), a tapped emoji typed into the input at the cursor (the
     * delete key deletes), then, while the tabs show, the account's stickers, a tapped one sent. The tabs turn
     * to the emoji or the stickers; the stickers' manage entry opens EmoticonManagerActivity.
     */
    private void initFacePages(ViewPager pager) {
        // Looked up in the activity, not in this layout, so chat_content may sit outside this
        // view.
        EditText input = activity.findViewById(ViewIds.chat_content);
        List<View> pages = new ArrayList<>();
        for (List<ChatEmoji> page : EmotionUtil.getAKEmotionPages()) {
            GridView grid = new GridView(getContext());
            // Seven emoji per row; each page list from EmotionUtil becomes one grid.
            grid.setNumColumns(7);
            grid.setAdapter(new EmojiGridAdapter(getContext(), page, 0, false));
            grid.setOnItemClickListener((parent, v, position, id) -> {
                ChatEmoji emoji = page.get(position);
                // The delete entry is recognised by its drawable id and sends a DEL key-down
                // event, which deletes the character before the cursor.
                if (emoji.getId() == DrawableRes2.emoji_delete_default) input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                else if (emoji.getCharacter() != null) input.getText().insert(input.getSelectionStart(), emoji.getCharacter());
            });
            pages.add(grid);
        }
        // The sticker page is added only if the emoji tabs are visible at the first open; since
        // pages are built once, later changes to the tabs neither add nor remove it.
        if (isShown(ViewIds.emoji_tab_layout)) {
            GridView grid = new GridView(getContext());
            grid.setNumColumns(5);
            // The adapter gets the emoticons list itself, so refreshEmoticon's clear and addAll
            // change what this grid shows.
            grid.setAdapter(new EmoticonAdapter(emoticons, getContext()));
            // The tapped sticker's URL goes through BitmapHelper.decreaseFileNameLength and then
            // FileUtil.getEmoticonPath, and the resulting path goes to the sender.
            grid.setOnItemClickListener((parent, v, position, id) -> emoticonSender.sendEmoticon(
                    FileUtil.getEmoticonPath(BitmapHelper.decreaseFileNameLength(emoticons.get(position).getUrl()))));
            pages.add(grid);
        }
        pager.setAdapter(new ViewPagerAdapter(pages));
        findViewById(ViewIds.iv_emoji_image).setOnClickListener(v -> pager.setCurrentItem(0));
        // The sticker tab goes to the last page; without a sticker page, that is the last emoji
        // page.
        findViewById(ViewIds.iv_emoticon_img).setOnClickListener(v -> pager.setCurrentItem(pages.size() - 1));
        findViewById(ViewIds.emoticon_set).setOnClickListener(v -> activity.startActivity(new Intent(activity, EmoticonManagerActivity.class)));
    }

    public void displayVoiceView() {
        showOnly(ViewIds.ll_voice);
    }

    public void displayAddMoreView() {
        showOnly(ViewIds.ll_add_operation);
    }

    public void displayVoiceHint() {
        View v = findViewById(ViewIds.tv_hint);
        if (v != null) v.setVisibility(View.VISIBLE);
    }

    public void hideVoiceHint() {
        hide(ViewIds.tv_hint);
    }

    /** The second tool line shows for the given chat type ("single", "group", "ak_broadcast", ...). */
    public void handleSecondLineToolIcon(String chatType) {
        // The chat type is only stored for getChatType; the tool bar is shown whatever the type.
        this.chatType = chatType;
        View tools = findViewById(ViewIds.small_tool_bar);
        if (tools != null) tools.setVisibility(View.VISIBLE);
    }

    public String getChatType() {
        return chatType;
    }

    /** Reloads the emoticon panel's list (after emoticons were added or removed). */
    public void refreshEmoticon() {
        emoticons.clear();
        // The list is refilled in place, not reassigned, because the sticker grid's adapter holds
        // this same list.
        emoticons.addAll(EmoticonManager.Companion.getInstance().getCurrentEmoticon().values());
        View panel = findViewById(ViewIds.ll_facechoose);
        if (panel != null) refreshLists(panel);
    }

    /**
     * Walks the view tree depth first and notifies every adapter it finds on a RecyclerView or a
     * BaseAdapter-backed AdapterView, so the pager's grids refresh without being tracked; it does
     * not descend into a view whose adapter it has notified.
     */
    private static void refreshLists(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            ((RecyclerView) v).getAdapter().notifyDataSetChanged();
        } else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) ((AdapterView<?>) v).getAdapter()).notifyDataSetChanged();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) refreshLists(((ViewGroup) v).getChildAt(i));
        }
    }

    /**
     * Applies the chat's input mode: a banned member, a group where only the owner may speak, or a
     * forbidden blackboard (owner and managers excepted) can't type; an audio-only chat opens the
     * voice panel.
     */
    public void refreshInputBar(int mode, boolean isOwnerOrMgr, boolean isOwner) {
        inputMode = mode;
        // Example: mode 0x10 with isOwner false blocks typing, but mode 0x10000 for a manager
        // (isOwnerOrMgr true) does not.
        boolean blocked = ((mode & MODE_BANNED) != 0 && !isOwnerOrMgr)
                || ((mode & MODE_ONLY_OWNER_VOICE) != 0 && !isOwner)
                || ((mode & MODE_BLACKBOARD_FORBIDDEN) != 0 && !isOwnerOrMgr);
        View input = findViewById(ViewIds.rl_input);
        if (input != null) input.setVisibility(blocked ? View.GONE : View.VISIBLE);
        View disabled = findViewById(ViewIds.iv_disable_send_msg);
        if (disabled != null) disabled.setVisibility(blocked ? View.VISIBLE : View.GONE);
        if (blocked) {
            // A blocked bar closes every panel, so no panel stays open under the disabled input.
            hideFaceView();
            hideVoiceView();
            hideAddMoreView();
        } else if ((mode & MODE_ONLY_AUDIO) != 0) {
            // Audio-only applies only when typing is not blocked; it opens the voice panel and
            // leaves the text input visible.
            displayVoiceView();
        }
    }

    public int getInputMode() {
        return inputMode;
    }
}
