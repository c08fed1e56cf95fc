/*
 * Presenter contract for listing, searching and managing files in the cloud store or in single and
 * group chats, in either check mode or manage mode. Queries are paged: a first load, then
 * loadNextPage calls for each mode, with getTotalCount and getCurrentCount tracking progress, and
 * a current keyword and a protobuf sort type. Selected messages can be deleted locally or
 * remotely, or moved into a classify by its id.
 */
package ak.im.presenter;

import ak.im.module.ChatMessage;

import com.asim.protobuf.Akeychat;

import java.util.HashMap;

public interface FileManagePresenter {
    void executeDefaultLoad(String searchedText);

    void handleSelectAttachFile(int position);

    void addSelectedMessage(ChatMessage m);

    boolean isAKCloud();

    boolean isSingleManage();

    boolean isGroupManage();

    boolean isSingleCheck();

    boolean isGroupCheck();

    boolean isSingleOrGroupCheck();
    boolean isSingleOrGroupManage();

    /**
     * 网盘
     */
    void deleteForAKCloud();

    /**
     * 单人或群聊删文件
     */
    void deleteForSingleOrGroupManage();


    long getTotalCount();

    long getCurrentCount();


    void loadForManage(String searchText);

    /**
     * Takes a time string and how many items the next load should fetch.
     */
    void queryForCheck(String time, int nextLoadCount);

    void loadNextPageForCheck();

    void loadNextPageForManage();

    String getCurrentKeyword();

    void destroy();

    Akeychat.ResultSortType getSortType();

    void changeSortType(Akeychat.ResultSortType sortType);

    void cancelQuery();

    /**
     * 获取本次查询联系人间名称  管理页面使用单人划转群聊使用
     */
    String getName();

    /**
     * 当前是单人还是群的标识
     *
     * @return String
     */
    String getSessionType();

    boolean isGroupOwnerOrManager();

    boolean isSelectOtherOnlyReadMsg();

    /**
     * The map keys the selected messages by String, and classifyId names the target classify.
     */
    void moveItemsToClassify(long classifyId, HashMap<String, ChatMessage> items);

    void deleteLocal();
}
