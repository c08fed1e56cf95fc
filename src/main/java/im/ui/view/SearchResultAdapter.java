/*
 * Renders a mixed list of search results in a ListView, one row per SearchResultModel, and picks
 * both the layout and the binding code from the model's integer type. getView either inflates a
 * row or reuses a recycled one, keeps the row's child views in a holder stored as the view's tag,
 * and then fills the row. Avatars come from manager lookups by the result's name. Matched fields
 * are shown as "label:snippet" with the keyword tinted by a ForegroundColorSpan. ellipsize
 * shortens each snippet around the match, and the tint offset is found again after shortening. The
 * owning screen supplies keywords and click listeners through setters that rows read at bind time;
 * each clickable view gets its model as tag when its listener is set.
 */
package im.ui.view;

import ak.im.module.AKBot;
import ak.im.module.AKChannel;
import ak.im.module.BotSearchResultModel;
import ak.im.module.CSearchResultModel;
import ak.im.module.ChannelSearchResultModel;
import ak.im.module.GSearchResultModel;
import ak.im.module.Group;
import ak.im.module.MSearchResultModel;
import ak.im.module.SearchResultModel;
import ak.im.module.StgBotSearchResultModel;
import ak.im.module.StgChannelSearchResultModel;
import ak.im.module.StgGSearchResultModel;
import ak.im.module.StgUSearchResultModel;
import ak.im.module.USearchResultModel;
import ak.im.module.User;
import ak.im.modules.display_name.OrgDepartmentManger;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.BotManager;
import ak.im.sdk.manager.ChannelManager;
import ak.im.sdk.manager.GlideImageManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.UserManager;
import ak.im.ui.activity.SearchActivity;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.StringUtils2;
import ak.im.utils.LocalizedStringUtil;
import ak.im.doc.CommonStrings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import app.res.ColorRes2;
import app.res.DrawableRes2;
import app.res.LayoutRes2;
import app.res.StringIds;
import app.res.ViewIds;

import java.util.List;

/**
 * 搜索结果的adapter
 * 用于展示搜索结果
 *
 * @see #getView(int, View, ViewGroup)
 */
public class SearchResultAdapter extends BaseAdapter {
    /**
     * Number of characters kept on each side of the keyword when a snippet is shortened. ellipsize
     * reads it, and so does the message snippet cut in bindMessageText. With the value 3, a match
     * starting at index 6 of an 8-character text keeps indexes 3 onward behind a "..." prefix.
     */
    private int maxPreviewLength = 3;//预览关键字时前后保留的字符长度

    /**
     * Rows in display order; the position passed to getView indexes straight into this list. It is
     * held by reference, replaced by refreshList and shrunk by removeAResult. It may be null, and
     * getCount then reports 0.
     */
    private List<SearchResultModel> results;//完整的搜索结果


    /**
     * Taken from the activity's layout-inflater system service in the constructor and used for
     * every row inflation in getView.
     */
    private LayoutInflater inflater;


    /**
     * Text searched for in each field and tinted. Field text is lowercased before indexOf but this
     * value is not, so it must already be lower case for letters to match. With the default empty
     * string, indexOf returns 0 and every span is zero length.
     */
    private String searchKeyWords = "";//搜索关键字，用于匹配和高亮

    /**
     * Keyword as shown to the user. Only the type 17 row reads it: it is formatted into that row's
     * title and, when it passes the phone check, into the two extra entries.
     */
    private String showSearchKeyWords = "";//显示用的搜索关键字

    /**
     * Click listener for the whole row of every clickable type. It is bound only when non-null,
     * and the row's model goes on the clicked view's tag so the handler can read it back with
     * getTag.
     */
    private View.OnClickListener itemListener;

    /**
     * One of the two listeners wired onto the extra entries of the type 17 row. Those entries get
     * listeners only when the keyword passes the phone check and the activity's search type is
     * user or global search.
     */
    private View.OnClickListener itemListenerN;

    /**
     * The other listener used on the extra entries of the type 17 row, under the same phone and
     * search-type conditions as itemListenerN.
     */
    private View.OnClickListener itemListenerL;

    /**
     * Set on the action button of type 13 rows, with the row's model as the button's tag, only
     * when non-null.
     */
    private View.OnClickListener addUserListener;

    /**
     * Set on the action button of type 14 rows, with the model as the button's tag, only when
     * non-null.
     */
    private View.OnClickListener joinGroupListener;

    /**
     * Set on the action button of type 20 rows, with the model as the button's tag, only when
     * non-null.
     */
    private View.OnClickListener followChannelListener;

    /**
     * Set on the action button of type 24 rows, with the model as the button's tag, only when
     * non-null.
     */
    private View.OnClickListener followBotListener;

    /**
     * Source of localized strings, the highlight color resource and the current search type, and
     * the context that supplies the inflater.
     */
    private SearchActivity activity;


    /**
     * 加载指定搜索结果中bot的头像
     * @param iv 需要显示该数据的头像view
     * @param m 需要显示的数据
     */
    private void loadBotAvatar(ImageView iv, SearchResultModel m) {
        // Looks the bot up by the result's name. A miss logs a warning and shows the default bot
        // drawable. A hit passes the bot's avatar key to the image manager, with a placeholder
        // chosen by the bot's isCustom flag.
        AKBot channel = BotManager.getSingleton().getBotByName(m.getName());
        if (channel == null) {
            Log.w("SearchResultAdapter", "channel is null some error happened");
            iv.setImageResource(DrawableRes2.ic_default_bot);
            return;
        }
        GlideImageManager.getInstance().displayBot(channel.avatarKey, iv, channel.isCustom?
                DrawableRes2.ai_bot_head :DrawableRes2.ic_default_bot);
    }

    /**
     * 绑定bot搜索结果中的文字
     * @param textView 需要设置文字的textview
     * @param m bot搜索结果
     * @param index 需要显示的内容的key
     */
    @SuppressLint("ResourceAsColor")
    private void bindBotText(TextView textView, BotSearchResultModel m, int index) {
        // A null model only logs a warning and returns without touching the TextView.
        if (m == null) {
            Log.w("SearchResultAdapter", "m is null set nickname is failed");
            return;
        }
        // The content key chooses the label. Keys not listed keep the value from getEmptyString,
        // so the text then starts with whatever that returns followed by ":".
        String str = CommonStrings.getEmptyString();
        switch (index) {

            case 5383:
                str = LocalizedStringUtil
                        .getString(activity, StringIds.bot_name);
                break;
            case 5382:
                str = LocalizedStringUtil.getString(activity, StringIds.bot_des);
                break;
            case 5381:
                str = LocalizedStringUtil.getString(activity, StringIds.bot_id);
                break;
        }
        // getmContentArray is a SparseArray keyed by these codes. getView passes a key taken from
        // keyAt, so get finds a value for it.
        String content = m.getmContentArray().get(index);
        int start = content.toLowerCase().indexOf(searchKeyWords);
        int end = start + searchKeyWords.length();
        // The value is cut around its first match. Because a leading "..." moves the match, the
        // match is searched again in the shortened text below instead of reusing start.
        content = ellipsize(start, end, content);

        //查询关键字在文字中，需要绘制的开始位置
        int startInContent = content.toLowerCase().indexOf(searchKeyWords) + str.length()+1;
        // The span covers exactly the keyword's length. Example: label "Name", shortened text
        // "...defgh" and keyword "gh" found at 6 give 6 + 4 + 1 = 11, so the span runs 11 to 13 in
        // "Name:...defgh".
        int endInContent = startInContent + searchKeyWords.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(str + ":" + content);
        // The highlight color is resolved from resources on every bind, and the same resource is
        // used by every highlighting method.
        int highColor = activity.getResources().getColor(ColorRes2.main_green);
        builder.setSpan(new ForegroundColorSpan(highColor), startInContent, endInContent, Spannable
                .SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(builder);
    }

    /**
     * 绑定callLog的文字
     * @param textView 需要设置文字的textview
     * @param m 需要绑定数据的callLog
     * @param index 需要显示的内容的key
     */
    @SuppressLint("ResourceAsColor")
    private void bindCallLogText(TextView textView, CSearchResultModel m, int index) {
        // Same label:snippet scheme as bindBotText, with labels for the call log keys. getView
        // calls it only for the second key of a call log result that has two or more entries. The
        // first key's value goes to the other line without tinting.
        if (m == null) {
            Log.w("SearchResultAdapter", "m is null set nickname is failed");
            return;
        }
        String str = CommonStrings.getEmptyString();
        switch (index) {
            case 5123:
                str = LocalizedStringUtil
                        .getString(activity, StringIds.mobile_no);
                break;
            case 5124:
                str = LocalizedStringUtil.getString(activity, StringIds.nickname);
                break;
            case 5122:
                str = LocalizedStringUtil
                        .getString(activity, StringIds.asimid);
                break;
        }
        String content = m.getmContentArray().get(index);
        int start = content.toLowerCase().indexOf(searchKeyWords);
        int end = start + searchKeyWords.length();
        // ellipsize keeps up to maxPreviewLength characters on each side of the match, adding
        // "..." where text was removed.
        content = ellipsize(start, end, content);
        //查询关键字在文字中，需要绘制的开始位置
        int startInContent = content.toLowerCase().indexOf(searchKeyWords) + str.length() + 1;
        int endInContent = startInContent + searchKeyWords.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(str + ":" + content);
        int highColor = activity.getResources().getColor(ColorRes2.main_green);
        builder.setSpan(new ForegroundColorSpan(highColor), startInContent, endInContent, Spannable
                .SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(builder);
    }

    /**
     * 加载指定的channel的头像
     * @param iv 头像view
     * @param m 需要加载的channel
     */
    private void loadChannelAvatar(ImageView iv, SearchResultModel m) {
        // Looks the channel up by the result's name. A miss logs and shows the default channel
        // drawable. A hit passes only the channel's avatar key to the image manager.
        AKChannel channel = ChannelManager.getSingleton().getChannelByName(m.getName());
        if (channel == null) {
            Log.w("SearchResultAdapter", "channel is null some error happened");
            iv.setImageResource(DrawableRes2.ic_default_channel);
            return;
        }
        GlideImageManager.getInstance().displayChannel(channel.avatarKey, iv);
    }


    /**
     * 绑定指定搜索结果中的文字
     * @param textView 显示文字的textview
     * @param m 需要显示的搜索结果
     * @param index 需要显示的内容的key
     */
    @SuppressLint("ResourceAsColor")
    private void bindChannelText(TextView textView, ChannelSearchResultModel m, int index) {
        // Channel fields use the same label:snippet scheme as bindBotText, with four possible
        // labels for the channel keys. A null model logs a warning and leaves the view as it was.
        if (m == null) {
            Log.w("SearchResultAdapter", "m is null set nickname is failed");
            return;
        }
        String str = CommonStrings.getEmptyString();
        switch (index) {
            case 5380:
                str = LocalizedStringUtil
                        .getString(activity, StringIds.channel_name);
                break;
            case 5378:
                str = LocalizedStringUtil.getString(activity, StringIds.channel_org);
                break;
            case 5379:
                str = LocalizedStringUtil.getString(activity, StringIds.channel_intro);
                break;
            case 5377:
                str = LocalizedStringUtil.getString(activity, StringIds.channel_id);
                break;
        }
        // The content for the key is matched case-insensitively against searchKeyWords, and the
        // first match is the one shown and tinted.
        String content = m.getmContentArray().get(index);
        int start = content.toLowerCase().indexOf(searchKeyWords);
        int end = start + searchKeyWords.length();
        content = ellipsize(start, end, content);

        //查询关键字在文字中，需要绘制的开始位置
        int startInContent = content.toLowerCase().indexOf(searchKeyWords) + str.length() +1;
        int endInContent = startInContent + searchKeyWords.length();
        // The final text is label, ":" and the shortened content, so offsets into the content are
        // shifted by the label length plus one.
        SpannableStringBuilder builder = new SpannableStringBuilder(str + ":" + content);
        int highColor = activity.getResources().getColor(ColorRes2.main_green);
        builder.setSpan(new ForegroundColorSpan(highColor), startInContent, endInContent, Spannable
                .SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(builder);
    }

    /**
     * 加载群组头像
     * @param iv 显示群组头像的view
     * @param m 需要显示的群组
     */
    private void loadGroupAvatar(ImageView iv, SearchResultModel m) {
        // Looks the group up by its simple name. A miss logs and shows the default group drawable.
        // A hit hands the whole Group to displayGroupAvatar.
        Group group = GroupManager.getInstance().getGroupBySimpleName(m.getName());
        if (group == null) {
            Log.w("SearchResultAdapter", "group is null some error happened");
            iv.setImageResource(DrawableRes2.ic_default_group);
            return;
        }
        GlideImageManager.getInstance().displayGroupAvatar(group, iv);
    }

    /**
     * 绑定搜索在群组搜索结果中的文字
     * @param textView 显示文字的textview
     * @param m 需要操作的搜索结果
     * @param index 需要显示的内容的key
     */
    @SuppressLint("ResourceAsColor")
    private void bindGroupText(TextView textView, GSearchResultModel m, int index) {
        // A null model logs a warning and returns without changing the TextView.
        if (m == null) {
            Log.w("SearchResultAdapter", "m is null set nickname is failed");
            return;
        }
        String str = "";
        switch (index) {
            // The member key returns early from inside the switch. It builds its own
            // "label:member, member" text and is never shortened by ellipsize, so long member
            // lists are shown in full.
            case 4354:
                String includeLabel = LocalizedStringUtil.getString(activity, StringIds.include_mem);
                StringBuilder builder = new StringBuilder();
                builder.append(includeLabel+":");
                String membersJson = m.getmContentArray().get(index);
                int highColor = activity.getResources().getColor(ColorRes2.main_green);
                // The stored value for this key is read as a JSON array of strings. Each element
                // becomes one member name, and the elements are joined by the localized splitflag
                // string.
                JSONArray array = JSON.parseArray(membersJson);
                // One slot per member records where that member's match starts in the final text,
                // or -1 when it has none.
                int[] lengths = new int[array.size()];
                for (int i = 0; i < array.size(); i++) {
                    if (i > 0 && i < array.size()) {
                        builder.append(LocalizedStringUtil.getString(activity, StringIds
                                .splitflag));
                    }
                    String value = array.getString(i);
                    // The offset is taken before the value is appended, so it refers to the final
                    // string. Example: with "Members:" (8 characters) already present and value
                    // "Tom", keyword "m" is at 8 + 2 = 10. A member without the keyword gets -1.
                    int at = value.toLowerCase().indexOf(searchKeyWords);
                    lengths[i] = at < 0 ? -1 : builder.length() + at;
                    builder.append(value);
                }
                SpannableStringBuilder sb = new SpannableStringBuilder(builder.toString());
                // One span is added per member holding the keyword, each searchKeyWords.length()
                // long, starting at that member's recorded offset.
                for (int l : lengths) {
                    if (l < 0) continue;
                    sb.setSpan(new ForegroundColorSpan(highColor), l, l + searchKeyWords.length(),
                            Spannable
                            .SPAN_EXCLUSIVE_INCLUSIVE);
                }
                textView.setText(sb);
                return;
            case 4355:
                str = LocalizedStringUtil.getString(activity, StringIds.group_description);
                break;
            case 4353:
                str = LocalizedStringUtil.getString(activity, StringIds.group_akey_id);
                break;
        }

        // The description and id keys, and any other key, fall through to the shared label:snippet
        // path.
        String content = m.getmContentArray().get(index);
        int start = content.toLowerCase().indexOf(searchKeyWords);
        int end = start + searchKeyWords.length();
        content = ellipsize(start, end, content);

        //查询关键字在文字中，需要绘制的开始位置
        int startInContent = content.toLowerCase().indexOf(searchKeyWords) + str.length() + 1;
        int endInContent = startInContent + searchKeyWords.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(str + ":" + content);
        int highColor = activity.getResources().getColor(ColorRes2.main_green);
        builder.setSpan(new ForegroundColorSpan(highColor), startInContent, endInContent, Spannable
                .SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(builder);
    }

    /**
     * 绑定消息搜索结果的内容
     * @param textView 需要显示的内容的textview
     * @param m 需要绑定内容的搜索结果
     * @param index 需要显示的内容的key
     */
    @SuppressLint("ResourceAsColor")
    private void bindMessageText(TextView textView, MSearchResultModel m, int index) {
        // A null model logs a warning and returns, leaving the content TextView unchanged.
        if (m == null) {
            Log.w("SearchResultAdapter", "m is null set nickname is failed");
            return;
        }
        // Only key 4609 gets a sender prefix. Own messages use the "you" string, other senders use
        // their display name, and an unknown sender gets an empty prefix.
        String prefix = CommonStrings.getEmptyString();
        switch (index) {
            case 4609:
                String from = m.getmSrc();
                // The sender is compared against the logged-in username from AppConfigManager, and
                // the lookup by name runs only for other senders.
                if (AppConfigManager.getInstance().getUsername().equals(from)) {
                    prefix = LocalizedStringUtil.getString(activity, StringIds.you);
                } else {
                    User user = UserManager.getInstance().getUserInfoByName(from, false, false);
                    if (user != null) {
                        prefix = user.getDisplayName();
                    } else {
                        prefix = "";
                    }
                }
                break;
        }
        StringBuilder contentBuilder = new StringBuilder();
        // plus counts the ":" added after a non-empty prefix. Offsets found in the content are
        // moved by the prefix length plus this value to land in the joined string.
        int plus = 0;
        if (!CommonStrings.getEmptyString().equals(prefix)) {
            contentBuilder.append(prefix).append(":");
            plus = 1;
        }
        // The checks run in order. A grouped result with more than one message shows only the
        // localized count, whatever its destroy setting. Single messages are then handled by their
        // destroy value.
        if (m.getmMsgCount() > 1) {//给出沟通记录记录数
            textView.setText(LocalizedStringUtil.getString(activity, StringIds.x_relate_chat_record,
                    m.getmMsgCount()));
        } else if ("burn_after_read".equals(m.getmDestroy())) {//给出消息阅后即焚
            // Messages marked burn_after_read never show their content. Only the prefix and a
            // fixed localized notice are shown.
            String showText =
                    LocalizedStringUtil.getString(activity, StringIds.this_is_should_burn_msg);
            textView.setText(contentBuilder.append(showText).toString());
        } else if ("never_burn".equals(m.getmDestroy())) {//给出消息阅后不焚
            String content = m.getmContentArray().get(index);
            // Example: with a 3-character prefix, plus 1, content "hi there" and keyword "the"
            // found at 3, start is 3 + 3 + 1 = 7 and end is 10. In "XYZ:hi there", that span
            // covers "the".
            int start = content.toLowerCase().indexOf(searchKeyWords) + prefix.length() + plus;
            int end = start + searchKeyWords.length();
            if ((end + maxPreviewLength) < content.length()) {
                content = content.substring(0, end + maxPreviewLength - prefix
                        .length() - plus);
            }
            // The possibly shortened content is appended after "prefix:", so the span offsets
            // computed above refer to the joined string.
            contentBuilder.append(content);
            SpannableStringBuilder builder = new SpannableStringBuilder(contentBuilder.toString());
            int highColor = activity.getResources().getColor(ColorRes2.main_green);
            builder.setSpan(new ForegroundColorSpan(highColor), start, end, Spannable
                    .SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(builder);
        }
    }

    /**
     * 加载临时bot的头像
     * @param iv 头像
     * @param m 被搜索的临时bot
     */
    private void loadTempBotAvatar(ImageView iv, SearchResultModel m) {
        // Same as loadBotAvatar, but looks the bot up with getTempBotByName. A miss falls back to
        // the default bot drawable.
        AKBot channel = BotManager.getSingleton().getTempBotByName(m.getName());
        if (channel == null) {
            Log.w("SearchResultAdapter", "stg bot is null some error happened");
            iv.setImageResource(DrawableRes2.ic_default_bot);
            return;
        }
        GlideImageManager.getInstance().displayBot(channel.avatarKey, iv, channel.isCustom?
                DrawableRes2.ai_bot_head :DrawableRes2.ic_default_bot);
    }

    /**
     * 绑定临时bot的搜索结果，显示指定key的结果
     * @param textView 文字显示的view
     * @param m 需要操作的临时bot搜索结果
     * @param index 需要显示的内容的key
     */
    @SuppressLint("ResourceAsColor")
    private void bindTempBotText(TextView textView, StgBotSearchResultModel m, int index) {
        // Same label:snippet scheme and labels as bindBotText, used for type 24 rows. The cases
        // are listed in a different order, which has no effect on the result.
        if (m == null) {
            Log.w("SearchResultAdapter", "m is null set nickname is failed");
            return;
        }
        String str = CommonStrings.getEmptyString();
        switch (index) {
            case 5382:
                str = LocalizedStringUtil.getString(activity, StringIds.bot_des);
                break;
            case 5383:
                str = LocalizedStringUtil.getString(activity, StringIds.bot_name);
                break;
            case 5381:
                str = LocalizedStringUtil.getString(activity, StringIds.bot_id);
                break;
        }
        // The value is matched case-insensitively, cut around the first match, and searched again
        // after cutting so the tint follows the "..." shift.
        String content = m.getmContentArray().get(index);
        int start = content.toLowerCase().indexOf(searchKeyWords);
        int end = start + searchKeyWords.length();
        content = ellipsize(start, end, content);
        //查询关键字在文字中，需要绘制的开始位置
        int startInContent = content.toLowerCase().indexOf(searchKeyWords) + str.length() + 1;
        int endInContent = startInContent + searchKeyWords.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(str + ":" + content);
        int highColor = activity.getResources().getColor(ColorRes2.main_green);
        builder.setSpan(new ForegroundColorSpan(highColor), startInContent, endInContent, Spannable
                .SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(builder);
    }

    /**
     * 加载指定的临时频道的头像
     * @param iv 需要显示头像的view
     * @param m 临时频道的搜索结果
     */
    private void loadTempChannelAvatar(ImageView iv, SearchResultModel m) {
        // Same as loadChannelAvatar, but the lookup goes through getTempChannelByName.
        AKChannel channel = ChannelManager.getSingleton().getTempChannelByName(m.getName());
        if (channel == null) {
            Log.w("SearchResultAdapter", "stg channel is null some error happened");
            iv.setImageResource(DrawableRes2.ic_default_channel);
            return;
        }
        GlideImageManager.getInstance().displayChannel(channel.avatarKey, iv);
    }

    /**
     * 绑定指定的临时频道的搜索结果，也就是指定key的文字
     * @param textView 需要显示文字的textview
     * @param m 临时频道的搜索结果
     * @param index 需要显示的内容的key
     */
    @SuppressLint("ResourceAsColor")
    private void bindTempChannelText(TextView textView, StgChannelSearchResultModel m, int index) {
        // Same label:snippet scheme and channel labels as bindChannelText, used for type 20 rows.
        // A null model logs a warning and returns.
        if (m == null) {
            Log.w("SearchResultAdapter", "m is null set nickname is failed");
            return;
        }
        String str = CommonStrings.getEmptyString();
        switch (index) {
            case 5380:
                str = LocalizedStringUtil
                        .getString(activity, StringIds.channel_name);
                break;
            case 5378:
                str = LocalizedStringUtil.getString(activity, StringIds.channel_org);
                break;
            case 5379:
                str = LocalizedStringUtil.getString(activity, StringIds.channel_intro);
                break;
            case 5377:
                str = LocalizedStringUtil.getString(activity, StringIds.channel_id);
                break;
        }
        // The key's value is shortened by ellipsize and tinted at its first case-insensitive
        // match, offset by the label and its colon.
        String content = m.getmContentArray().get(index);
        int start = content.toLowerCase().indexOf(searchKeyWords);
        int end = start + searchKeyWords.length();
        content = ellipsize(start, end, content);
        //查询关键字在文字中，需要绘制的开始位置
        int startInContent = content.toLowerCase().indexOf(searchKeyWords) + str.length() + 1;
        int endInContent = startInContent + searchKeyWords.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(str + ":" + content);
        int highColor = activity.getResources().getColor(ColorRes2.main_green);
        builder.setSpan(new ForegroundColorSpan(highColor), startInContent, endInContent, Spannable
                .SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(builder);
    }

    /**
     * 加载指定临时群的头像
     * @param iv 显示头像的view
     * @param m 需要显示头像的临时群
     */
    private void loadTempGroupAvatar(ImageView iv, SearchResultModel m) {
        // Resolves the group with getOneGroupFromTempGroup. A miss logs and shows the default
        // group drawable, and a hit goes to displayGroupAvatar.
        Group group = GroupManager.getInstance().getOneGroupFromTempGroup(m.getName());
        if (group == null) {
            Log.w("SearchResultAdapter", "stg group is null some error happened");
            iv.setImageResource(DrawableRes2.ic_default_group);
            return;
        }
        GlideImageManager.getInstance().displayGroupAvatar(group, iv);
    }

    /**
     * 绑定指定的临时群的搜索结果，也就是指定key的文字
     * @param textView 需要显示文字的textview
     * @param m 临时群的搜索结果
     * @param index 需要显示的内容的key
     */
    @SuppressLint("ResourceAsColor")
    private void bindTempGroupText(TextView textView, StgGSearchResultModel m, int index) {
        // A null model logs a warning and returns without touching the TextView.
        if (m == null) {
            Log.w("SearchResultAdapter", "m is null set nickname is failed");
            return;
        }
        String str = CommonStrings.getEmptyString();
        switch (index) {
            // The member key builds its whole text here and returns early, skipping the shared
            // ellipsize path below.
            case 4354:
                String includeLabel = LocalizedStringUtil.getString(activity, StringIds.include_mem);
                StringBuilder builder = new StringBuilder();
                builder.append(includeLabel+":");
                String membersJson = m.getmContentArray().get(index);
                int highColor = activity.getResources().getColor(ColorRes2.main_green);
                // The stored value is parsed as a JSON array. Each element's offset is taken
                // before that element is appended, as in bindGroupText.
                JSONArray array = JSON.parseArray(membersJson);
                int[] lengths = new int[array.size()];
                for (int i = 0; i < array.size(); i++) {
                    if (i > 0) {
                        builder.append(LocalizedStringUtil.getString(activity, StringIds
                                .splitflag));
                    }
                    String value = array.getString(i);
                    lengths[i] = builder.length() + value.indexOf(searchKeyWords);
                    builder.append(value);
                }
                SpannableStringBuilder sb = new SpannableStringBuilder(builder.toString());
                for (int l : lengths) {
                    sb.setSpan(new ForegroundColorSpan(highColor), l, l + searchKeyWords.length(),
                            Spannable
                            .SPAN_EXCLUSIVE_INCLUSIVE);
                }
                textView.setText(sb);
                return;
            case 4355:
                str = LocalizedStringUtil.getString(activity, StringIds.group_description);
                break;
            case 4353:
                str = LocalizedStringUtil.getString(activity, StringIds.group_akey_id);
                break;
        }
        // Keys other than the member key use the label:snippet path shared with bindGroupText.
        String content = m.getmContentArray().get(index);
        int start = content.toLowerCase().indexOf(searchKeyWords);
        int end = start + searchKeyWords.length();
        content = ellipsize(start, end, content);
        //查询关键字在文字中，需要绘制的开始位置
        int startInContent = content.toLowerCase().indexOf(searchKeyWords) + str.length() + 1;
        int endInContent = startInContent + searchKeyWords.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(str + ":" + content);
        int highColor = activity.getResources().getColor(ColorRes2.main_green);
        builder.setSpan(new ForegroundColorSpan(highColor), startInContent, endInContent, Spannable
                .SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(builder);
    }

    /**
     * 加载临时用户的头像
     * @param iv 需要显示头像的view
     * @param m 被搜索的临时用户
     */
    private void loadTempUserAvatar(ImageView iv, SearchResultModel m) {
        User user = UserManager.getInstance().getOneTempUser(m.getName());
        if (user == null) {
            Log.w("SearchResultAdapter", " stg user is null some error happened");
            iv.setImageResource(DrawableRes2.ic_default_male);
            return;
        }
        GlideImageManager.getInstance().displayUserAvatar(user, iv);
    }

    /**
     * 绑定临时用户搜索结果中的文字内容
     * @param textView 需要显示文字的textview
     * @param m 需要操作的临时用户搜索结果
     * @param index 需要显示的内容的key
     */
    @SuppressLint("ResourceAsColor")
    private void bindTempUserText(TextView textView, StgUSearchResultModel m, int index) {
        // A null model logs a warning and returns without changing the TextView.
        if (m == null) {
            Log.w("SearchResultAdapter", "m is null set nickname is failed");
            return;
        }
        String name = m.getName();
        String str = CommonStrings.getEmptyString();
        StringBuilder builder = new StringBuilder();
        // Each key picks a label. The region key falls through to the nickname case, so region
        // values are shown under the nickname label.
        switch (index) {
            case 4097:
                str = LocalizedStringUtil
                        .getString(activity, StringIds.mobile_no);
                break;
            case 4100:
                str = LocalizedStringUtil
                        .getString(activity, StringIds.signature);
                break;
            case 4098:
                str = LocalizedStringUtil.getString(activity, StringIds.asimid);
                break;
            case 4101:
                String regin = LocalizedStringUtil.getString(activity, StringIds.region);
                //地区的标签沿用昵称的标签
            case 4099:
                str = LocalizedStringUtil.getString(activity, StringIds.nickname);
                break;
        }
        // The label and ":" go in first. The content is appended after the checks below, which is
        // why offsets are shifted by the label length plus one.
        builder.append(str).append(":");
        String content = m.getmContentArray().get(index);
        // A phone value longer than the keyword is replaced by the localized hide_phone text. A
        // phone number therefore only shows when the keyword covers its full length. Example:
        // keyword "123" against "12345678901" shows the mask.
        if (index == 4097 && (m.getmContentArray().get(4097))
                .length() > searchKeyWords.length()) {
            String showText = StringUtils2.getStrByResId(StringIds.hide_phone);
            textView.setText(builder.append(showText).toString());
            return;
        }
        String keyword = searchKeyWords;
        //对于形如A:B的搜索关键字，将其处理为A
        if (StringUtils2.isContainsSplicerName(keyword)) {
            keyword = searchKeyWords.split(":")[0];
        }
        // The trimmed keyword is used for matching, cutting and the span length alike, so the tint
        // covers only its first part.
        int start = content.toLowerCase().indexOf(keyword);
        int end = start + keyword.length();
        content = ellipsize(start, end, content);
        //查询关键字在文字中，需要绘制的开始位置
        int startInContent = content.toLowerCase().indexOf(keyword) + str.length() + 1;
        int endInContent = startInContent + keyword.length();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(builder.append
                (content).toString());
        int highColor = activity.getResources().getColor(ColorRes2.main_green);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(highColor),
                                       startInContent, endInContent, Spannable
                .SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(spannableStringBuilder);
    }

    /**
     * 高亮显示文字中的搜索关键字
     * @param textView 需要显示文字的view
     * @param str 需要显示的文字内容
     */
    private void highlightText(TextView textView, String str) {
        // Tints only the first case-insensitive occurrence of the keyword. When there is no match,
        // the text is set without any span. Most result types use it for their name line.
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        int start = str.toLowerCase().indexOf(searchKeyWords);
        if (-1 != start) {
            int end = start + searchKeyWords.length();
            int highColor = activity.getResources().getColor(ColorRes2.main_green);
            builder.setSpan(new ForegroundColorSpan(highColor), start, end, Spannable
                    .SPAN_EXCLUSIVE_INCLUSIVE);
        }
        textView.setText(builder);
    }

    /**
     * 加载用户头像
     * @param iv 需要显示头像的view
     * @param m 搜索结果model
     */
    private void loadUserAvatar(ImageView iv, SearchResultModel m) {
        User user = null;
        //处理是自己的头像的情况
        if (AppConfigManager.getInstance().getUsername().equals(m.getName())) {
            user = UserManager.getInstance().getUserMe();
        } else {
            user = UserManager.getInstance().getUserInfoByName(m.getName(), false, false);
        }
        if (user == null) {
            Log.w("SearchResultAdapter", "user is null some error happened");
            iv.setImageResource(DrawableRes2.ic_default_male);
            return;
        }
        GlideImageManager.getInstance().displayUserAvatar(user, iv);
    }

    /**
     * 绑定用户搜索结果的指定key的文字
     * @param nameText 需要显示内容的textview
     * @param orgText 用户的组织的textView
     * @param m 需要操作的用户搜索结果
     * @param index 需要显示的内容的key
     * @param user 用户对象
     */
    @SuppressLint("ResourceAsColor")
    private void bindUserText(TextView nameText, TextView orgText, USearchResultModel m, int index,
                              User user) {
        // A null model logs a warning and returns, leaving both TextViews unchanged.
        if (m == null) {
            Log.w("SearchResultAdapter", "m is null set nickname is failed");
            return;
        }
        // Keys not listed leave the label as an empty literal, so the line then starts with ":".
        String str = "";
        switch (index) {
            case 4097:
                str = LocalizedStringUtil
                        .getString(activity, StringIds.mobile_no);
                break;
            case 4100:
                str = LocalizedStringUtil
                        .getString(activity, StringIds.signature);
                break;
            case 4098:
                str = LocalizedStringUtil.getString(activity, StringIds.asimid);
                break;
            case 4099:
                str = LocalizedStringUtil.getString(activity, StringIds.nickname);
                break;
            case 4101:
                str = LocalizedStringUtil.getString(activity, StringIds.region);
                break;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(str).append(":");
        String content = m.getmContentArray().get(index);
        // The phone value is first rewritten by newShowPhone using the country matched for that
        // number. Matching and tinting then run on the formatted text, not the stored value.
        if (index == 4097) {
            content = AkeyChatUtils.newShowPhone(content,
                                                 AppConfigManager.getInstance().getCountryBeanByPhone(content));
        }
        int start = content.toLowerCase().indexOf(searchKeyWords);
        int end = start + searchKeyWords.length();
        content = ellipsize(start, end, content);
        //查询关键字在文字中，需要绘制的开始位置
        int startInContent = content.toLowerCase().indexOf(searchKeyWords) + str.length() + 1;
        int endInContent = startInContent + searchKeyWords.length();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(builder.append
                (content).toString());
        int highColor = activity.getResources().getColor(ColorRes2.main_green);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(highColor),
                                       startInContent, endInContent, Spannable
                .SPAN_EXCLUSIVE_INCLUSIVE);
        nameText.setText(spannableStringBuilder);
        //根据用户的组织名给orgText赋值，如果是空，将其隐藏
        String orgName = OrgDepartmentManger.getUserSimpleOrgName(user);
        if (TextUtils.isEmpty(orgName)) {
            orgText.setVisibility(View.GONE);
        } else {
            orgText.setText(orgName);
            orgText.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 文字被选中的部分，前后多保留了几个字符
     * @param start 开始位置
     * @param end 结束位置
     * @param content 需要处理的文字
     * @return 处理后的文字
     */
    private String ellipsize(int start, int end, String content) {
        //头部截断
        if (start > maxPreviewLength) {
            // Example of the head cut: "abcdefgh" with keyword "gh" has start 6, which is greater
            // than 3. The text becomes "..." plus the substring from index 3, giving "...defgh". A
            // start of 3 or less, including -1 for no match, keeps the head unchanged.
            content = "..." + content.substring(start - maxPreviewLength);
        }

        //尾部截断
        if ((end + maxPreviewLength) < content.length()) {
            // Example of the tail cut: "abcdefghij" with keyword "bc" has end 3. Since 3 + 3 = 6
            // is less than 10, the text becomes "abcdef..." and keeps three characters after the
            // match.
            content = content.substring(0, end + maxPreviewLength) + "...";
        }
        return content;
    }


    /**
     * 加载指定搜索结果的头像
     * @param iv 需要加载头像的view
     * @param m 需要处理的搜索结果
     */
    protected void loadAvatar(ImageView iv, SearchResultModel m) {
        // A null model logs a warning and returns without changing the ImageView.
        if (m == null) {
            Log.w("SearchResultAdapter", " m is null some error happened");
            return;
        }
        // Dispatches on the result type. Types 1 and 10 use the user lookup. Types 3, 19 and 23
        // use the group, channel and bot lookups. Types 13, 14, 20 and 24 use the temp lookups.
        // Types not listed do not touch the ImageView.
        int type = m.getType();
        switch (type) {
            case 1:
            case 10://通话记录也按用户加载头像
                loadUserAvatar(iv, m);
                break;
            case 24:
                loadTempBotAvatar(iv, m);
                break;
            case 20:
                loadTempChannelAvatar(iv, m);
                break;
            case 14:
                loadTempGroupAvatar(iv, m);
                break;
            case 13:
                loadTempUserAvatar(iv, m);
                break;
            case 5:
                // A type 5 result is cast to MSearchResultModel, and its chat type decides which
                // lookup resolves the avatar from the result's name. Chat types other than the
                // four listed leave the image as it is.
                MSearchResultModel mSearchResultModel = (MSearchResultModel) m;
                String chatType = mSearchResultModel.getmChatType();
                if ("group".equals(chatType)) {
                    loadGroupAvatar(iv, m);
                } else if ("single".equals(chatType)) {
                    loadUserAvatar(iv, m);
                } else if ("channel".equals(chatType)) {
                    loadChannelAvatar(iv, m);
                } else if ("bot".equals(chatType)) {
                    loadBotAvatar(iv, m);
                }
                break;
            case 3:
                loadGroupAvatar(iv, m);
                break;
            case 19:
                loadChannelAvatar(iv, m);
                break;
            case 23:
                loadBotAvatar(iv, m);
                break;

        }
    }

    public SearchResultAdapter(SearchActivity activity, List<SearchResultModel> results) {
        // The list is stored by reference, not copied. Changes the caller makes to it show up once
        // the adapter is notified or redrawn.
        this.results = results;
        // The inflater comes from the activity's system service, so inflated rows use the
        // activity's context and theme.
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
    }

    @Override
    public int getViewTypeCount() {

        // ListView needs every value from getItemViewType to lie in 0 up to this count minus one.
        // The highest type code handled here is 25, so 31 leaves room for every case.
        return 31;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. The other accessors index the list directly and expect it
        // to be set.
        if(results == null) {
            return 0;
        } else {
            return results.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the model itself, the same object that getView binds and puts on clickable
        // views' tags.
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever refreshList or removeAResult
        // changes the list.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The model's type is used directly as the view type. ListView then hands getView only
        // recycled views built for the same type, which the holder casts in the reuse branch rely
        // on.
        return results.get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // One holder local exists per row kind. Only the one matching the type is filled, by
        // inflation or from the recycled view's tag, and the bind switch below reads only that
        // one.
        View view = null;
        TitleHolder titleHolder = null;
        int type = getItemViewType(position);
        SearchResultModel m = results.get(position);
        UserResultHolder userResultHolder = null;
        StgUserResultHolder stgUserResultHolder = null;
        GroupResultHolder groupResultHolder = null;
        StgGroupResultHolder stgGroupResultHolder = null;
        UserMoreHolder userMoreHolder = null;
        StgGroupMoreHolder stgGroupMoreHolder = null;
        StgChannelResultHolder stgChannelResultHolder = null;
        StgChannelMoreHolder stgChannelMoreHolder = null;
        GroupMoreHolder groupMoreHolder = null;
        CallLogResultHolder callLogResultHolder = null;
        ChannelResultHolder channelResultHolder = null;
        CallLogMoreHolder callLogMoreHolder = null;
        ContactMoreHolder contactMoreHolder = null;
        OrgMoreHolder orgMoreHolder = null;
        MessageResultHolder messageResultHolder = null;
        MessageMoreHolder messageMoreHolder = null;
        NationalMoreHolder nationalMoreHolder = null;
        BotMoreHolder botMoreHolder = null;
        BotResultHolder botResultHolder = null;
        StgBotResultHolder stgBotResultHolder = null;
        StgBotMoreHolder stgBotMoreHolder = null;
        // No recycled view: the layout for the type is inflated, its children are looked up once,
        // and the holder is stored as the view's tag for later reuse.
        if (convertView == null) {
            switch (type) {
                case 2:
                    userMoreHolder = new UserMoreHolder();
                    // Inflating with a null parent means the layout params declared on the XML
                    // root are not applied. All "more" rows share this layout and differ only in
                    // the holder class.
                    view = inflater.inflate(LayoutRes2.search_result_more_item, null);
                    userMoreHolder.root = view.findViewById(ViewIds.view);
                    userMoreHolder.titleText = view.findViewById(ViewIds.title);
                    view.setTag(userMoreHolder);
                    break;
                case 1:
                    userResultHolder = new UserResultHolder();
                    // The same user/group layout also serves groups, channels, bots and call logs.
                    // Only the user holder also maps the organization line.
                    view = inflater.inflate(LayoutRes2.search_result_u_g_item, null);
                    userResultHolder.root = view.findViewById(ViewIds.view);
                    userResultHolder.avatarView = view.findViewById(ViewIds.avatar_img);
                    userResultHolder.nameText = view.findViewById(ViewIds.display_name_txt);
                    userResultHolder.contentText = view.findViewById(ViewIds.t1);
                    userResultHolder.extraText = view.findViewById(ViewIds.t2);
                    userResultHolder.orgText = view.findViewById(ViewIds.tv_org);
                    view.setTag(userResultHolder);
                    break;
                case 4:
                    groupMoreHolder = new GroupMoreHolder();
                    view = inflater.inflate(LayoutRes2.search_result_more_item, null);
                    groupMoreHolder.root = view.findViewById(ViewIds.view);
                    groupMoreHolder.titleText = view.findViewById(ViewIds.title);
                    view.setTag(groupMoreHolder);
                    break;
                case 3:
                    groupResultHolder = new GroupResultHolder();
                    view = inflater.inflate(LayoutRes2.search_result_u_g_item, null);
                    groupResultHolder.root = view.findViewById(ViewIds.view);
                    groupResultHolder.avatarView = view.findViewById(ViewIds.avatar_img);
                    groupResultHolder.nameText = view.findViewById(ViewIds.display_name_txt);
                    groupResultHolder.contentText = view.findViewById(ViewIds.t1);
                    groupResultHolder.extraText = view.findViewById(ViewIds.t2);
                    view.setTag(groupResultHolder);
                    break;
                case 19:
                    channelResultHolder = new ChannelResultHolder();
                    view = inflater.inflate(LayoutRes2.search_result_u_g_item, null);
                    channelResultHolder.root = view.findViewById(ViewIds.view);
                    channelResultHolder.avatarView = view.findViewById(ViewIds.avatar_img);
                    channelResultHolder.nameText = view.findViewById(ViewIds.display_name_txt);
                    channelResultHolder.contentText = view.findViewById(ViewIds.t1);
                    channelResultHolder.extraText = view.findViewById(ViewIds.t2);
                    view.setTag(channelResultHolder);
                    break;
                case 22:
                    botMoreHolder = new BotMoreHolder();
                    view = inflater.inflate(LayoutRes2.search_result_more_item, null);
                    botMoreHolder.root = view.findViewById(ViewIds.view);
                    botMoreHolder.titleText = view.findViewById(ViewIds.title);
                    view.setTag(botMoreHolder);
                    break;
                case 23:
                    botResultHolder = new BotResultHolder();
                    view = inflater.inflate(LayoutRes2.search_result_u_g_item, null);
                    botResultHolder.root = view.findViewById(ViewIds.view);
                    botResultHolder.avatarView = view.findViewById(ViewIds.avatar_img);
                    botResultHolder.nameText = view.findViewById(ViewIds.display_name_txt);
                    botResultHolder.contentText = view.findViewById(ViewIds.t1);
                    botResultHolder.extraText = view.findViewById(ViewIds.t2);
                    view.setTag(botResultHolder);
                    break;
                case 10:
                    callLogResultHolder = new CallLogResultHolder();
                    view = inflater.inflate(LayoutRes2.search_result_u_g_item, null);
                    callLogResultHolder.root = view.findViewById(ViewIds.view);
                    callLogResultHolder.avatarView = view.findViewById(ViewIds.avatar_img);
                    callLogResultHolder.nameText = view.findViewById(ViewIds.display_name_txt);
                    callLogResultHolder.contentText = view.findViewById(ViewIds.t1);
                    // Call log rows map the second text line to subContentText instead of
                    // extraText.
                    callLogResultHolder.subContentText = view.findViewById(ViewIds.t2);
                    view.setTag(callLogResultHolder);
                    break;
                case 11:
                    callLogMoreHolder = new CallLogMoreHolder();
                    view = inflater.inflate(LayoutRes2.search_result_more_item, null);
                    callLogMoreHolder.root = view.findViewById(ViewIds.view);
                    callLogMoreHolder.titleText = view.findViewById(ViewIds.title);
                    view.setTag(callLogMoreHolder);
                    break;
                case 5:
                    messageResultHolder = new MessageResultHolder();
                    // Message rows use their own layout, whose content view holds the snippet.
                    view = inflater.inflate(LayoutRes2.search_result_msg_item, null);
                    messageResultHolder.root = view.findViewById(ViewIds.view);
                    messageResultHolder.avatarView = view.findViewById(ViewIds.avatar_img);
                    messageResultHolder.nameText = view.findViewById(ViewIds.display_name_txt);
                    messageResultHolder.contentText = view.findViewById(ViewIds.content);
                    view.setTag(messageResultHolder);
                    break;
                case 6:
                    messageMoreHolder = new MessageMoreHolder();
                    view = inflater.inflate(LayoutRes2.search_result_more_item, null);
                    messageMoreHolder.root = view.findViewById(ViewIds.view);
                    messageMoreHolder.titleText = view.findViewById(ViewIds.title);
                    view.setTag(messageMoreHolder);
                    break;
                case 12:
                    titleHolder = new TitleHolder();
                    view = inflater.inflate(LayoutRes2.search_result_title_item, null);
                    titleHolder.titleText = view.findViewById(ViewIds.search_category_title);
                    view.setTag(titleHolder);
                    break;
                case 20:
                    stgChannelResultHolder = new StgChannelResultHolder();
                    // The remote-item layout adds the op_btn action button. Types 13, 14, 20 and
                    // 24 share it, and each sets the button text on every bind.
                    view = inflater.inflate(LayoutRes2.search_result_remote_item, null);
                    stgChannelResultHolder.root = view.findViewById(ViewIds.view);
                    stgChannelResultHolder.avatarView = view.findViewById(ViewIds.avatar_img);
                    stgChannelResultHolder.nameText = view.findViewById(ViewIds.display_name_txt);
                    stgChannelResultHolder.contentText = view.findViewById(ViewIds.t1);
                    stgChannelResultHolder.extraText = view.findViewById(ViewIds.t2);
                    stgChannelResultHolder.opButton = view.findViewById(ViewIds.op_btn);
                    view.setTag(stgChannelResultHolder);
                    break;
                case 21:
                    stgChannelMoreHolder = new StgChannelMoreHolder();
                    view = inflater.inflate(LayoutRes2.search_result_more_item, null);
                    stgChannelMoreHolder.root = view.findViewById(ViewIds.view);
                    stgChannelMoreHolder.titleText = view.findViewById(ViewIds.title);
                    view.setTag(stgChannelMoreHolder);
                    break;
                case 25:
                    stgBotMoreHolder = new StgBotMoreHolder();
                    view = inflater.inflate(LayoutRes2.search_result_more_item, null);
                    stgBotMoreHolder.root = view.findViewById(ViewIds.view);
                    stgBotMoreHolder.titleText = view.findViewById(ViewIds.title);
                    view.setTag(stgBotMoreHolder);
                    break;
                case 24:
                    stgBotResultHolder = new StgBotResultHolder();
                    view = inflater.inflate(LayoutRes2.search_result_remote_item, null);
                    stgBotResultHolder.root = view.findViewById(ViewIds.view);
                    stgBotResultHolder.avatarView = view.findViewById(ViewIds.avatar_img);
                    stgBotResultHolder.nameText = view.findViewById(ViewIds.display_name_txt);
                    stgBotResultHolder.contentText = view.findViewById(ViewIds.t1);
                    stgBotResultHolder.extraText = view.findViewById(ViewIds.t2);
                    stgBotResultHolder.opButton = view.findViewById(ViewIds.op_btn);
                    view.setTag(stgBotResultHolder);
                    break;
                case 13:
                    stgUserResultHolder = new StgUserResultHolder();
                    view = inflater.inflate(LayoutRes2.search_result_remote_item, null);
                    stgUserResultHolder.root = view.findViewById(ViewIds.view);
                    stgUserResultHolder.avatarView = view.findViewById(ViewIds.avatar_img);
                    stgUserResultHolder.nameText = view.findViewById(ViewIds.display_name_txt);
                    stgUserResultHolder.contentText = view.findViewById(ViewIds.t1);
                    stgUserResultHolder.extraText = view.findViewById(ViewIds.t2);
                    // Only type 13 maps the third line and the server id line from the remote
                    // layout.
                    stgUserResultHolder.thirdText = view.findViewById(ViewIds.t3);
                    stgUserResultHolder.opButton = view.findViewById(ViewIds.op_btn);
                    stgUserResultHolder.serverIdText = view.findViewById(ViewIds.server_id);
                    view.setTag(stgUserResultHolder);
                    break;
                case 14:
                    stgGroupResultHolder = new StgGroupResultHolder();
                    view = inflater.inflate(LayoutRes2.search_result_remote_item, null);
                    stgGroupResultHolder.root = view.findViewById(ViewIds.view);
                    stgGroupResultHolder.avatarView = view.findViewById(ViewIds.avatar_img);
                    stgGroupResultHolder.nameText = view.findViewById(ViewIds.display_name_txt);
                    stgGroupResultHolder.contentText = view.findViewById(ViewIds.t1);
                    stgGroupResultHolder.extraText = view.findViewById(ViewIds.t2);
                    stgGroupResultHolder.opButton = view.findViewById(ViewIds.op_btn);
                    view.setTag(stgGroupResultHolder);
                    break;
                case 15:
                    stgGroupMoreHolder = new StgGroupMoreHolder();
                    view = inflater.inflate(LayoutRes2.search_result_more_item, null);
                    stgGroupMoreHolder.root = view.findViewById(ViewIds.view);
                    stgGroupMoreHolder.titleText = view.findViewById(ViewIds.title);
                    view.setTag(stgGroupMoreHolder);
                    break;
                case 16:
                    contactMoreHolder = new ContactMoreHolder();
                    view = inflater.inflate(LayoutRes2.search_result_more_item, null);
                    contactMoreHolder.root = view.findViewById(ViewIds.view);
                    contactMoreHolder.titleText = view.findViewById(ViewIds.title);
                    view.setTag(contactMoreHolder);
                    break;
                case 18:
                    orgMoreHolder = new OrgMoreHolder();
                    view = inflater.inflate(LayoutRes2.search_result_more_item, null);
                    orgMoreHolder.root = view.findViewById(ViewIds.view);
                    orgMoreHolder.titleText = view.findViewById(ViewIds.title);
                    view.setTag(orgMoreHolder);
                    break;
                // Type 17 uses the "more" layout plus two extra areas with their own titles, found
                // by separate ids in that layout.
                case 17: {
                    nationalMoreHolder = new NationalMoreHolder();
                    view = inflater.inflate(LayoutRes2.search_result_more_item, null);
                    nationalMoreHolder.root = view.findViewById(ViewIds.view);
                    nationalMoreHolder.titleText = view.findViewById(ViewIds.title);
                    nationalMoreHolder.nationalView = view.findViewById(ViewIds.view_national);
                    nationalMoreHolder.nationalTitleText = view.findViewById(ViewIds.title_national);
                    nationalMoreHolder.localView = view.findViewById(ViewIds.view_local);
                    nationalMoreHolder.localTitleText = view.findViewById(ViewIds.title_national_local);
                    view.setTag(nationalMoreHolder);
                    break;
                }
            }
        } else {
            // Recycled view: the holder is read back from the tag. The cast matches because the
            // view was built for the same view type.
            switch (type) {
                case 2:
                    userMoreHolder = (UserMoreHolder) convertView.getTag();
                    view = convertView;
                    break;
                case 1:
                    userResultHolder = (UserResultHolder) convertView.getTag();
                    view = convertView;
                    break;
                case 4:
                    groupMoreHolder = (GroupMoreHolder) convertView.getTag();
                    view = convertView;
                    break;
                case 3:
                    groupResultHolder = (GroupResultHolder) convertView.getTag();
                    view = convertView;
                    break;
                case 22:
                    botMoreHolder = (BotMoreHolder) convertView.getTag();
                    view = convertView;
                    break;
                case 23:
                    botResultHolder = (BotResultHolder) convertView.getTag();
                    view = convertView;
                    break;
                case 19:
                    channelResultHolder = (ChannelResultHolder) convertView.getTag();
                    view = convertView;
                    break;
                case 10:
                    callLogResultHolder = (CallLogResultHolder) convertView.getTag();
                    view = convertView;
                    break;
                case 11:
                    callLogMoreHolder = (CallLogMoreHolder) convertView.getTag();
                    view = convertView;
                    break;
                case 5:
                    messageResultHolder = (MessageResultHolder) convertView.getTag();
                    view = convertView;
                    break;
                case 6:
                    messageMoreHolder = (MessageMoreHolder) convertView.getTag();
                    view = convertView;
                    break;
                case 12:
                    titleHolder = (TitleHolder) convertView.getTag();
                    view = convertView;
                    break;
                case 21:
                    stgChannelMoreHolder = (StgChannelMoreHolder) convertView.getTag();
                    view = convertView;
                    break;
                case 20:
                    stgChannelResultHolder = (StgChannelResultHolder) convertView.getTag();
                    view = convertView;
                    break;
                case 25:
                    stgBotMoreHolder = (StgBotMoreHolder) convertView.getTag();
                    view = convertView;
                    break;
                case 24:
                    stgBotResultHolder = (StgBotResultHolder) convertView.getTag();
                    view = convertView;
                    break;
                case 13:
                    stgUserResultHolder = (StgUserResultHolder) convertView.getTag();
                    view = convertView;
                    break;
                case 14:
                    stgGroupResultHolder = (StgGroupResultHolder) convertView.getTag();
                    view = convertView;
                    break;
                case 15:
                    stgGroupMoreHolder = (StgGroupMoreHolder) convertView.getTag();
                    view = convertView;
                    break;
                case 16:
                    contactMoreHolder = (ContactMoreHolder) convertView.getTag();
                    view = convertView;
                    break;
                case 18:
                    orgMoreHolder = (OrgMoreHolder) convertView.getTag();
                    view = convertView;
                    break;
                case 17: {
                    nationalMoreHolder = (NationalMoreHolder) convertView.getTag();
                    view = convertView;
                    break;
                }
                // Types without a case here pass the recycled view through unchanged and get no
                // binding below.
                default:
                    view = convertView;
                    break;
            }
        }
        // Binding runs for fresh and recycled rows alike. Every visibility that a case can change
        // is therefore set on each pass, so a reused row does not keep the previous row's layout.
        switch (type) {
            case 1:
                loadAvatar(userResultHolder.avatarView, m);
                USearchResultModel uSearchResultModel = (USearchResultModel) m;
                SparseArray<String> userArray = uSearchResultModel.getmContentArray();
                highlightText(userResultHolder.nameText, m.getDisplayName());
                // At most two matched fields are shown. keyAt returns SparseArray keys in
                // ascending order, so with keys 4097 and 4099 the first goes to contentText and
                // the second to extraText.
                if (uSearchResultModel.getmContentArray().size() <= 0) {
                    userResultHolder.contentText.setVisibility(View.GONE);
                    userResultHolder.extraText.setVisibility(View.GONE);
                } else if (uSearchResultModel.getmContentArray().size() == 1) {
                    userResultHolder.contentText.setVisibility(View.VISIBLE);
                    int index = userArray.keyAt(0);
                    bindUserText(userResultHolder.contentText, userResultHolder.orgText,
                                 uSearchResultModel, index, uSearchResultModel.getUser());
                    userResultHolder.extraText.setVisibility(View.GONE);
                } else if (uSearchResultModel.getmContentArray().size() >= 2) {
                    userResultHolder.contentText.setVisibility(View.VISIBLE);
                    userResultHolder.extraText.setVisibility(View.VISIBLE);
                    int index = userArray.keyAt(0);
                    bindUserText(userResultHolder.contentText, userResultHolder.orgText,
                                 uSearchResultModel, index, uSearchResultModel.getUser());
                    index = userArray.keyAt(1);
                    bindUserText(userResultHolder.extraText, userResultHolder.orgText,
                                 uSearchResultModel, index, uSearchResultModel.getUser());
                }
                User user = uSearchResultModel.getUser();
                //如果是联系人，但是电话号码被隐藏，就不展示电话号码了
                if (user != null && UserManager.getInstance().contactersContainsKey(user.getJID())) {
                    //如果这个人被隐藏了电话，将内容的两行都隐藏
                    if (!user.isShowPhoneNumber()) {
                        userResultHolder.contentText.setVisibility(View.GONE);
                        userResultHolder.extraText.setVisibility(View.GONE);
                    }
                }
                // The model goes on root's tag together with the listener, so the click handler
                // finds which result was tapped.
                if (itemListener != null) {
                    userResultHolder.root.setOnClickListener(itemListener);
                    userResultHolder.root.setTag(m);
                }
                break;
            case 2:
                // check_all, count and results are declared in this case but live for the whole
                // switch block. The later "more" cases assign them without declaring them again.
                // This local results hides the field of the same name until getView returns.
                // Example: a count of 12 shows "<check_all> 12 <x_result>".
                String check_all = LocalizedStringUtil.getString(activity, StringIds.check_all);
                int count = m.getCount();
                String results = LocalizedStringUtil.getString(activity, StringIds.x_result);
                userMoreHolder.titleText.setText(check_all + " " + count + " " + results);
                if (itemListener != null) {
                    userMoreHolder.root.setOnClickListener(itemListener);
                    userMoreHolder.root.setTag(m);
                }
                break;
            case 3:
                loadAvatar(groupResultHolder.avatarView, m);
                GSearchResultModel gSearchResultModel = (GSearchResultModel) m;
                // The group's display name is tinted at its first match, like the other name
                // lines.
                String groupName= m.getDisplayName();

                highlightText(groupResultHolder.nameText, groupName);
                SparseArray<String> groupArray = gSearchResultModel.getmContentArray();
                // Same zero, one or two line scheme as the user row, bound through bindGroupText.
                // A member-list key becomes a joined list with one tint per matching member.
                if (gSearchResultModel.getmContentArray().size() <= 0) {
                    groupResultHolder.contentText.setVisibility(View.GONE);
                    groupResultHolder.extraText.setVisibility(View.GONE);
                } else if (gSearchResultModel.getmContentArray().size() == 1) {
                    groupResultHolder.contentText.setVisibility(View.VISIBLE);
                    int index = groupArray.keyAt(0);
                    bindGroupText(groupResultHolder.contentText, gSearchResultModel, index);
                    groupResultHolder.extraText.setVisibility(View.GONE);
                } else if (gSearchResultModel.getmContentArray().size() >= 2) {
                    groupResultHolder.contentText.setVisibility(View.VISIBLE);
                    groupResultHolder.extraText.setVisibility(View.VISIBLE);
                    int index = groupArray.keyAt(0);
                    bindGroupText(groupResultHolder.contentText, gSearchResultModel, index);
                    index = groupArray.keyAt(1);
                    bindGroupText(groupResultHolder.extraText, gSearchResultModel, index);
                }
                if (itemListener != null) {
                    groupResultHolder.root.setOnClickListener(itemListener);
                    groupResultHolder.root.setTag(m);
                }
                break;
            case 4:
                check_all = LocalizedStringUtil.getString(activity, StringIds.check_all);
                count = m.getCount();
                results = LocalizedStringUtil.getString(activity, StringIds.x_result);
                groupMoreHolder.titleText.setText(check_all + " " + count + " " + results);
                if (itemListener != null) {
                    groupMoreHolder.root.setOnClickListener(itemListener);
                    groupMoreHolder.root.setTag(m);
                }
                break;
            case 23:
                loadAvatar(botResultHolder.avatarView, m);
                BotSearchResultModel botSearchResultModel = (BotSearchResultModel) m;
                SparseArray<String> botArray = botSearchResultModel.getmContentArray();
                highlightText(botResultHolder.nameText, m.getDisplayName());
                // Same zero, one or two line scheme, bound through bindBotText for the first two
                // keys in ascending order.
                if (botSearchResultModel.getmContentArray().size() <= 0) {
                    botResultHolder.contentText.setVisibility(View.GONE);
                    botResultHolder.extraText.setVisibility(View.GONE);
                } else if (botSearchResultModel.getmContentArray().size() == 1) {
                    botResultHolder.contentText.setVisibility(View.VISIBLE);
                    int index = botArray.keyAt(0);
                    bindBotText(botResultHolder.contentText, botSearchResultModel, index);
                    botResultHolder.extraText.setVisibility(View.GONE);
                } else if (botSearchResultModel.getmContentArray().size() >= 2) {
                    botResultHolder.contentText.setVisibility(View.VISIBLE);
                    botResultHolder.extraText.setVisibility(View.VISIBLE);
                    int index = botArray.keyAt(0);
                    bindBotText(botResultHolder.contentText, botSearchResultModel, index);
                    index = botArray.keyAt(1);
                    bindBotText(botResultHolder.extraText, botSearchResultModel, index);
                }
                if (itemListener != null) {
                    botResultHolder.root.setOnClickListener(itemListener);
                    botResultHolder.root.setTag(m);
                }
                break;
            case 22:
                check_all = LocalizedStringUtil.getString(activity, StringIds.check_all);
                count = m.getCount();
                results = LocalizedStringUtil.getString(activity, StringIds.x_result);
                botMoreHolder.titleText.setText(check_all + " " + count + " " + results);
                if (itemListener != null) {
                    botMoreHolder.root.setOnClickListener(itemListener);
                    botMoreHolder.root.setTag(m);
                }
                break;
            case 19:
                loadAvatar(channelResultHolder.avatarView, m);
                ChannelSearchResultModel channelSearchResultModel = (ChannelSearchResultModel) m;
                SparseArray<String> channelArray = channelSearchResultModel.getmContentArray();
                highlightText(channelResultHolder.nameText, m.getDisplayName());
                // Same zero, one or two line scheme, bound through bindChannelText.
                if (channelSearchResultModel.getmContentArray().size() <= 0) {
                    channelResultHolder.contentText.setVisibility(View.GONE);
                    channelResultHolder.extraText.setVisibility(View.GONE);
                } else if (channelSearchResultModel.getmContentArray().size() == 1) {
                    channelResultHolder.contentText.setVisibility(View.VISIBLE);
                    int index = channelArray.keyAt(0);
                    bindChannelText(channelResultHolder.contentText, channelSearchResultModel,
                                    index);
                    channelResultHolder.extraText.setVisibility(View.GONE);
                } else if (channelSearchResultModel.getmContentArray().size() >= 2) {
                    channelResultHolder.contentText.setVisibility(View.VISIBLE);
                    channelResultHolder.extraText.setVisibility(View.VISIBLE);
                    int index = channelArray.keyAt(0);
                    bindChannelText(channelResultHolder.contentText, channelSearchResultModel,
                                    index);
                    index = channelArray.keyAt(1);
                    bindChannelText(channelResultHolder.extraText, channelSearchResultModel, index);
                }
                if (itemListener != null) {
                    channelResultHolder.root.setOnClickListener(itemListener);
                    channelResultHolder.root.setTag(m);
                }
                break;
            case 10:
                loadAvatar(callLogResultHolder.avatarView, m);
                CSearchResultModel callSearchResultModel = (CSearchResultModel) m;
                final SparseArray callArray = callSearchResultModel.getmContentArray();
                highlightText(callLogResultHolder.nameText, m.getDisplayName());
                // With a single key, that key's value is shown untinted, followed by the localized
                // x_call_log text.
                if (callSearchResultModel.getmContentArray().size() == 1) {
                    callLogResultHolder.contentText.setVisibility(View.VISIBLE);
                    callLogResultHolder.subContentText.setVisibility(View.GONE);
                    int index = callArray.keyAt(0);
                    callLogResultHolder.contentText.setText((String) callArray.get(index) +
                                                                LocalizedStringUtil.getString(activity, StringIds.x_call_log));
                } else if (callSearchResultModel.getmContentArray().size() >= 2) {
                    callLogResultHolder.contentText.setVisibility(View.VISIBLE);
                    callLogResultHolder.subContentText.setVisibility(View.VISIBLE);
                    int index = callArray.keyAt(0);
                    callLogResultHolder.subContentText.setText((String) callArray.get(index) +
                                                                    LocalizedStringUtil.getString(activity, StringIds.x_call_log));
                    index = callArray.keyAt(1);
                    bindCallLogText(callLogResultHolder.contentText, callSearchResultModel, index);
                }
                if (itemListener != null) {
                    callLogResultHolder.root.setOnClickListener(itemListener);
                    callLogResultHolder.root.setTag(m);
                }
                break;
            case 11:
                check_all = LocalizedStringUtil.getString(activity, StringIds.check_all);
                count = m.getCount();
                results = LocalizedStringUtil.getString(activity, StringIds.x_result);
                callLogMoreHolder.titleText.setText(check_all + " " + count + " " + results);
                if (itemListener != null) {
                    callLogMoreHolder.root.setOnClickListener(itemListener);
                    callLogMoreHolder.root.setTag(m);
                }
                break;
            case 5:
                MSearchResultModel mSearchResultModel = (MSearchResultModel) m;
                // The message row's name line is set without tinting, unlike the other result
                // rows.
                messageResultHolder.nameText.setText(m.getDisplayName());
                // When the result's name is the logged-in user, a fixed private_cloud drawable is
                // loaded instead of the avatar lookup.
                if (AppConfigManager.getInstance().getUsername().equals(mSearchResultModel.getName
                        ())) {
                    GlideImageManager.getInstance()
                            .loadImageFromResource(messageResultHolder.avatarView, DrawableRes2
                                                           .private_cloud);
                } else {
                    loadAvatar(messageResultHolder.avatarView, m);
                }
                final SparseArray mArray = mSearchResultModel.getmContentArray();
                // Only the first content key is bound; message rows have a single content line.
                if (mSearchResultModel.getmContentArray().size() >= 1) {
                    int index = mArray.keyAt(0);
                    bindMessageText(messageResultHolder.contentText, mSearchResultModel, index);
                }
                if (itemListener != null) {
                    messageResultHolder.root.setOnClickListener(itemListener);
                    messageResultHolder.root.setTag(m);
                }
                break;
            case 6:
                check_all = LocalizedStringUtil.getString(activity, StringIds.check_all);
                count = m.getCount();
                results = LocalizedStringUtil.getString(activity, StringIds.x_result);
                messageMoreHolder.titleText.setText(check_all + " " + count + " " + results);
                if (itemListener != null) {
                    messageMoreHolder.root.setOnClickListener(itemListener);
                    messageMoreHolder.root.setTag(m);
                }
                break;
            case 12:
                // Title rows only show the model's display name and get no click listener.
                titleHolder.titleText.setText(m.getDisplayName());
                break;
            case 20:
                loadAvatar(stgChannelResultHolder.avatarView, m);
                StgChannelSearchResultModel stgChannelSearchResultModel = (StgChannelSearchResultModel) m;
                SparseArray<String> channelStgArray =
                        stgChannelSearchResultModel.getmContentArray();
                highlightText(stgChannelResultHolder.nameText, m.getDisplayName());
                if (stgChannelSearchResultModel.getmContentArray().size() <= 0) {
                    stgChannelResultHolder.contentText.setVisibility(View.GONE);
                    stgChannelResultHolder.extraText.setVisibility(View.GONE);
                } else if (stgChannelSearchResultModel.getmContentArray().size() >= 1) {
                    stgChannelResultHolder.contentText.setVisibility(View.VISIBLE);
                    stgChannelResultHolder.extraText.setVisibility(View.GONE);
                    int index = channelStgArray.keyAt(0);
                    bindTempChannelText(stgChannelResultHolder.contentText,
                                        stgChannelSearchResultModel, index);
                } else if (stgChannelSearchResultModel.getmContentArray().size() >= 2) {
                    stgChannelResultHolder.contentText.setVisibility(View.VISIBLE);
                    int index = channelStgArray.keyAt(0);
                    bindTempChannelText(stgChannelResultHolder.contentText,
                                        stgChannelSearchResultModel, index);
                    stgChannelResultHolder.extraText.setVisibility(View.VISIBLE);
                    index = channelStgArray.keyAt(1);
                    bindTempChannelText(stgChannelResultHolder.extraText,
                                        stgChannelSearchResultModel, index);
                }
                // The action button gets its own listener and tag, separate from the row click, so
                // tapping it does not go through itemListener.
                if (followChannelListener != null) {
                    stgChannelResultHolder.opButton.setOnClickListener(followChannelListener);
                    stgChannelResultHolder.opButton.setTag(m);
                }
                // The button text is set on every bind because the remote layout is shared by
                // several types that label the button differently.
                stgChannelResultHolder.opButton.setText(
                        LocalizedStringUtil.getString(activity, StringIds.follow_channel));
                if (itemListener != null) {
                    stgChannelResultHolder.root.setOnClickListener(itemListener);
                    stgChannelResultHolder.root.setTag(m);
                }
                break;
            case 21:
                check_all = LocalizedStringUtil.getString(activity, StringIds.check_all);
                count = m.getCount();
                results = LocalizedStringUtil.getString(activity, StringIds.x_result);
                stgChannelMoreHolder.titleText.setText(check_all + " " + count + " " + results);
                if (itemListener != null) {
                    stgChannelMoreHolder.root.setOnClickListener(itemListener);
                    stgChannelMoreHolder.root.setTag(m);
                }
                break;
            case 24:
                loadAvatar(stgBotResultHolder.avatarView, m);
                StgBotSearchResultModel stgBotSearchResultModel = (StgBotSearchResultModel) m;
                SparseArray<String> botStgArray = stgBotSearchResultModel.getmContentArray();
                highlightText(stgBotResultHolder.nameText, m.getDisplayName());
                if (stgBotSearchResultModel.getmContentArray().size() <= 0) {
                    stgBotResultHolder.contentText.setVisibility(View.GONE);
                    stgBotResultHolder.extraText.setVisibility(View.GONE);
                } else if (stgBotSearchResultModel.getmContentArray().size() >= 1) {
                    stgBotResultHolder.contentText.setVisibility(View.VISIBLE);
                    stgBotResultHolder.extraText.setVisibility(View.GONE);
                    int index = botStgArray.keyAt(0);
                    bindTempBotText(stgBotResultHolder.contentText, stgBotSearchResultModel, index);
                } else if (stgBotSearchResultModel.getmContentArray().size() >= 2) {
                    stgBotResultHolder.contentText.setVisibility(View.VISIBLE);
                    int index = botStgArray.keyAt(0);
                    bindTempBotText(stgBotResultHolder.contentText, stgBotSearchResultModel, index);
                    stgBotResultHolder.extraText.setVisibility(View.VISIBLE);
                    index = botStgArray.keyAt(1);
                    bindTempBotText(stgBotResultHolder.extraText, stgBotSearchResultModel, index);
                }
                // Same button pattern as type 20, with followBotListener and the follow_bot label.
                if (followBotListener != null) {
                    stgBotResultHolder.opButton.setOnClickListener(followBotListener);
                    stgBotResultHolder.opButton.setTag(m);
                }
                stgBotResultHolder.opButton.setText(
                        LocalizedStringUtil.getString(activity, StringIds.follow_bot));
                if (itemListener != null) {
                    stgBotResultHolder.root.setOnClickListener(itemListener);
                    stgBotResultHolder.root.setTag(m);
                }
                break;
            case 25:
                check_all = LocalizedStringUtil.getString(activity, StringIds.check_all);
                count = m.getCount();
                results = LocalizedStringUtil.getString(activity, StringIds.x_result);
                stgBotMoreHolder.titleText.setText(check_all + " " + count + " " + results);
                if (itemListener != null) {
                    stgBotMoreHolder.root.setOnClickListener(itemListener);
                    stgBotMoreHolder.root.setTag(m);
                }
                break;
            case 13:
                loadAvatar(stgUserResultHolder.avatarView, m);
                StgUSearchResultModel stgUSearchResultModel = (StgUSearchResultModel) m;
                SparseArray<String> userStgArray = stgUSearchResultModel.getmContentArray();
                // The user is also looked up locally, only to read an id for the server line
                // below. An unknown user or an empty id leaves akeyId empty.
                User nativeUser = UserManager.getInstance()
                        .getUserByNameFromLoacl(stgUSearchResultModel.getName());
                String akeyId = "";
                //本地有该用户且其AkeyId不为空时，取其AkeyId
                if (nativeUser != null && !TextUtils.isEmpty(nativeUser.getAkeyId())) {
                    akeyId = nativeUser.getAkeyId();
                }
                String name = stgUSearchResultModel.getName();
                highlightText(stgUserResultHolder.nameText, m.getDisplayName());
                // Same zero, one or two line scheme, bound through bindTempUserText, which may
                // replace a phone value with the hide_phone text.
                if (stgUSearchResultModel.getmContentArray().size() <= 0) {
                    stgUserResultHolder.contentText.setVisibility(View.GONE);
                    stgUserResultHolder.extraText.setVisibility(View.GONE);
                } else if (stgUSearchResultModel.getmContentArray().size() == 1) {
                    stgUserResultHolder.contentText.setVisibility(View.VISIBLE);
                    stgUserResultHolder.extraText.setVisibility(View.GONE);
                    int index = userStgArray.keyAt(0);
                    bindTempUserText(stgUserResultHolder.contentText, stgUSearchResultModel, index);
                } else if (stgUSearchResultModel.getmContentArray().size() >= 2) {
                    stgUserResultHolder.contentText.setVisibility(View.VISIBLE);
                    int index = userStgArray.keyAt(0);
                    bindTempUserText(stgUserResultHolder.contentText, stgUSearchResultModel, index);
                    stgUserResultHolder.extraText.setVisibility(View.VISIBLE);
                    index = userStgArray.keyAt(1);
                    bindTempUserText(stgUserResultHolder.extraText, stgUSearchResultModel, index);
                }
                //还要设置opButton显示的文本
                if (AppConfigManager.getInstance().isAllowAutoAddFriend() | UserManager
                        .getInstance().isMyFriend(name)) {
                    stgUserResultHolder.opButton.setText(LocalizedStringUtil.getString(activity,
                                                                                       StringIds.chat_btn));
                } else if (UserManager.getInstance().isAddedUser(name)) {
                    stgUserResultHolder.opButton.setText(LocalizedStringUtil.getString(activity,
                                                                                       StringIds
                            .add_again));
                } else {
                    stgUserResultHolder.opButton.setText(LocalizedStringUtil.getString(activity,
                                                                                       StringIds
                            .add));
                }
                stgUserResultHolder.opButton.setText(LocalizedStringUtil.getString(activity,
                                                                                   StringIds.chat_btn));
                // The button is forced visible and the third line hidden on every bind, so a
                // recycled row starts from the same state.
                stgUserResultHolder.opButton.setVisibility(View.VISIBLE);
                stgUserResultHolder.thirdText.setVisibility(View.GONE);
                if (addUserListener != null) {
                    stgUserResultHolder.opButton.setOnClickListener(addUserListener);
                    stgUserResultHolder.opButton.setTag(m);
                }
                if (itemListener != null) {
                    stgUserResultHolder.root.setOnClickListener(itemListener);
                    stgUserResultHolder.root.setTag(m);
                }
                //显示server id
                if (!TextUtils.isEmpty(name) && name.contains("#") && name.split("#").length > 1) {
                    stgUserResultHolder.serverIdText.setVisibility(View.VISIBLE);
                    stgUserResultHolder.serverIdText
                            .setText("@" + akeyId + ":" + name.split("#")[1]);
                } else {
                    stgUserResultHolder.serverIdText.setText("");
                    stgUserResultHolder.serverIdText.setVisibility(View.GONE);
                }
                break;
            case 14:
                loadAvatar(stgGroupResultHolder.avatarView, m);
                StgGSearchResultModel stgGSearchResultModel = (StgGSearchResultModel) m;
                SparseArray<String> groupStgArray = stgGSearchResultModel.getmContentArray();
                highlightText(stgGroupResultHolder.nameText, m.getDisplayName());
                // Only the first content key is ever bound for these rows, and extraText stays
                // hidden.
                if (stgGSearchResultModel.getmContentArray().size() <= 0) {
                    stgGroupResultHolder.contentText.setVisibility(View.GONE);
                    stgGroupResultHolder.extraText.setVisibility(View.GONE);
                } else if (stgGSearchResultModel.getmContentArray().size() >= 1) {
                    stgGroupResultHolder.contentText.setVisibility(View.VISIBLE);
                    stgGroupResultHolder.extraText.setVisibility(View.GONE);
                    int index = groupStgArray.keyAt(0);
                    bindTempGroupText(stgGroupResultHolder.contentText, stgGSearchResultModel,
                                      index);
                }
                if (joinGroupListener != null) {
                    stgGroupResultHolder.opButton.setOnClickListener(joinGroupListener);
                    stgGroupResultHolder.opButton.setTag(m);
                }
                // The request_join label is set on every bind, as for the other remote-item types
                // that share this button.
                stgGroupResultHolder.opButton.setText(
                        LocalizedStringUtil.getString(activity, StringIds.request_join));
                if (itemListener != null) {
                    stgGroupResultHolder.root.setOnClickListener(itemListener);
                    stgGroupResultHolder.root.setTag(m);
                }
                break;
            case 15:
                check_all = LocalizedStringUtil.getString(activity, StringIds.check_all);
                count = m.getCount();
                results = LocalizedStringUtil.getString(activity, StringIds.x_result);
                stgGroupMoreHolder.titleText.setText(check_all + " " + count + " " + results);
                if (itemListener != null) {
                    stgGroupMoreHolder.root.setOnClickListener(itemListener);
                    stgGroupMoreHolder.root.setTag(m);
                }
                break;
            case 16:
                check_all = LocalizedStringUtil.getString(activity, StringIds.check_all);
                count = m.getCount();
                results = LocalizedStringUtil.getString(activity, StringIds.x_result);
                contactMoreHolder.titleText.setText(check_all + " " + count + " " + results);
                if (itemListener != null) {
                    contactMoreHolder.root.setOnClickListener(itemListener);
                    contactMoreHolder.root.setTag(m);
                }
                break;
            case 18:
                check_all = LocalizedStringUtil.getString(activity, StringIds.check_all);
                count = m.getCount();
                results = LocalizedStringUtil.getString(activity, StringIds.x_result);
                orgMoreHolder.titleText.setText(check_all + " " + count + " " + results);
                if (itemListener != null) {
                    orgMoreHolder.root.setOnClickListener(itemListener);
                    orgMoreHolder.root.setTag(m);
                }
                break;
            case 17: {
                String titleNational = "";
                // A non-empty model name gives the localized box_content_24 text followed by the
                // name. Otherwise the localized search_more_after_click pattern is filled with
                // showSearchKeyWords through String.format.
                if (!TextUtils.isEmpty(m.getName())) {
                    titleNational = LocalizedStringUtil.getString(activity, StringIds.box_content_24)
                            + m.getName();
                } else {
                    titleNational = String.format(
                            LocalizedStringUtil.getString(activity, StringIds
                                    .search_more_after_click), showSearchKeyWords);
                }
                nationalMoreHolder.titleText.setText(titleNational);
                if (itemListener != null) {
                    nationalMoreHolder.root.setOnClickListener(itemListener);
                    nationalMoreHolder.root.setTag(m);
                }
                // root is set visible on every bind, so this row is always shown whatever state a
                // recycled view had.
                nationalMoreHolder.root.setVisibility(View.VISIBLE);
                nationalMoreHolder.titleText.setText(titleNational);
                //关键字是手机号且处于用户搜索或全局搜索时，显示本地和全国搜索入口
                if (StringUtils2.bonchatJudgePhone(showSearchKeyWords)
                        && ("user_search".equals(activity.getmSearchType())
                        || "global_search".equals(activity.getmSearchType()))) {
                    String local = LocalizedStringUtil.getString(activity, StringIds
                            .search_more_after_click_l);
                    // Each extra entry formats the keyword into its own localized pattern.
                    String formattedLocalText = String.format(local, showSearchKeyWords);
                    nationalMoreHolder.localView.setVisibility(View.VISIBLE);
                    nationalMoreHolder.localTitleText.setText(formattedLocalText);
                    String national = LocalizedStringUtil.getString(activity, StringIds
                            .search_more_after_click_n);
                    String formattedNationalText = String.format(national, showSearchKeyWords);
                    nationalMoreHolder.nationalView.setVisibility(View.VISIBLE);
                    nationalMoreHolder.nationalTitleText.setText(formattedNationalText);
                    if (itemListenerN != null) {
                        nationalMoreHolder.localView.setTag(m);
                        nationalMoreHolder.localView.setOnClickListener(itemListenerL);
                    }
                    if (itemListenerL != null) {
                        nationalMoreHolder.nationalView.setTag(m);
                        nationalMoreHolder.nationalView.setOnClickListener(itemListenerN);
                    }
                } else {
                    nationalMoreHolder.titleText.setText(titleNational);
                    // Otherwise both extra areas are hidden, so a recycled row that showed them
                    // loses them.
                    nationalMoreHolder.nationalView.setVisibility(View.GONE);
                    nationalMoreHolder.localView.setVisibility(View.GONE);
                }
                break;
            }
            default:
                break;
        }
        return view;
    }

    /**
     * 刷新展示的结果
     * @param results 需要展示的新结果
     */
    public void refreshList(List<SearchResultModel> results) {
        // A null list is ignored and the current rows stay. Otherwise the list is swapped by
        // reference and the ListView is told to redraw.
        if (results != null) {
            this.results = results;
            notifyDataSetChanged();
        }
    }

    /**
     * 移除指定的结果
     * @param result 需要移除的结果
     * @return 返回是否成功
     */
    public boolean removeAResult(SearchResultModel result) {
        // A null result logs a warning and returns false without touching the list.
        if (result == null) {
            Log.w("SearchResultAdapter", "result is null remove failed");
            return false;
        }
        // List.remove(Object) drops the first element equal to result, and the ListView is
        // notified only when something was removed.
        boolean res = results.remove(result);
        if (res) notifyDataSetChanged();
        return res;
    }

    /**
     * Visible rows are not rebound here; the listener applies from the next getView call onward.
     */
    public void setmItemListener(View.OnClickListener mItemListener) {
        this.itemListener = mItemListener;
    }

    /**
     * Read only by the type 17 row at bind time, so the new text appears after the next redraw.
     */
    public void setmShowSearchKeyWords(String showSearchKeyWords) {
        this.showSearchKeyWords = showSearchKeyWords;
    }

    public void setmAddUserListener(View.OnClickListener mAddUserListener) {
        this.addUserListener = mAddUserListener;
    }

    /**
     * All matching and tinting read this at bind time. Rows already on screen keep their old
     * tinting until they are bound again.
     */
    public void setmSearchKeyWords(String searchKeyWords) {
        this.searchKeyWords = searchKeyWords;
    }


    public void setmJoinGroupListener(View.OnClickListener mJoinGroupListener) {
        this.joinGroupListener = mJoinGroupListener;
    }

    public void setmFollowChannelListener(View.OnClickListener mFollowChannelListener) {
        this.followChannelListener = mFollowChannelListener;
    }

    public void setmItemListenerN(View.OnClickListener mItemListenerN) {
        this.itemListenerN = mItemListenerN;
    }

    public void setmItemListenerL(View.OnClickListener mItemListenerL) {
        this.itemListenerL = mItemListenerL;
    }

    public void setFollowBotListener(View.OnClickListener followBotListener) {
        this.followBotListener = followBotListener;
    }

    /**
     * Caches the title TextView of a type 12 row so recycled rows skip findViewById.
     */
    class TitleHolder {
        private TextView titleText;
    }

    /**
     * Views of a type 1 row. orgText is filled or hidden by bindUserText, and the two text lines
     * are toggled per bind.
     */
    class UserResultHolder {
        private View root;
        private ImageView avatarView;
        private TextView nameText;
        private TextView contentText;
        private TextView orgText;
        private TextView extraText;
    }


    /**
     * Views of a type 13 row. It is the only holder with a third line and a server id line, next
     * to the action button.
     */
    class StgUserResultHolder {
        private View root;
        private ImageView avatarView;
        private TextView nameText;
        private TextView contentText;
        private TextView extraText;
        private TextView thirdText;

        private TextView serverIdText;
        private Button opButton;
    }

    /**
     * Views of a type 14 row. Only contentText receives text; extraText is hidden on each bind.
     */
    class StgGroupResultHolder {
        private View root;
        private ImageView avatarView;
        private TextView nameText;
        private TextView contentText;
        private TextView extraText;
        private Button opButton;
    }

    /**
     * Title and clickable root of a type 15 "more" row.
     */
    class StgGroupMoreHolder {
        private View root;
        private TextView titleText;
    }

    /**
     * Views of a type 20 row, including the follow button wired to followChannelListener.
     */
    class StgChannelResultHolder {
        private View root;
        private ImageView avatarView;
        private TextView nameText;
        private TextView contentText;
        private TextView extraText;
        private Button opButton;
    }

    /**
     * Title and clickable root of a type 21 "more" row.
     */
    class StgChannelMoreHolder {
        private View root;
        private TextView titleText;
    }

    /**
     * Title and clickable root of a type 2 "more" row, whose text is built from check_all, the
     * count and x_result.
     */
    class UserMoreHolder {
        private View root;
        private TextView titleText;
    }

    /**
     * Views of a type 3 row, filled by highlightText and bindGroupText.
     */
    class GroupResultHolder {
        private View root;
        private ImageView avatarView;
        private TextView nameText;
        private TextView contentText;
        private TextView extraText;
    }

    /**
     * Title and clickable root of a type 4 "more" row.
     */
    class GroupMoreHolder {
        private View root;
        private TextView titleText;
    }

    /**
     * Views of a type 19 row, filled by highlightText and bindChannelText.
     */
    class ChannelResultHolder {
        private View root;
        private ImageView avatarView;
        private TextView nameText;
        private TextView contentText;
        private TextView extraText;
    }

    /**
     * Views of a type 10 row. subContentText takes the untinted first key when two or more keys
     * exist.
     */
    class CallLogResultHolder {
        private View root;
        private ImageView avatarView;
        private TextView nameText;
        private TextView contentText;
        private TextView subContentText;
    }

    /**
     * Title and clickable root of a type 11 "more" row.
     */
    class CallLogMoreHolder {
        private View root;
        private TextView titleText;
    }

    /**
     * Title and clickable root of a type 16 "more" row.
     */
    class ContactMoreHolder {
        private View root;
        private TextView titleText;
    }

    /**
     * Title and clickable root of a type 18 "more" row.
     */
    class OrgMoreHolder {
        private View root;
        private TextView titleText;
    }

    /**
     * Views of a type 5 row, where contentText holds the result of bindMessageText.
     */
    class MessageResultHolder {
        private View root;
        private ImageView avatarView;

        private TextView nameText;
        private TextView contentText;
    }

    /**
     * Title and clickable root of a type 6 "more" row.
     */
    class MessageMoreHolder {
        private View root;
        private TextView titleText;
    }

    /**
     * Views of a type 17 row. The two extra areas and their titles appear only when the keyword
     * passes the phone check in user or global search.
     */
    class NationalMoreHolder {
        private View root;
        private TextView titleText;

        private View nationalView;
        private TextView nationalTitleText;

        private View localView;
        private TextView localTitleText;
    }

    /**
     * Title and clickable root of a type 22 "more" row.
     */
    class BotMoreHolder {
        private View root;
        private TextView titleText;
    }

    /**
     * Views of a type 23 row, filled by highlightText and bindBotText.
     */
    class BotResultHolder {
        private View root;
        private ImageView avatarView;
        private TextView nameText;
        private TextView contentText;
        private TextView extraText;
    }

    /**
     * Views of a type 24 row, including the follow button wired to followBotListener.
     */
    class StgBotResultHolder {
        private View root;
        private ImageView avatarView;
        private TextView nameText;
        private TextView contentText;
        private TextView extraText;
        private Button opButton;
    }

    /**
     * Title and clickable root of a type 25 "more" row.
     */
    class StgBotMoreHolder {
        private View root;
        private TextView titleText;
    }

}
