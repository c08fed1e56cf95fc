package ak.im.ui.activity;

import ak.im.R;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.LocalizedStringUtil;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.FortuneFragment;
import app.fragment.WorkspaceAppsFragment;
import app.res.StringIds;
import app.res.ViewIds;

import ak.im.event.ComposedGroupAvatarEvent;
import ak.im.event.EmptyFlowMarker;
import ak.im.event.KeyValuePair;
import ak.im.event.NamePair;
import ak.im.event.AllMessagesReadEvent;
import ak.im.event.StringFlagPair;
import ak.im.event.TextFactory;
import ak.im.module.ChatMessage;
import ak.im.sdk.manager.MessageManager;
import ak.im.uitls.AKCAppConfiguration;
import ak.im.utils.EventBusUtils;
import ak.im.utils.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeMap;

/**
 * The home screen after sign-in: a bottom bar of tabs (messages, fortune, contacts, workspace,
 * me), each showing its fragment in main_bg. The message tab carries the unread count.
 */
public class MainActivity extends ActivitySupport implements ActivityCallback {
    private static final String TAG = "MainActivity";
    /** Intent extra naming the tab to show, by its index in the bottom bar. */
    public static final String FRAGMENT_INDEX_KEY = "main_fragment_index";

    private static final int[] TAB_LAYOUTS = {ViewIds.tab_message_layout, ViewIds.tab_fortune_layout,
            ViewIds.tab_contacts_layout, ViewIds.tab_app_layout, ViewIds.tab_mine_layout};
    private static final int[] TAB_LABELS = {ViewIds.tab_message, ViewIds.tab_fortune,
            ViewIds.tab_contacts, ViewIds.tab_app, ViewIds.tab_mine};

    private final Fragment[] fragments = new Fragment[TAB_LAYOUTS.length];
    private int currentIndex = -1;
    private TextView messagePaoPao;
    /** The application's context, for texts looked up once this screen may be gone. */
    Context appContext;

    /**
     * Opens the home screen (or brings it back to the top) on the tab at index.
     */
    public static void startFragment(Context context, int index) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(FRAGMENT_INDEX_KEY, index);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setContentView(R.layout.activity_main);
        messagePaoPao = findViewById(ViewIds.message_paopao_txt);
        // The title's search entry opens the search of users, groups and messages.
        findViewById(ViewIds.iv_title_search).setOnClickListener(v -> AkeyChatUtils.startSearchActivity(this, "global_search", false));
        for (int i = 0; i < TAB_LAYOUTS.length; i++) {
            final int index = i;
            findViewById(TAB_LAYOUTS[i]).setOnClickListener(v -> showFragment(index));
        }
        showFragment(getIntent().getIntExtra(FRAGMENT_INDEX_KEY, 0));
        recoverTransform();
        EventBusUtils.register(this);
    }

    @Override
    protected void onDestroy() {
        EventBusUtils.unregister(this);
        super.onDestroy();
    }

    /** The message tab's session list once its view is made (the events below are its), else null. */
    private SessionFragment sessions() {
        return fragments[0] instanceof SessionFragment && fragments[0].getView() != null ? (SessionFragment) fragments[0] : null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NamePair e) {
        if (sessions() != null) sessions().handleBotEvent(e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KeyValuePair e) {
        if (sessions() != null) sessions().handleChannelEvent(e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ComposedGroupAvatarEvent e) {
        if (sessions() != null) sessions().handleGroupAvatarComposeCompleteEvent(e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EmptyFlowMarker e) {
        if (sessions() != null) sessions().handleLicenseChanged(e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextFactory e) {
        if (sessions() != null) sessions().handleNetChangeEvent(e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringFlagPair e) {
        if (sessions() != null) sessions().handleSessionDeleteEvent(e);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AllMessagesReadEvent e) {
        if (sessions() != null) sessions().handleSetAllMessageEvent(e);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra(FRAGMENT_INDEX_KEY)) {
            showFragment(intent.getIntExtra(FRAGMENT_INDEX_KEY, 0));
        }
    }

    private Fragment createFragment(int index) {
        switch (index) {
            case 1:
                return new FortuneFragment();
            case 2:
                return new NewContactFragment();
            case 3:
                return new WorkspaceAppsFragment();
            case 4:
                return new MineFragment();
            default:
                return new SessionFragment();
        }
    }

    /**
     * Shows the tab at index (an index out of range shows the message tab); fragments are created
     * once and then only hidden and shown, so each keeps its state.
     */
    private void showFragment(int index) {
        if (index < 0 || index >= fragments.length) index = 0;
        if (index == currentIndex) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentIndex >= 0 && fragments[currentIndex] != null) {
            transaction.hide(fragments[currentIndex]);
        }
        if (fragments[index] == null) {
            fragments[index] = createFragment(index);
            transaction.add(ViewIds.main_bg, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
        for (int i = 0; i < TAB_LAYOUTS.length; i++) {
            findViewById(TAB_LAYOUTS[i]).setSelected(i == index);
            findViewById(TAB_LABELS[i]).setSelected(i == index);
        }
        currentIndex = index;
    }

    /**
     * Shows the unread count on the message tab; 0 or less hides it, more than 99 shows "99+".
     */
    public void setMessagePaoPao(int count) {
        if (messagePaoPao == null) return;
        if (count <= 0) {
            messagePaoPao.setVisibility(View.GONE);
        } else {
            messagePaoPao.setText(count > 99 ? "99+" : String.valueOf(count));
            messagePaoPao.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The "more" menu of the contacts tab, dropped from the tab bar: it leads to adding a user.
     */
    public void popupMoreWindow() {
        ListPopupWindow popup = new ListPopupWindow(this);
        popup.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new String[]{LocalizedStringUtil.getString(this, StringIds.add_user)}));
        popup.setAnchorView(findViewById(ViewIds.tab_contacts_layout));
        popup.setDropDownGravity(Gravity.END);
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            startActivity(new Intent(this, AddUserActivity.class));
        });
        popup.show();
    }

    /** Reloads the session list of the message tab; from says what asked for it (logged). */
    public void refreshSessionData(String from) {
        runOnUiThread(() -> {
            if (fragments[0] instanceof SessionFragment) {
                ((SessionFragment) fragments[0]).prepareSessionData(from);
            }
        });
    }

    /**
     * With forward resume on, the forwards a restart cut off (those left in MessageManager's
     * forward table) are resumed, the last recorded first.
     */
    private void recoverTransform() {
        if (!AKCAppConfiguration.INSTANCE.forwardResume()) return;
        Observable.fromCallable(() -> MessageManager.getInstance().getTransFormTable())
                .subscribeOn(Schedulers.io())
                .subscribe(table -> {
                    if (table.isEmpty()) return;
                    ArrayList<Object> hashes = new ArrayList<>(table.keySet());
                    recoverSingleTransform(table, hashes, hashes.size() - 1);
                }, e -> Log.w(TAG, "forward table not read: " + e.getMessage()));
    }

    /**
     * Resumes forward hashes[index] of the forward table (task name to {peer: {forwarded message's
     * id: [copy's id, needs download], "index": [peer's position, ...]}}): its messages are loaded
     * and sent on to the peers in their recorded order (TransformTask). Once it succeeded, the
     * forward before it in hashes follows, down to the first.
     */
    public void recoverSingleTransform(JSONObject table, ArrayList hashes, int index) {
        if (table == null || hashes == null || index < 0 || index >= hashes.size()) return;
        String hash = String.valueOf(hashes.get(index));
        Observable.fromCallable(() -> {
            JSONObject byPeer = table.getJSONObject(hash);
            TreeMap<Integer, String> peers = new TreeMap<>();
            LinkedHashSet<String> ids = new LinkedHashSet<>();
            if (byPeer != null) {
                for (String peer : byPeer.keySet()) {
                    JSONObject copies = byPeer.getJSONObject(peer);
                    JSONArray position = copies.getJSONArray("index");
                    peers.put(position == null || position.isEmpty() ? Integer.MAX_VALUE - peers.size() : position.getIntValue(0), peer);
                    for (String id : copies.keySet()) {
                        if (!"index".equals(id)) ids.add(id);
                    }
                }
            }
            List<ChatMessage> messages = new ArrayList<>();
            for (String id : ids) {
                ChatMessage message = MessageManager.getInstance().getOneMessageByUniqueId(id);
                if (message != null) messages.add(message);
            }
            MessageManager.getInstance().clearOldTransFormMsgs();
            MessageManager.getInstance().getOldTransFormMsgs().addAll(messages);
            return new Object[]{messages, new ArrayList<Object>(peers.values()), hash};
        }).subscribeOn(Schedulers.io()).subscribe(new TransformTask(this, index, table, hashes));
    }
}
