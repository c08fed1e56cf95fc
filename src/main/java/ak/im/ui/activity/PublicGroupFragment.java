/*
 * Shows a searchable, paged list of public groups, driven by PublicGroupPresenterImpl through the
 * GroupListView callbacks. initViews wires search: the enter key and debounced text changes call
 * queryPublicGroup, and stopping at the last row calls loadNextPage. The presenter then calls back
 * initAdapter, notifyDataSetChanged, setLoadStatus, setTotalUser and the dialog methods. Tapping a
 * group stores it in GroupManager, then opens the chat if the user is a member or a preview
 * otherwise.
 */
package ak.im.ui.activity;

import ak.im.module.Group;
import ak.im.sdk.manager.AppConfigManager;
import ak.im.sdk.manager.GroupManager;
import android.app.ProgressDialog;
import im.ui.view.PublicGroupAdapter;
import ak.im.utils.AkeyChatUtils;
import ak.im.utils.Log;
import ak.im.utils.AutoSizeUtils2;
import ak.im.utils.LocalizedStringUtil;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ak.im.adapter.GroupListView;

import app.res.ColorRes2;
import app.res.LayoutRes2;
import app.res.ViewIds;
import app.res.StringIds;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import ak.im.presenter.GroupQueryPresenter;

import io.reactivex.functions.Consumer;

import ak.im.presenter2.PublicGroupPresenterImpl;

public class PublicGroupFragment extends BaseFragment implements GroupListView {

	private View rootView;
	private Activity activity;
	private ListView listView = null;
	private EditText searchInput;
	private TextView loadingText;
	private Context hostContext;
	private GroupQueryPresenter presenter;
	private SparseArray<Group> tempGroups;
	private Consumer searchConsumer;
	private PublicGroupAdapter groupAdapter;
	private ProgressDialog queryDialog;
	/**
	 * presenter is created last, but the listeners read the field only when they fire. textChanges
	 * emits the current text on subscribe, and the 200 ms debounce delays it past this point. An
	 * empty box then calls queryPublicGroup(null, false).
	 */
	private void initViews(View view) {
		listView = (ListView) view.findViewById(ViewIds.address_book_listview);
		searchInput = (EditText) view.findViewById(ViewIds.search_enterprise_address_book);
		searchInput.setHint(LocalizedStringUtil.getString(hostContext, StringIds.search_public_group_hint));
		searchInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						String keyword = searchInput.getText().toString()
								.trim();
						Log.w("PublicGroupFragment", "search key:" + keyword);
						// Only a trimmed keyword of two or more characters is searched. Returning
						// false lets the key event continue to default handling.
						if (!TextUtils.isEmpty(keyword) && keyword.length() >= 2) {//只要回车的时候才进行搜索
							presenter.queryPublicGroup(keyword, false);
						}
					}
				}
				return false;
			}
		});
		searchConsumer = new Consumer<CharSequence>() {
			@Override
			public void accept(CharSequence charSequence) {
				// "a" triggers nothing, "ab" queries "ab", and empty or whitespace-only text
				// queries with null.
				String word = charSequence != null ? charSequence.toString().trim() : null;
				if (!TextUtils.isEmpty(word) && word.length() >= 2) {
					presenter.queryPublicGroup(word, false);
				} else if (TextUtils.isEmpty(word)) {
					presenter.queryPublicGroup(null, false);
				}
			}
		};

		RxTextView.textChanges(searchInput).debounce(200, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread()).subscribe(searchConsumer);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling stops with the last item visible. getCount
				// includes the loading footer once added, so with 20 rows the footer at index 20
				// triggers it.
				if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					presenter.loadNextPage();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}
		});

		presenter = new PublicGroupPresenterImpl(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		activity = getActivity();
		this.hostContext = getActivity();
		rootView = inflater.inflate(LayoutRes2.fragment_address_book, container, false);
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		presenter.destroy();
		if (searchConsumer != null)
			searchConsumer = null;
	}

	private void onGroupItemClick(AdapterView parent, View view, int position, long idx) {
		Log.i("PublicGroupFragment", "click this view");
		// The adapter must tag each row view under this same hashCode key, or taps are ignored.
		Object tag = view.getTag(PublicGroupAdapter.VIEW_TAG_KEY.hashCode());
		if (tag instanceof Group) {
			Group temp = (Group) tag;
			// A one-entry array keyed by the group's simple-name hash is handed to GroupManager
			// before either screen opens.
			tempGroups = new SparseArray<>(1);
			tempGroups.put(temp.getSimpleName().hashCode(), temp);
			GroupManager.getInstance().setmTempGroups(tempGroups);
			if (GroupManager.getInstance().isMemberInGroupByName(
					AppConfigManager.getInstance().getUsername(), temp.getName()))
				AkeyChatUtils.startChatActivity(getActivity(), temp.getName(), null, "group", null);
			else {
				Intent intent = new Intent();
				intent.setClass(activity, GroupPreviewActivity.class);
				intent.putExtra("aim_group", temp.getSimpleName());
				startActivity(intent);
			}
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void dismissQueringDialog() {
		if (queryDialog != null && queryDialog.isShowing()) {
			queryDialog.dismiss();
		}
	}

	@Override
	public void initAdapter(List<Group> groups) {
		// The adapter is built once, so later calls keep the first groups list; the item click
		// listener is reset on every call.
		if (groupAdapter == null)
			groupAdapter = new PublicGroupAdapter(activity, groups);
		if (listView.getAdapter() == null)
			listView.setAdapter(groupAdapter);
		listView.setOnItemClickListener((parent, view, position, id) -> onGroupItemClick(parent, view, position, id));
	}

	@Override
	public void notifyDataSetChanged() {
		if (groupAdapter != null)
			groupAdapter.notifyDataSetChanged();
		listView.setVisibility(View.VISIBLE);
		// loadingText is inflated once and added as a non-selectable footer only when the list has
		// none yet.
		if (listView.getFooterViewsCount() == 0) {//如果当前已经有footer view了.就不需要添加
			if (loadingText == null) {
				LayoutInflater li = LayoutInflater.from(activity);
				loadingText = (TextView) li.inflate(LayoutRes2.bottom_loading_txt, listView, false);
			}
			listView.addFooterView(loadingText, null, false);
		}
	}

	@Override
	public void setTotalUser(long total) {
		// The host must be AddressBookActivity or the cast throws. The title is refreshed only
		// while the host's current index is 1.
		AddressBookActivity ac = (AddressBookActivity) getActivity();
		if (null != ac) {
			ac.setmTotalGroups(total);
			if (ac.getmCurrentIndex() == 1)
				ac.setTitleByCurentFragment(1);
		}
	}

	@Override
	public void setLoadStatus(int status, String groupName) {
		if (status == 1) {
			if (loadingText != null) {
				loadingText.setText(LocalizedStringUtil.getString(hostContext, StringIds.loading));
			}
		} else if (status == 2) {
			if (loadingText != null) {
				loadingText.setText(String.format(
						LocalizedStringUtil.getString(hostContext, StringIds.total_x_groups),
						groupAdapter.getCount()));
			}
		} else if (status == 3) {
			if (loadingText != null) {
				if (TextUtils.isEmpty(groupName))
					loadingText.setText(LocalizedStringUtil.getString(hostContext, StringIds.nothing_group1));
				else
					loadingText.setText(String.format(
							LocalizedStringUtil.getString(hostContext, StringIds.nothing_group2)
							, groupName));
			}
		} else if (status == 4) {
			loadingText.setText(LocalizedStringUtil.getString(getContext(), StringIds.load_complete));
			loadingText.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getActivity()), ColorRes2.white));
		}
	}

	private void onQueryCancel(DialogInterface dialog) {
		Log.i("PublicGroupFragment", "cancel querying public group.");
		presenter.cancelQuery();
	}

	@Override
	public void showQueringDialog() {
		if (activity == null) {
			Log.w("PublicGroupFragment", "host activity is null");
			return;
		}
		if (queryDialog == null) {
			queryDialog = new ProgressDialog(activity);
			queryDialog.setOnCancelListener(dialog -> onQueryCancel(dialog));
			queryDialog.setTitle(LocalizedStringUtil.getString(hostContext, StringIds.querying_pls_wait));
		}
		if (getActivity()!=null)
			AutoSizeUtils2.cancelAutoSize(getActivity());
		queryDialog.show();
	}
}
