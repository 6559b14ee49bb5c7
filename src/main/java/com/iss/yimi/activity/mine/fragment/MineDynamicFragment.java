/*
 * Shows a paged list of talk posts, either the user's own talks or the ones they have read, chosen
 * by the type argument. The first page loads only once, when the fragment is both visible and
 * attached. Pull-to-refresh and load-more both request pages through the base fragment's handler,
 * and handlerMessage merges each page into the shared items list. The adapter calls back into this
 * fragment for sharing, commenting, opening details and profile checks. Detail and profile screens
 * report back through onActivityResult, which patches the list or runs a deferred action.
 */
package com.iss.yimi.activity.mine.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.iss.mikejz.R;
import com.iss.yimi.activity.account.FirstUpdateInfoActivity;
import com.iss.yimi.activity.account.FirstVerifyMobileActivity;
import com.iss.yimi.activity.mine.UserCenterActivity;
import com.iss.yimi.activity.mine.operate.FriendTalkOperate;
import com.iss.yimi.activity.mine.operate.PlazaTalkOperate;
import com.iss.yimi.activity.service.MicunAssociateCompanyActivity;
import com.iss.yimi.activity.service.MicunTalkDetailActivity;
import com.iss.yimi.activity.service.adapter.MiCunListAdapter;
import com.iss.yimi.activity.service.model.Comment;
import com.iss.yimi.activity.service.model.MiCunItemModel;
import com.iss.yimi.config.ApiUrls;
import com.iss.yimi.fragment.BaseFragment;
import com.iss.yimi.model.ShareItem;
import com.iss.yimi.model.User;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.CommentSend;
import com.iss.yimi.view.SharePopup;
import com.iss.yimi.widget.xlistview.XListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;

import org.json.JSONObject;

public class MineDynamicFragment extends BaseFragment implements MiCunListAdapter.TalkOperateListener {


	/**
	 * These three codes are handler message "what" values, not activity request codes; each must
	 * stay distinct so handlerMessage can tell the operations apart.
	 */
	private final int talkRequestCode = 10000;
	private final int readRequestCode = 10001;
	private final int commentRequestCode = 10002;


	public static final int REQUEST_CODE_WORK_DETAIL = 20100;

	public static final int REQUEST_CODE_TALK_DETAIL = 20101;

	public static final int REQUEST_CODE_UPDATE_INFO = 20102;
	public static final int REQUEST_CODE_VERIFY_MOBILE = 20103;


	private XListView listView;
	private View headerView;

	private boolean loaded = false;
	private boolean userVisible = false;

	/**
	 * Action the adapter wanted to perform before the user was sent to complete their profile or
	 * verify their mobile; it runs once after a successful return and is discarded otherwise.
	 */
	private MiCunListAdapter.PendingAction pendingAction;

	private int type = TYPE_TALK;
	private MiCunListAdapter adapter = null;
	private ArrayList<MiCunItemModel> items = new ArrayList<MiCunItemModel>();

	private CommentSend commentSend = null;

	// page to load next; -1 once the last page has been loaded
	private int pageNo = 1;
	private String account = null;

	private static final String TYPE_KEY = "type";


	public static final int TYPE_TALK = 0;
	public static final int TYPE_READ = 1;


	private SharePopup shareDialog;


	/**
	 * Stores the type in the arguments so it survives recreation; onCreate reads it back.
	 */
	public static MineDynamicFragment newInstance(int type) {
		MineDynamicFragment fragment = new MineDynamicFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(TYPE_KEY, type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On first creation the type comes from the arguments, defaulting to TYPE_TALK; after
		// recreation it comes from the saved state written in onSaveInstanceState.
		if (savedInstanceState == null) {
			type = getArguments().getInt(TYPE_KEY, TYPE_TALK);
		} else {
			type = savedInstanceState.getInt(TYPE_KEY);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(TYPE_KEY, type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mine_dynamic_fragment, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews(getView());
		// The load can start from here or from setUserVisibleHint, whichever comes last; the
		// loaded flag makes sure only the first one fires.
		if (userVisible && !loaded) {
			loaded = true;
			switch (type) {
			case TYPE_TALK:
				loadTalks(pageNo,true);
				break;
			case TYPE_READ:
				loadReads(pageNo,true);
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (items != null) {
			items.clear();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		userVisible = isVisibleToUser;

		// The hint may arrive before the fragment is attached, when getActivity() is null; in that
		// case only userVisible is recorded and onActivityCreated starts the load.
		if (getActivity() != null && isVisibleToUser && !loaded) {
			loaded = true;
			switch (type) {
			case TYPE_TALK:
				loadTalks(pageNo,true);
				break;
			case TYPE_READ:
				loadReads(pageNo,true);
				break;
			}
		}

	}

	private void initViews(View view) {

		listView = (XListView) view.findViewById(R.id.list);
		// Load-more stays off until a full page arrives in handlerMessage.
		listView.setPullLoadEnable(false);

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		adapter = new MiCunListAdapter(getActivity()
				.getApplicationContext(), items, dm);

		// Read times are shown only in the TYPE_READ list.
		adapter.setShowReadTime(type != TYPE_TALK);
		adapter.setITalkOperate(this);

		LayoutInflater inflater = LayoutInflater.from(getActivity());

		headerView = inflater.inflate(R.layout.service_micun_header_layout,
				null);

		// The header is not selectable, but it still takes list position 0, so clicks must
		// subtract the header count.
		listView.addHeaderView(headerView, null, false);
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.XListViewListener() {

			@Override
			public void onRefresh() {
				// Resetting pageNo to 1 makes handlerMessage clear the old items before adding the
				// new page.
				if (type == TYPE_TALK) {
					pageNo = 1;
					loadTalks(pageNo,true);
				} else {
					pageNo = 1;
					loadReads(pageNo,true);
				}			
			}

			@Override
			public void onLoadMore() {
				// pageNo is already the next page here, or -1 after the last one, in which case
				// the loader returns early.
				if (type == TYPE_TALK) {
					loadTalks(pageNo,true);
				} else {
					loadReads(pageNo,true);
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				MiCunItemModel entity = (MiCunItemModel) adapter
						.getItem(position
								- listView.getHeaderViewsCount());
				Bundle bundle = new Bundle();
				bundle.putSerializable("micun_item_model", entity);
				startActivityForResultWithBundle(
						MicunTalkDetailActivity.class, bundle,
						REQUEST_CODE_TALK_DETAIL);
			}
		});
	}

	/**
	 * Called after a page is merged in; stops both indicators and stamps the current time as the
	 * last refresh time.
	 */
	public void refreshFinished() {
		listView.stopRefresh();
		listView.stopLoadMore();

		String str = FormatDataUtils.formatDate("yyyy-MM-dd HH:mm",
				System.currentTimeMillis());
		listView.setRefreshTime(str);
	}

	/**
	 * Used when the login check fails; besides stopping both indicators it turns off load-more.
	 */
	public void loadMoreFinished() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setPullLoadEnable(false);
	}

	/**
	 * The parameter shadows the field; the guard stops any request once the field has reached -1
	 * and been passed in.
	 */
	private void loadTalks(int pageNo,boolean refresh) {
		if (pageNo < 0)
			return;
		if (refresh) {
			listView.startRefresh();
		}
		final PlazaTalkOperate talkOperate = new PlazaTalkOperate();
		Bundle bundle = new Bundle();

		// When no account is set, the logged-in user's account is used.
		String userAccount = StringUtils.isEmptyString(account) ?
				UserManager.getInstance().loadUser(getActivity().getApplicationContext()).getAccount() : account;
		bundle.putString("account", userAccount);

		// Later pages are keyed by the last loaded talk's id instead of a page number, so the list
		// must keep the server's order.
		if (pageNo > 1) {
			if (items.size() > 0) {
				MiCunItemModel entity = items.get(items.size() - 1);
				bundle.putString("talk_id", entity.getTalk_id());
			}
		}
		talkOperate.loadTalks(getActivity().getApplicationContext(),
				bundle, getHandler(), talkRequestCode);
	}

	private void loadReads(int pageNo,boolean refresh) {
		if (pageNo < 0)
			return;
		if (refresh) {
			listView.startRefresh();
		}
		final FriendTalkOperate talkOperate = new FriendTalkOperate();
		Bundle bundle = new Bundle();
		// Read history pages use the read time of the last loaded item as the cursor; the first
		// page sends an empty bundle.
		if (pageNo > 1) {
			if (items.size() > 0) {
				MiCunItemModel entity = items.get(items.size() - 1);
				bundle.putString("readtime", entity.getRead_time());
			}
		}

		talkOperate.loadTalks(getActivity().getApplicationContext(),
				bundle, getHandler(), readRequestCode);
	}

	@Override
	public void handlerMessage(Message msg) {
		switch (msg.what) {
		case talkRequestCode: {
			PlazaTalkOperate talkOperate = (PlazaTalkOperate) msg.obj;
			if (!talkOperate.verifyLoginAndToast(getActivity()
					.getApplicationContext())) {
				loadMoreFinished();
				return;
			}

			// A page-1 result replaces the list; any later page is appended.
			if (pageNo == 1) {
				items.clear();
			}

			items.addAll(talkOperate.getTalks());
			adapter.notifyDataSetChanged();
			refreshFinished();

			// Exactly 30 or more results means another page may exist. For example, 30 talks on
			// page 1 give pageNo 2 with load-more enabled; 12 talks on page 2 then give pageNo -1
			// with load-more disabled.
			if (talkOperate.getTalks().size() >= 30) {
				pageNo++;
				listView.setPullLoadEnable(true);
			} else {
				pageNo = -1;
				listView.setPullLoadEnable(false);
			}
			break;
		}
		case readRequestCode: {
			FriendTalkOperate talkOperate = (FriendTalkOperate) msg.obj;
			if (!talkOperate.verifyLoginAndToast(getActivity()
					.getApplicationContext())) {
				loadMoreFinished();
				return;
			}
			if (pageNo == 1) {
				items.clear();
			}
			items.addAll(talkOperate.getTalks());
			adapter.notifyDataSetChanged();
			refreshFinished();
			if (talkOperate.getTalks().size() >= 30) {
				pageNo++;
				listView.setPullLoadEnable(true);
			} else {
				pageNo = -1;
				listView.setPullLoadEnable(false);
			}
			break;
		}

		// Only a verified comment result refreshes the rows, closes the comment box and shows the
		// success toast; otherwise the box stays open.
		case commentRequestCode:
			BaseOperate operate = (BaseOperate) msg.obj;
			if (operate
					.verifyLoginAndToast(getActivity().getApplicationContext())) {
				if (type == TYPE_TALK) {
					adapter.notifyDataSetChanged();
				} else {
					adapter.notifyDataSetChanged();
				}

				if (commentSend != null) {
					commentSend.dismiss();
				}

				Toast.makeText(getActivity(),
						getString(R.string.v4_micun_comment_success),
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Both profile screens resume the same way: rows are redrawn for the updated user,
			// then the deferred adapter action runs once and is cleared.
			case REQUEST_CODE_UPDATE_INFO:
			case REQUEST_CODE_VERIFY_MOBILE:
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				if (pendingAction != null) {
					pendingAction.run();
				}
				pendingAction = null;
				break;
			case REQUEST_CODE_TALK_DETAIL:
				MiCunItemModel item = (MiCunItemModel) data
						.getSerializableExtra("request_micun_item_model");

				// indexOf matches the returned model through its equals; if nothing matches, the
				// list is left unchanged.
				int index = items.indexOf(item);
				if (index >= 0) {
					items.remove(index);
					
					// The returned copy replaces the old entry in place, unless the detail screen
					// flagged the talk as deleted, in which case the entry is just removed.
					boolean delete = data.getBooleanExtra("request_micun_item_model_del", false);
					if(!delete){
						items.add(index, item);
					}

					adapter.notifyDataSetChanged();
				}
				break;
			}
		} else {
			// Cancelling either profile screen drops the deferred action so it cannot run later.
			if (REQUEST_CODE_UPDATE_INFO == requestCode) {
				pendingAction = null;
			} else if (REQUEST_CODE_VERIFY_MOBILE == requestCode) {
				pendingAction = null;
			}
		}

	}

	private void shareTalk(final MiCunItemModel talkItem) {

		ShareItem item = new ShareItem();
		item.setShare_source("3");
		item.setTitle(getString(R.string.share_title_shuoshuo));
		item.setTalkContent(getActivity(), talkItem.getContent());
		item.setId(talkItem.getTalk_id());
		item.setUrl(ApiUrls.getTalkShareUrl(talkItem
				.getTalk_id()));

		// Any popup already open is dismissed before a new one replaces it.
		if (shareDialog != null) {
			shareDialog.dismiss();
		}

		shareDialog = new SharePopup(getActivity());
		shareDialog.setShareItem(item);
		shareDialog.setSnsPostListener(new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int stCode,
					SocializeEntity entity) {
				// Only status 200 counts as a share; the count is kept as a string, so "4" becomes
				// "5".
				if (stCode == 200) {
					talkItem.setShare_count(String.valueOf(Integer
							.valueOf(talkItem.getShare_count())
							+ 1));
					adapter.notifyDataSetChanged();
				}
			}
		});

		shareDialog.show(getActivity().getWindow().getDecorView());
	}

	@Override
	public void onAccountClick(String account, String url) {
		Intent intent = new Intent(getActivity(),
				UserCenterActivity.class);
		intent.putExtra("account", account);
		startActivity(intent);
	}

	@Override
	public void goToMicunPubOperate(MiCunItemModel entity) {
		shareTalk(entity);
	}

	@Override
	public void goToMicunDetailOperate(MiCunItemModel entity) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("micun_item_model", entity);
		startActivityForResultWithBundle(MicunTalkDetailActivity.class,
				bundle, REQUEST_CODE_TALK_DETAIL);
	}

	@Override
	public void onCommentAction(TextView tvAction,
			MiCunItemModel model, Comment comment, int position) {
		// A new comment box is created for each action; the field keeps the latest one so
		// handlerMessage can dismiss it.
		commentSend = new CommentSend(getActivity());
		commentSend.showAt(tvAction, model, comment, position);
		commentSend.setCallBack(new CommentSend.CallBack() {

			@Override
			public void doBack(BaseOperate operate) {
				// The result is posted through the handler so that handlerMessage processes it
				// like the load results.
				getHandler().sendMessage(
						getHandler().obtainMessage(commentRequestCode,
								operate));
			}
		});
	}

	@Override
	public void goToLogin(MiCunListAdapter.PendingAction action) {

	}

	@Override
	public void goToUpdateInfo(MiCunListAdapter.PendingAction action) {
		// The action is kept so onActivityResult can run it once the profile screen returns OK.
		pendingAction = action;

		Bundle bundle = new Bundle();
		User user = UserManager.getInstance().loadUser(getActivity());
		if (user != null) {
			bundle.putInt("type", 1);
			bundle.putString("nick", user.getNick_name());
			bundle.putString("avatar", user.getAvatar());
			startActivityForResultWithBundle(FirstUpdateInfoActivity.class,
					bundle, REQUEST_CODE_UPDATE_INFO);
		}
	}

	@Override
	public void goToUpdateMobile(MiCunListAdapter.PendingAction action) {
		// The action is stored first; it runs only if the user confirms the prompt and
		// verification returns OK.
		pendingAction = action;
		User user = UserManager.getInstance().loadUser(getActivity());
		if (user == null) {
			return;
		}
		DialogUtils.showPromptWithDismiss(getActivity(), 0, false, getResources().getString(
				R.string.prompt), getString(R.string.prompt_identity_renzhen),
				getResources().getString(R.string.bind), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivityForResultWithBundle(
								FirstVerifyMobileActivity.class, null,
								REQUEST_CODE_VERIFY_MOBILE);
					}
				}, null);
	}


	@Override
	public void goInfoFromPatch(String module_info) {

		LogUtils.e("goInfoFromPatch", "MineDynamicFragment");

		try {
			Bundle bundle = new Bundle();
			// Copies type and id, and nick_name renamed to company_name, from the JSON into the
			// bundle; a parse failure is caught, logged, and no screen opens.
			JSONObject object = new JSONObject(module_info);
			if (object.has("type")) {
				bundle.putSerializable("type", object.optString("type"));
			}
			if (object.has("id")) {
				bundle.putSerializable("id", object.optString("id"));
			}
			if (object.has("nick_name")) {
				bundle.putSerializable("company_name",
						object.optString("nick_name"));
			}

			startActivityWithBundleAndFinish(MicunAssociateCompanyActivity.class, bundle,
					false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
