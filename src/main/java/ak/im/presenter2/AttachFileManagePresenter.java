/*
 * Shows a paged, searchable list of file-attachment messages for one chat, group or cloud
 * classification, and lets the user select, delete locally, delete on the server or move them.
 * Each load builds an Observable from a private emit method that runs on the IO scheduler, and the
 * ResultObserver callbacks run on the main thread. Those callbacks update the shared messages
 * list, totalCount and filteredOffset, then tell the ChatSearchView to refresh. The view receives
 * the same messages list and selectedMessages map in the constructor, so both are changed in place
 * and never reassigned. A single loading flag stops a second query from starting while one runs,
 * and the first-page loads reset the list and offset that the next-page loads then extend.
 */
package ak.im.presenter2;

import ak.im.adapter.ChatSearchView;
import ak.im.module.AsimMiYunClassifyItem;
import ak.im.module.AttachFileManageInfo;
import ak.im.module.ChatMessage;
import ak.im.module.Group;
import ak.im.module.IMMessage;
import ak.im.module.IQException;
import ak.im.modules.dlp.DLPManger;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import ak.im.sdk.manager.MessageManager;
import ak.im.sdk.manager.UserManager;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.EventBusUtils;
import ak.im.utils.FileUtil;
import ak.im.utils.Log;
import ak.im.utils.LocalizedStringUtil;

import android.text.TextUtils;

import com.asim.protobuf.Akeychat;

import ak.im.event.MessageTitle;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ak.im.schedule.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import observer.ResultObserver;

import ak.im.presenter.FileManagePresenter;

import app.res.AppContextHolder;
import app.res.StringIds;

public class AttachFileManagePresenter implements FileManagePresenter
{
	/**
	 * Tag used for every Log call in this class.
	 */
	private String logTag = "IAttachFileManagePresenterImpl";

	/**
	 * One group of message unique ids that share a session key; emitDeleteGrouped emits these and
	 * the delete observer hands each one to view.sendBroadcast.
	 */
	public static class DeleteBatch
	{
		public String sessionKey;
		public ArrayList<String> uniqueIds;

		DeleteBatch(String sessionKey, ArrayList<String> ids)
		{
			this.sessionKey = sessionKey;
			this.uniqueIds = ids;
		}
	}


	/**
	 * common info:
	 * chatWith
	 * manageType
	 * limit
	 * totalCount
	 */
	private String manageType;
	/**
	 * manageType is compared against fixed strings in the is* methods, and that comparison chooses
	 * the default sort, the session type and which server query runs.
	 */
	private String chatWith;
	private Akeychat.ResultSortType sortType;
	/**
	 * The same list instance is given to view.initAdapter, so it is only cleared and refilled,
	 * never replaced.
	 */
	private List<ChatMessage> messages;
	/**
	 * Set to true before a query starts and reset in onNext, onError and onComplete; while it is
	 * true, new loads return early.
	 */
	private boolean loading;
	/**
	 * Total reported by the server on the first page; deletions lower it locally without a new
	 * query.
	 */
	private long totalCount;
	private String keyword;


	/**
	 * Keyed by message unique id, so selecting the same message twice keeps one entry.
	 */
	private HashMap<String, ChatMessage> selectedMessages;
	//for ak cloud file
	private long classifyId;
	/**
	 * Number of messages requested per server page.
	 */
	private final int pageSize = 7;
	private ChatSearchView view;
	private String targetId;
	/**
	 * Passed to queryMessageForCheck; queryForCheck overwrites it with its limit argument.
	 */
	private int checkLimit = 4;
	private ResultObserver<AttachFileManageInfo> checkObserver;
	private ResultObserver<AttachFileManageInfo> manageObserver;
	private ResultObserver<AttachFileManageInfo> nextManageObserver;
	private ResultObserver<String> deleteObserver;
	private Observable<AttachFileManageInfo> queryObservable;
	/**
	 * Counts the selected messages that UserManager judges cannot be saved; handleSelectAttachFile
	 * keeps it in step with the selection.
	 */
	public int onlyReadSelectedCount = 0;
	/**
	 * Number of fetched messages hidden by removeDlpFileMessages since the last first-page load,
	 * so next-page offsets skip past them. Example: 7 fetched, 2 hidden, 5 shown gives a next
	 * offset of 5 + 1 + 2 = 8.
	 */
	int filteredOffset=0;

	public AttachFileManagePresenter(ChatSearchView v, String manageType, String chatWith, String targetId, long classifyId)
	{
		this.view = v;
		this.manageType = manageType;
		this.chatWith = chatWith;
		this.targetId = targetId;
		this.classifyId = classifyId;
		messages = new ArrayList<>();
		selectedMessages = new HashMap<>();
		initAdapterAndSort();
	}

	/**
	 * Gives the view the shared list and map before any load, then sets size-descending order for
	 * the two manage types and time-descending order for all other types.
	 */
	private void initAdapterAndSort()
	{
		view.initAdapter(messages, selectedMessages);
		if (isSingleManage())
		{
			sortType = Akeychat.ResultSortType.SortBySizeDesc;
		} else if (isSingleCheck())
		{
			sortType = Akeychat.ResultSortType.SortByTimeDesc;
		} else if (isGroupManage())
		{
			sortType = Akeychat.ResultSortType.SortBySizeDesc;
		} else if (isGroupCheck())
		{
			sortType = Akeychat.ResultSortType.SortByTimeDesc;
		} else
		{
			sortType = Akeychat.ResultSortType.SortByTimeDesc;
		}
	}

	@Override
	public String getName()
	{
		// Returns the part of chatWith before the first '@', e.g. "abc@server" gives "abc";
		// returns null when chatWith is null.
		String name = null;
		if (null == chatWith)
		{
			Log.w(logTag, "with is null");
		} else
		{
			String[] s = chatWith.split("@");
			name = s[0];
		}
		return name;
	}

	@Override
	public String getSessionType()
	{
		// The two single-chat types and "ak_cloud_check" map to single chat; every other value,
		// including unknown ones, maps to group chat.
		String sessionType;
		if ("ak_cloud_check".equals(manageType) || "single_ak_cloud_manage".equals(manageType) || "single_ak_cloud_check".equals(manageType))
		{
			sessionType = "session_singlechat";
		} else
		{
			sessionType = "session_groupchat";
		}
		return sessionType;
	}

	@Override
	public boolean isAKCloud()
	{
		return "ak_cloud_check".equals(manageType);
	}

	@Override
	public boolean isSingleCheck()
	{
		return "single_ak_cloud_check".equals(manageType);
	}

	@Override
	public boolean isGroupCheck()
	{
		return "group_ak_cloud_check".equals(manageType);
	}

	@Override
	public boolean isSingleManage()
	{
		return "single_ak_cloud_manage".equals(manageType);
	}

	@Override
	public boolean isGroupManage()
	{
		return "group_ak_cloud_manage".equals(manageType);
	}

	@Override
	public boolean isSingleOrGroupManage()
	{
		return isSingleManage() || isGroupManage();
	}

	@Override
	public boolean isSingleOrGroupCheck()
	{
		return isGroupCheck() || isSingleCheck();
	}

	@Override
	public boolean isGroupOwnerOrManager()
	{
		boolean result = false;
		// Always false for non-group types; for group types it is also false when no group matches
		// the name.
		if (isGroupCheck() || isGroupManage())
		{
			Group g = GroupManager.getInstance().getGroupBySimpleName(getName());
			if (g == null)
			{
				Log.w(logTag, "g is null");
			} else
			{
				result = g.isOwnerOrManager(AppConfigManager.getInstance().getUsername());
			}
		}
		return result;
	}

	@Override
	public Akeychat.ResultSortType getSortType()
	{
		return sortType;
	}

	@Override
	public long getCurrentCount()
	{
		// Counts only the messages that are shown; hidden ones are tracked separately in
		// filteredOffset.
		return messages == null ? 0 : messages.size();
	}

	@Override
	public long getTotalCount()
	{
		return totalCount;
	}

	@Override
	public String getCurrentKeyword()
	{
		return keyword;
	}

	//删除本地文件
	@Override
	public void deleteLocal()
	{
		// Only the local files and their status change; entries stay in messages and totalCount is
		// left as is.
		view.showLoading(true);
		Observable.create(this::emitDeleteLocal)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ResultObserver<String>()
				{
					@Override
					public void onComplete()
					{
						view.showLoading(false);
					}

					@Override
					public void onNext(String result)
					{
						// The status passed to the view depends on whether any files remain in
						// totalCount.
						if (totalCount > 0)
						{
							view.setLoadStatus(2, null);
						} else
						{
							view.setLoadStatus(3, keyword);
						}
						view.refreshIsNeedSelect(false);
						view.notifyDataSetChanged();
						// Cleared after the refresh; the adapter holds this same map, so clearing
						// it also drops every selection from the view.
						selectedMessages.clear();
						view.showToast(StringIds.delete_success);
					}
				});
	}

	/**
	 * Runs on the IO thread for each selected message. It marks the attachment as not downloaded,
	 * removes the unzip folder of directory messages and the source file when its path is valid,
	 * posts a MessageTitle event and stores the change asynchronously.
	 */
	private void emitDeleteLocal(ObservableEmitter<String> emitter) throws Exception
	{
		for (String key : selectedMessages.keySet())
		{
			ChatMessage chatMsg = selectedMessages.get(key);
			if (chatMsg == null)
			{
				Log.w(logTag, "Selected ChatMsg is null");
				continue;
			}
			chatMsg.getAttachment().setFileStatus("undownload");
			if (chatMsg.isDirectory())
			{
				FileUtil.deleteFile(AkeyChatUtils.getUnzipFolderPath(chatMsg));
			}
			if (FileUtil.checkPathValid(chatMsg.getAttachment().getSrcUri()))
			{
				FileUtil.deleteFile(chatMsg.getAttachment().getSrcUri());
			}
			EventBusUtils.sendEvent(new MessageTitle(chatMsg));
			MessageManager.getInstance().updateIMMessageAsync(chatMsg);
		}
		// The emitted value is fixed and does not depend on what the deletions return.
		emitter.onNext("success");
		emitter.onComplete();
	}

	@Override
	public void changeSortType(Akeychat.ResultSortType type)
	{
		// Only stores the new order; it takes effect on the next query.
		sortType = type;
	}


	@Override
	public void deleteForAKCloud()
	{
		// Disposes any earlier deletion so that only one result callback updates the list.
		if (deleteObserver != null)
		{
			deleteObserver.dispose();
		}
		deleteObserver = new ResultObserver<String>()
		{
			@Override
			public void onNext(String result)
			{
				// The list is only changed when the server returns "success"; any other result
				// leaves the selection in place.
				if ("success".equals(result))
				{
					for (String key : selectedMessages.keySet())
					{
						messages.remove(selectedMessages.get(key));
					}

					AsimMiYunClassifyItem item = MessageManager.getInstance().getClassifyItem(classifyId);
					// The classification count is adjusted only in ak_cloud_check mode.
					if (null != item && isAKCloud())
					{
						item.setCount(item.getCount() - selectedMessages.size());
					}
					// Example: with totalCount 10 and 3 selected messages, totalCount becomes 7
					// and the view gets status 2.
					totalCount = totalCount - selectedMessages.size();
					if (totalCount > 0)
					{
						view.setLoadStatus(2, null);
					} else
					{
						view.setLoadStatus(3, keyword);
					}
					view.refreshIsNeedSelect(false);
					view.notifyDataSetChanged();
					selectedMessages.clear();
				}
			}
		};
		Observable.create(this::deleteSingleMsgsFromServer)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(deleteObserver);
	}

	@Override
	public void destroy()
	{
		// Disposes the four stored observers; call this when the view goes away so that callbacks
		// stop touching it.
		if (checkObserver != null)
		{
			checkObserver.dispose();
		}
		if (deleteObserver != null)
		{
			deleteObserver.dispose();
		}
		if (manageObserver != null)
		{
			manageObserver.dispose();
		}
		if (nextManageObserver != null)
		{
			nextManageObserver.dispose();
		}
	}

	/**
	 * Collects the sequence numbers of the selected messages, skips null entries and numbers below
	 * 1, and sends the list with targetId to the server. It emits the server's result string,
	 * which deleteForAKCloud compares with "success".
	 */
	private void deleteSingleMsgsFromServer(ObservableEmitter<String> emitter) throws Exception
	{
		List<Long> msgs = new ArrayList<>();
		for (String key : selectedMessages.keySet())
		{
			if (selectedMessages.get(key) == null)
			{
				Log.w(logTag, "Selected ChatMsg is null");
				continue;
			}
			long msgSeqNO = selectedMessages.get(key).getmSeqNO();
			Log.i(logTag, "msg uniqueId:" + key + ",msgSeqNO:" + msgSeqNO);
			if (msgSeqNO < 1)
			{
				Log.w(logTag, "msgSeqNO is error. msg uniqueId:" + key);
				continue;
			}
			msgs.add(msgSeqNO);
		}
		String suc = MessageManager.getInstance().delSingleChatMsgToServer(targetId, msgs);
		emitter.onNext(suc);
		emitter.onComplete();
	}

	@Override
	public void deleteForSingleOrGroupManage()
	{
		// One onNext arrives per DeleteBatch. The messages list itself is not changed in this
		// method.
		view.showLoading(true);
		Observable.create(this::emitDeleteGrouped)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ResultObserver<DeleteBatch>()
				{
					@Override
					public void onComplete()
					{
						view.showLoading(false);
						Log.i(logTag, "onCompleted");
					}

					@Override
					public void onNext(DeleteBatch batch)
					{
						if (null != batch)
						{
							view.sendBroadcast(getSessionType(), batch.sessionKey, batch.uniqueIds);
							// The map is cleared at the end of this callback, so only the first
							// batch subtracts the full selection size and later batches subtract
							// zero.
							totalCount = totalCount - selectedMessages.size();
							if (totalCount > 0)
							{
								view.setLoadStatus(2, null);
							} else
							{
								view.setLoadStatus(3, keyword);
							}
							view.refreshIsNeedSelect(false);
							view.notifyDataSetChanged();
							selectedMessages.clear();
						} else
						{
							Log.i(logTag, "delete no msgs");
						}
					}
				});
	}

	/**
	 * Group chat groups unique ids by sender, and every batch uses the getWith value of the last
	 * message visited as its session key. Single chat groups unique ids by getWith, which is also
	 * the key of each batch. Example: a group selection from two senders yields two batches with
	 * the same key. An empty selection emits nothing and completes.
	 */
	private void emitDeleteGrouped(ObservableEmitter<DeleteBatch> emitter) throws Exception
	{
		Log.i(logTag, "delete msg size:" + selectedMessages.size());
		if ("session_groupchat".equals(getSessionType()))
		{
			HashMap<String, ArrayList<String>> groups = new HashMap<>();
			String sessionKey = "";
			for (String key : selectedMessages.keySet())
			{
				IMMessage msg = selectedMessages.get(key);
				if (msg == null)
				{
					Log.w(logTag, "Selected ChatMsg is null");
					continue;
				}
				sessionKey = msg.getWith();
				if (groups.get(msg.getFrom()) != null)
				{
					groups.get(msg.getFrom()).add(msg.getUniqueId());
				} else
				{
					ArrayList<String> tmpArray = new ArrayList<>();
					tmpArray.add(msg.getUniqueId());
					groups.put(msg.getFrom(), tmpArray);
				}
			}
			for (String from : groups.keySet())
			{
				DeleteBatch batch = new DeleteBatch(sessionKey, groups.get(from));
				emitter.onNext(batch);
			}
		} else if ("session_singlechat".equals(getSessionType()))
		{
			HashMap<String, ArrayList<String>> singles = new HashMap<>();
			for (String key : selectedMessages.keySet())
			{
				IMMessage msg = selectedMessages.get(key);
				if (msg == null)
				{
					Log.w(logTag, "Selected ChatMsg is null");
					continue;
				}
				if (singles.get(msg.getWith()) != null)
				{
					singles.get(msg.getWith()).add(msg.getUniqueId());
				} else
				{
					ArrayList<String> tmpArray = new ArrayList<>();
					tmpArray.add(msg.getUniqueId());
					singles.put(msg.getWith(), tmpArray);
				}
			}
			for (String sessionKey : singles.keySet())
			{
				DeleteBatch batch = new DeleteBatch(sessionKey, singles.get(sessionKey));
				emitter.onNext(batch);
			}
		}
		emitter.onComplete();
	}

	@Override
	public void executeDefaultLoad(String keyword)
	{
		// A keyword of two or more characters is stored and searched, and an empty keyword clears
		// the search. A single character such as "a" is only logged.
		if (!TextUtils.isEmpty(keyword) && keyword.length() >= 2)
		{
			this.keyword = keyword;
			if (isSingleCheck())
			{
				// Only single_ak_cloud_check uses the check query; the group and cloud types go
				// through the manage query.
				queryForCheck(keyword, checkLimit);
			} else
			{
				loadForManage(keyword);
			}
		} else if (TextUtils.isEmpty(keyword))
		{
			this.keyword = null;
			if (isSingleCheck())
			{
				queryForCheck(null, checkLimit);
			} else
			{
				loadForManage(null);
			}
		} else
		{
			Log.w(logTag, "other br do not do sth:" + keyword);
		}
	}

	@Override
	public void queryForCheck(String key, int limit)
	{
		if (loading)
		{
			Log.w(logTag, "is loading.");
			return;
		} else
		{
			loading = true;
		}
		view.setLoadStatus(1, null);
		ResultObserver<AttachFileManageInfo> observer = checkObserver;
		if (observer != null)
		{
			observer.hashCode();
		}

		// Stored in the field because emitFirstCheckQuery reads checkLimit rather than taking it
		// as a parameter.
		checkLimit = limit;
		checkObserver = new ResultObserver<AttachFileManageInfo>()
		{
			@Override
			public void onError(Throwable e)
			{
				e.printStackTrace();
				loading = false;
			}

			@Override
			public void onComplete()
			{
				Log.i(logTag, "onCompleted");
				loading = false;
			}

			@Override
			public void onNext(AttachFileManageInfo info)
			{
				Log.i(logTag, "onNext");
				loading = false;
				if (info == null)
				{
					Log.w(logTag, "query info is null");
					return;
				}
				totalCount = info.getTotalCount();
				List<ChatMessage> tmpmessages = info.getmChatMsgs();
				// A first page replaces the list and resets filteredOffset before filtering, so
				// the offset then counts only this query's hidden messages.
				messages.clear();
				filteredOffset = 0;
				if (tmpmessages == null)
				{
					Log.w(logTag, "msgs is null");
					return;
				}
				if (totalCount == 0 || tmpmessages.size() == 0)
				{
					Log.i(logTag, "query info count is 0");
					view.notifyDataSetChanged();
					view.setLoadStatus(3, keyword);
					return;
				}
				// removeDlpFileMessages also adds the number it hid to filteredOffset.
				messages.addAll(removeDlpFileMessages(tmpmessages));
				view.notifyDataSetChanged();
				// Compares the unfiltered page size with the total. Example: a total of 5 with 5
				// fetched means everything is loaded.
				if (tmpmessages.size() == totalCount) {
					view.setLoadStatus(2, null);
				}
			}
		};
		queryObservable = Observable.create(this::emitFirstCheckQuery);
		// bindAutoDispose ties the subscription to the view's lifecycle.
		queryObservable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.as(view.bindAutoDispose())
				.subscribe(checkObserver);
	}

	@Override
	public void loadForManage(String key)
	{
		if (loading)
		{
			Log.w(logTag, "is loading.");
			return;
		} else
		{
			loading = true;
		}
		view.setLoadStatus(1, null);
		ResultObserver<AttachFileManageInfo> observer = manageObserver;
		if (observer != null)
		{
			observer.dispose();
		}

		manageObserver = new ResultObserver<AttachFileManageInfo>()
		{
			@Override
			public void onComplete()
			{
				Log.i(logTag, "onCompleted");
				loading = false;
			}

			@Override
			public void onError(Throwable e)
			{
				e.printStackTrace();
				if (e instanceof IQException)
				{
					AkeyChatUtils.handleIQException((IQException) e);
				}
				loading = false;
			}

			@Override
			public void onNext(AttachFileManageInfo info)
			{
				Log.i(logTag, "onNext");
				loading = false;
				if (info == null)
				{
					Log.w(logTag, "query info is null");
					return;
				}
				totalCount = info.getTotalCount();
				List<ChatMessage> tmpmessages = info.getmChatMsgs();
				messages.clear();
				filteredOffset = 0;
				if (tmpmessages == null)
				{
					Log.w(logTag, "msgs is null");
					return;
				}
				if (totalCount == 0 || tmpmessages.size() == 0)
				{
					Log.i(logTag, "query info count is 0");
					view.notifyDataSetChanged();
					view.setLoadStatus(3, keyword);
					return;
				}
				List<ChatMessage> filtered = removeDlpFileMessages(tmpmessages);
				// A full page (7 fetched) that still has fewer than 7 after filtering, while fewer
				// than 7 are shown, triggers the next page. Example: 7 fetched and 3 hidden leaves
				// 4 added, and the next request starts at 4 + 1 + 3 = 8. loading was already reset
				// above, so the chained call passes its guard.
				if (filtered.size() < pageSize
						&& tmpmessages.size() > 0
						&& tmpmessages.size() == pageSize
						&& messages.size() < pageSize)
				{
					//本页过滤后结果过少，继续加载下一页
					if (filtered.size() > 0)
					{
						messages.addAll(filtered);
					}
					view.notifyDataSetChanged();
					loadNextPageForManage();
					return;
				}
				messages.addAll(filtered);
				view.notifyDataSetChanged();
				if (tmpmessages.size() == totalCount)
				{
					view.setLoadStatus(2, null);
				}
			}
		};
		// The key argument goes straight to the query, while next pages read the keyword field;
		// executeDefaultLoad sets both to the same value.
		Observable.<AttachFileManageInfo>create(emitter -> emitManageQuery(key, emitter))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.as(view.bindAutoDispose())
				.subscribe(manageObserver);
	}

	@Override
	public boolean isSelectOtherOnlyReadMsg()
	{
		return onlyReadSelectedCount > 0;
	}

	@Override
	public void addSelectedMessage(ChatMessage msg)
	{
		if (selectedMessages == null || msg == null)
		{
			Log.w(logTag, "selected messages or msg is null:" + msg);
			return;
		}
		selectedMessages.put(msg.getUniqueId(), msg);
	}

	@Override
	public void cancelQuery()
	{
		if (checkObserver != null)
		{
			checkObserver.dispose();
			loading = false;
		}
	}

	private void emitFirstCheckQuery(ObservableEmitter<AttachFileManageInfo> emitter) throws Exception
	{
		// Always requests from offset 1 and reads the keyword field, not the key passed to
		// queryForCheck. A null result emits nothing, so only onComplete runs and resets loading.
		AttachFileManageInfo fileManageInfo = MessageManager.getInstance().queryMessageForCheck(targetId, 1, pageSize, checkLimit, keyword, sortType);
		if (fileManageInfo != null)
		{
			emitter.onNext(fileManageInfo);
		}
		emitter.onComplete();
	}

	private void emitNextManageQuery(ObservableEmitter<AttachFileManageInfo> emitter) throws Exception
	{
		AttachFileManageInfo fileManageInfo;
		String type = getSessionType();
		Log.i(logTag, "offset is " + filteredOffset);
		// The offset is 1-based and skips shown and hidden messages. Example: 5 shown plus 2
		// hidden gives 8.
		long offset = getCurrentCount() + 1+filteredOffset;
		String name = getName();
		// The cloud type queries by classifyId; every other type queries by name and session type
		// with the same call.
		if (isAKCloud())
		{
			fileManageInfo = MessageManager.getInstance().queryAKCloudMessageFromServer(classifyId, offset, pageSize, keyword, sortType);
		} else if (isGroupCheck())
		{
			fileManageInfo = MessageManager.getInstance().queryMessageForManage(name, type, offset, pageSize, keyword, sortType);
		} else
		{
			fileManageInfo = MessageManager.getInstance().queryMessageForManage(name, type, offset, pageSize, keyword, sortType);
		}
		if (fileManageInfo != null)
		{
			  emitter.onNext(fileManageInfo);
		}
		emitter.onComplete();
	}

	/**
	 * Keeps the server's order but swaps each message for the locally stored copy with the same
	 * unique id when one exists. The page's own list is refilled in place, so the observer
	 * receives the merged messages.
	 */
	private void emitManageQuery(String key, ObservableEmitter<AttachFileManageInfo> emitter) throws Exception
	{
		AttachFileManageInfo fileManageInfo;
		String type = getSessionType();
		if (isAKCloud())
		{
			fileManageInfo = MessageManager.getInstance().queryAKCloudMessageFromServer(classifyId, 1, pageSize, key, sortType);
		} else
		{
			fileManageInfo = MessageManager.getInstance().queryMessageForManage(getName(), type, 1, pageSize, key, sortType);
		}
		if (fileManageInfo != null)
		{
			List<ChatMessage> temp = new ArrayList<>();
			//本地有，用本地
			for (ChatMessage m : fileManageInfo.getmChatMsgs())
			{
				ChatMessage chatMessage = MessageManager.getInstance().getOneMessageByUniqueId(m.getUniqueId());
				//本地没有，就用网络
				if (chatMessage == null)
				{
					temp.add(m);
				} else
				{
					//本地全替换网络查询的消息
					temp.add(chatMessage);
				}
			}
			fileManageInfo.getmChatMsgs().clear();
			fileManageInfo.getmChatMsgs().addAll(temp);
			emitter.onNext(fileManageInfo);
		}
		emitter.onComplete();
	}

	private void emitCheckQuery(ObservableEmitter<AttachFileManageInfo> emitter) throws Exception
	{
		AttachFileManageInfo fileManageInfo;
		// The next page starts after the shown messages, 1-based: with 7 shown and none hidden it asks from 8.
		// As in the manage path, hidden messages are added to the offset.
		fileManageInfo = MessageManager.getInstance().queryMessageForCheck(targetId, getCurrentCount() + 1 + filteredOffset, pageSize, checkLimit, keyword, sortType);
		emitter.onNext(fileManageInfo);
		emitter.onComplete();
	}

	@Override
	public void loadNextPageForManage()
	{
		Log.i(logTag, "total count:" + totalCount + ",msg size:" + messages.size());
		// Hidden messages count as loaded. Example: a total of 10, 6 shown and 4 hidden gives 10
		// <= 10, so the load stops with status 2.
		if (totalCount <= (messages.size()+filteredOffset))
		{
			Log.w(logTag, "load all,do not need to load more.");
			//已加载全部
			view.setLoadStatus(2, null);
			return;
		}
		if (loading)
		{
			Log.w(logTag, "is loading.");
			return;
		} else
		{
			loading = true;
		}
		view.setLoadStatus(1, null);
		ResultObserver<AttachFileManageInfo> observer = nextManageObserver;
		if (observer != null)
		{
			observer.dispose();
		}

		nextManageObserver = new ResultObserver<AttachFileManageInfo>()
		{
			@Override
			public void onError(Throwable e)
			{
				e.printStackTrace();
				if(e instanceof IQException){
					AkeyChatUtils.handleIQException((IQException)e);
				}
				loading = false;
			}

			@Override
			public void onComplete()
			{
				Log.i(logTag, "onCompleted");
				loading = false;
			}

			@Override
			public void onNext(AttachFileManageInfo info)
			{
				Log.i(logTag, "onNext");
				// Reset before the chained call further down so that its loading guard does not
				// block it.
				loading = false;
				if (info == null)
				{
					Log.w(logTag, "query info is null");
					return;
				}
				List<ChatMessage> tmpmessages = info.getmChatMsgs();
				if (tmpmessages == null)
				{
					Log.w(logTag, "msgs is null");
					return;
				}
				//在消息的添加列表之前，过滤掉DLP发送的文件消息
				//这样做如果1页消息没有数据，则会有滑动加载更多的功能，则继续滑动至有数据为止
				tmpmessages=removeDlpFileMessages(tmpmessages);
				// Uses the same chaining rule as the first manage page: the raw page was full, but
				// fewer than pageSize remain after filtering and fewer than pageSize are shown.
				// Once 7 are shown, chaining stops.
				if (tmpmessages.size() < pageSize
						&& info.getmChatMsgs().size() > 0
						&& info.getmChatMsgs().size() == pageSize
						&& messages.size() < pageSize)
				{
					//本次结果过少
					if (tmpmessages.size() > 0)
					{
						messages.addAll(tmpmessages);
					}
					loadNextPageForManage();
				}else {
					//正常添加数据，进行 列表更新
					messages.addAll(tmpmessages);
					view.notifyDataSetChanged();
				}
			}
		};
		Observable<AttachFileManageInfo> queryObservable = Observable.create(this::emitNextManageQuery);
		queryObservable
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.as(view.bindAutoDispose())
				.subscribe(nextManageObserver);
	}

	@Override
	public void loadNextPageForCheck()
	{
		Log.i(logTag, "total count:" + totalCount + ",msg size:" + messages.size());
		// Hidden messages are counted here, as in loadNextPageForManage.
		if (totalCount <= (messages.size()+filteredOffset))
		{
			Log.w(logTag, "load all,do not need to load more.");
			//已加载全部
			view.setLoadStatus(2, null);
			return;
		}
		if (loading)
		{
			Log.w(logTag, "is loading.");
			return;
		} else
		{
			loading = true;
		}
		view.setLoadStatus(1, null);
		ResultObserver<AttachFileManageInfo> observer = checkObserver;
		if (observer != null)
		{
			observer.dispose();
		}

		// Unlike the manage path, a sparse filtered page is appended as is and never chains to
		// another request.
		checkObserver = new ResultObserver<AttachFileManageInfo>()
		{
			@Override
			public void onError(Throwable e)
			{
				e.printStackTrace();
				loading = false;
			}

			@Override
			public void onComplete()
			{
				Log.i(logTag, "onCompleted");
				loading = false;
			}

			@Override
			public void onNext(AttachFileManageInfo info)
			{
				Log.i(logTag, "onNext");
				loading = false;
				if (info == null)
				{
					Log.w(logTag, "query info is null");
					return;
				}
				List<ChatMessage> tmpmessages = info.getmChatMsgs();
				if (tmpmessages == null)
				{
					Log.w(logTag, "msgs is null");
					return;
				}
				messages.addAll(removeDlpFileMessages(tmpmessages));
				view.notifyDataSetChanged();
			}
		};
		queryObservable = Observable.create(this::emitCheckQuery);
		queryObservable
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.as(view.bindAutoDispose())
				.subscribe(checkObserver);
	}

	@Override
	public void handleSelectAttachFile(int position)
	{
		// position must be a valid index into messages. Tapping toggles selection by unique id,
		// and onlyReadSelectedCount moves with it for messages UserManager flags; the count never
		// drops below zero.
		ChatMessage chatMsg = messages.get(position);
		boolean cantSaveMsg = UserManager.getInstance().JudgeReadMsgCantSave(chatMsg);
		if (selectedMessages.containsKey(chatMsg.getUniqueId()))
		{
			selectedMessages.remove(chatMsg.getUniqueId());
			if (cantSaveMsg && onlyReadSelectedCount >0)
			{
				onlyReadSelectedCount--;
			}
		} else
		{
			addSelectedMessage(chatMsg);
			if (cantSaveMsg)
			{
				onlyReadSelectedCount++;
			}
		}
		view.refreshViewAfterSelectItem(position, selectedMessages.size());
	}

	@Override
	public void moveItemsToClassify(long classifyid, HashMap<String, ChatMessage> selected)
	{
		// Moving into the current classification only shows a toast and sends no request.
		if (classifyid == classifyId)
		{
			Log.e(logTag, "already in this classify,so return");
			view.getIBase().showToast(StringIds.msg_already_in_miyun);
		} else
		{
			view.showLoading(true);
			// Uses the map passed in, not selectedMessages; sequence numbers are sent as they are,
			// without the below-1 check used for deletion.
			List<Long> msgs = new ArrayList<>();
			for(Map.Entry<String,ChatMessage> entry:selected.entrySet()){
				msgs.add(entry.getValue().getmSeqNO());
			}
			MessageManager.getInstance().resetMsgsDirectory(classifyid, msgs)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new ResultObserver<Boolean>()
					{
						@Override
						public void onNext(Boolean result)
						{
							// On success both classification counts are adjusted. Example: old 10,
							// new 2, moving 3 gives old 7, new 5, and the title shows 7.
							if(result){
								for (String key : selected.keySet())
								{
									messages.remove(selected.get(key));
								}
								AsimMiYunClassifyItem oldItem = MessageManager.getInstance().getClassifyItem(classifyId);
								AsimMiYunClassifyItem newItem = MessageManager.getInstance().getClassifyItem(classifyid);
								if (null != oldItem)
								{
									long newResult = oldItem.getCount() - selected.size();
									oldItem.setCount(newResult);
									view.refreshMiyunClassifyTitle(newResult);
								}
								if (null != newItem)
								{
									long newResult = newItem.getCount() + selected.size();
									newItem.setCount(newResult);
								}
								view.refreshViewAfterDeleteFiles();
							}else {
								view.showToast(LocalizedStringUtil.getString(AppContextHolder.getResource(),StringIds.miyun_classify_move_fail));
							}
							view.showLoading(false);
							// The passed map is cleared whether the move succeeded or not.
							selected.clear();
						}
					});
		}
	}
	/**
	 * 移除掉由dlp发出且不显示源文件的chatMsg，以及阅后即焚的chatMsg
	 * @param tmpmessages
	 */
	private List<ChatMessage> removeDlpFileMessages(List<ChatMessage> tmpmessages)
	{
		// Works on a copy, so the caller's list keeps every message; filtered callers still
		// compare the raw size against pageSize and totalCount.
		List<ChatMessage> result=new ArrayList<>(tmpmessages);
		Iterator<ChatMessage> iterator=result.iterator();
		while (iterator.hasNext()){
			ChatMessage msg=iterator.next();
			boolean isBurnAfterReadMsg="burn_after_read".equals(msg.getDestroy());
			// A message is hidden when DLPManger says its source file must not be shown or when it
			// is burn-after-read.
			if(!DLPManger.showDLPSourceFile(msg)||isBurnAfterReadMsg){
				iterator.remove();
			}
		}
		// Because of this side effect, each fetched page has to be filtered exactly once. Example:
		// 7 in and 5 out adds 2.
		filteredOffset+=(tmpmessages.size()-result.size());
		Log.i(logTag,"removeDLPFileChatMessage offset is "+filteredOffset);
		return result;
	}

}
