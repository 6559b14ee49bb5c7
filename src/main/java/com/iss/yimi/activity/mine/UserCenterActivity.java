/*
 * Shows one account's profile and a single action button that either sends a message, accepts a
 * pending friend request or adds the account as a friend. The account comes from the intent
 * extras, optionally with a JSON profile. Without that JSON, the profile is fetched with
 * FriendListRequest, and photo thumbnails are always fetched with PhotoListOperate; both replies
 * arrive in handlerMessage through the handler. The contact found in ContactManager, the
 * "is_friend" field and the stored Verify rows together decide the button's mode. A login is
 * required: onResume opens LoginActivity, and a successful login runs initViews. The top-right
 * menu edits the remark or removes the roster entry through ContactManager and
 * XmppConnectionManager.
 */
package com.iss.yimi.activity.mine;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iss.mikejz.R;
import com.iss.yimi.AppIds;
import com.iss.yimi.BaseImActivity;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.account.request.FriendListRequest;
import com.iss.yimi.activity.mine.operate.PhotoListOperate;
import com.iss.yimi.activity.msg.ImChatActivity;
import com.iss.yimi.activity.msg.contact.ChatSessionManager;
import com.iss.yimi.activity.msg.contact.ContactManager;
import com.iss.yimi.activity.msg.contact.XmppConnectionManager;
import com.iss.yimi.activity.msg.model.ImContact;
import com.iss.yimi.db.model.Verify;
import com.iss.yimi.model.User;
import com.iss.yimi.net.BaseOperate.OperateCallback;
import com.iss.yimi.util.DbManager;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.FormatDataUtils;
import com.iss.yimi.util.ImageLoader;
import com.iss.yimi.util.LogUtils;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.UserManager;
import com.iss.yimi.view.CircularButton;
import com.iss.yimi.view.PopupMenu;
import com.iss.yimi.view.PopupMenu.MenuItem2;
import com.iss.yimi.view.RectImageView;
import com.iss.yimi.view.RoundImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.a.a.aj;
import org.a.a.ak;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微村系统好友详细信息页
 */
public class UserCenterActivity extends BaseImActivity implements OnClickListener {
    /**
     * 接收好友账号参数的key
     */
    public static final String ACCOUNT_KEY = "account";
    /**
     * 接收微村users对象字符串JSON key
     */
    public static final String JSON_KEY = "json";

    /**
     * FLAG_ONE is sent as the "flag" parameter of the profile request in loadFriendInfo.
     */
    private final int FLAG_ONE = 1;
    private final int FLAG_TWO = 2;

    /**
     * 请求好友信息
     */
    private final int MSG_FRIEND_INFO = 10000;
    /**
     * 请求好友咪村数据
     */
    private final int MSG_FRIEND_STATUS = 10001;

    /**
     * These request codes tell onActivityResult whether it is returning from the remark editor or
     * from the login screen.
     */
    private final int REQUEST_REMARK = 20000;
    private final int REQUEST_LOGIN = 20001;

    private LinearLayout disabledUserLayout;

    /**
     * friendName is resolved through ContactManager rather than taken from the profile JSON, so a
     * remark set for the contact takes precedence when shown.
     */
    private String friendAccount = null;
    private String friendName = null;
    private JSONObject friendInfo = null;
    private ArrayList<JSONObject> friendInfoList = null;

    private CircularButton actionButton = null;
    /**
     * The roster entry for friendAccount; when it is null, updateActionButton treats the account
     * as not a friend.
     */
    private ImContact contact = null;
    private PopupMenu morePopup = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_user_center_activity);

        // When there is no login, the views are left unbound here; onActivityResult calls
        // initViews after a successful login.
        if (UserManager.getInstance().hasLoginInfo(this)) {
        	initViews();
        }
    }

    @Override
    protected void onResume() {
	    super.onResume();
	    if (!UserManager.getInstance().hasLoginInfo(this)) {	//没有登录
	        startOtherActivity(LoginActivity.class, null, REQUEST_LOGIN);
	    }
    }

    private void initViews() {
        setTitle(getString(R.string.mine_friend_detail));
        setBtnLeft(R.drawable.btn_back, this);
        disabledUserLayout = (LinearLayout) findViewById(R.id.disable_user_layout);
        
        // 初始化咪村点击事件
        findViewById(R.id.micun_item).setOnClickListener(this);

        // 检查是否含有初始化数据
        try {
            // When the intent has no extras, getExtras() returns null and the NullPointerException
            // branch shows a toast and returns before anything is bound or loaded.
            friendAccount = getIntent().getExtras().getString(ACCOUNT_KEY);
            String userJson = getIntent().getExtras().getString(JSON_KEY);
            if (userJson != null) {
                // Malformed JSON falls into the JSONException branch, which leaves friendInfo null
                // so that the profile is fetched from the server.
                friendInfo = new JSONObject(userJson);
            }
        } catch (NullPointerException e) {
            // 参数异常
            DialogUtils.showToast(this, getString(R.string.error_missing_parameter));
            return;
        } catch (JSONException e) {
            // JSON转换异常
            friendInfo = null;
        }

		// The contact must be looked up before binding, because updateActionButton reads it.
		contact = ContactManager.getInstance().findContact(friendAccount);
        if (friendInfo == null) {
			// 数据尚未存在，从服务器请求该好友
			loadFriendInfo(friendAccount);
		} else {
			// 直接绑定初始化信息
			bindUserInfo(friendInfo);
		}

		// 查询好友咪村数据
		loadFriendStatus();

        // 获取本人帐号
        User user = UserManager.getInstance().loadUser(this);
        if (user != null) {
            // On the user's own profile the right-hand title button is hidden.
            if (user.getAccount().equalsIgnoreCase(friendAccount)) {
                // 隐藏改变备注
                findViewById(R.id.include_title_btn_right).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 绑定好友详细信息
     */
    private void bindUserInfo(JSONObject friendInfo) {
        // 绑定头像
        ImageLoader.getInstance().displayImage(
                this,
                (RoundImageView) findViewById(R.id.v3_mine_avatar),
                friendInfo.optString("avatar"));
        
        // 绑定姓名
        friendName = ContactManager.getInstance().resolveDisplayName(this, friendAccount);
        ((TextView) findViewById(R.id.v3_mine_name)).setText(friendName);
        // 绑定性别
        Drawable womanImg = "女".equals(friendInfo.optString("sex")) ? getResources().getDrawable(R.drawable.v4_user_woman) : null;
        // The second check overrides the first: "男" picks the man icon, "女" keeps the woman icon,
        // and any other value leaves no icon.
        womanImg = "男".equals(friendInfo.optString("sex")) ? getResources().getDrawable(R.drawable.v4_user_man) : womanImg;
        if (womanImg != null) {
            // setCompoundDrawables does not size drawables itself, so the bounds are set from the
            // drawable's minimum size.
            womanImg.setBounds(0, 0, womanImg.getMinimumWidth(), womanImg.getMinimumHeight());
        }
        ((TextView) findViewById(R.id.v3_mine_name)).setCompoundDrawables(null, null, womanImg, null);
        
        // 绑定手机号
        if (friendInfo != null) {
			((TextView) findViewById(R.id.v3_mine_mobile)).setText(friendInfo.optString("mobile"));
		}
        
        // 绑定签名
        ((TextView) findViewById(R.id.mine_sign)).setText(friendInfo.optString("signature"));
        // 绑定家乡
        String homeInfo = FormatDataUtils.joinProvinceCity(
        		friendInfo.optString("home_province"),
        		friendInfo.optString("home_city"));
        ((TextView) findViewById(R.id.mine_home_city)).setText(homeInfo);
        // 绑定所在地
        String currentCityInfo = FormatDataUtils.joinProvinceCity(
        		friendInfo.optString("live_province"),
        		friendInfo.optString("live_city"));
        ((TextView) findViewById(R.id.mine_current_city)).setText(currentCityInfo);
        
        // 绑定按钮数据，加入联系人 or 发送消息
        updateActionButton(friendInfo);
    }

    /**
     * 刷新操作按钮状态
     */
    private void updateActionButton(JSONObject friendInfo) {
        actionButton = ((CircularButton) findViewById(R.id.mine_user_center_submit));

        // -1 is used when the field is missing. A null contact forces 0 whatever the JSON says;
        // for example, is_friend 1 with no roster entry still shows the add or accept button,
        // unless the account is the user's own.
        int isFriend = -1;
        if (friendInfo != null) {
			isFriend = friendInfo.optInt("is_friend", -1);
		}

        if (contact == null) {
        	isFriend = 0;
        }
        
        // 是否本人
        User user  = UserManager.getInstance().loadUser(this);
        // The user's own account is treated as a friend, which gives the send-message mode.
        if (isFriend == 0 && user != null && user.getAccount().equalsIgnoreCase(friendAccount)) {
			isFriend = 1;
		}

        if (isFriend == 1) {	//已经是好友
            // 顯示右上角更多选项、加载底部发消息按钮
            if (user != null && user.getAccount().equalsIgnoreCase(friendAccount)) {
                // 隐藏改变备注
                setBtnRight(0, null);
            } else {
            	// The more menu appears only for a friend who is not the user, since the menu acts
            	// on that contact.
            	setBtnRight(R.drawable.btn_more, this);
            }
            actionButton.setText(getString(R.string.mine_user_send));
            actionButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Uses the contact's JID when there is one; otherwise the account plus a fixed
                    // host suffix is used as the jid.
                    bundle.putString("jid", contact != null ? contact.getJID() : friendAccount + "@127.0.0.1");
                    bundle.putInt("chat_type", 1);
                    startOtherActivity(ImChatActivity.class, bundle);
                }
            });
        } else {
        	//获得user类
        	User user0 = UserManager.getInstance().loadUser(this);
        	if (user0 != null && user0.getAccount() != null) {
        		//获得所有与该用户关联的好友申请	
            	List<Verify> verifies = DbManager.getInstance().getDatabase(getApplicationContext()).findAllByWhere(
        		        Verify.class, "user_name = '" + user0.getAccount().replace("'", "''") + "'","timestamp desc");
        		if(verifies != null) {
        			for (int i = 0;i<verifies.size();i++) {
        				final String groupName = verifies.get(i).getGroup_name();
        				// A row matches when the part of group_name before '@' equals
        				// friendAccount and its msg_type is 100. The first match switches the
        				// button to accept mode and returns.
        				if (friendAccount.equals(groupName.split("@")[0])
        						&& verifies.get(i).getMsg_type() == 100) {
        					setBtnRight(0, null);
        					actionButton.setText(getString(R.string.verify_friend_agreen)); //显示接受好友按钮
        					actionButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // When the connection needs reconnecting, the tap only calls
                                    // checkConnection and does nothing else.
                                    if (XmppConnectionManager.getInstance().isNeedReconnection())
                                    {
                                        checkConnection();
                                    } else {
                                        aj connection = XmppConnectionManager.getInstance().getConnection(UserCenterActivity.this);
                                        if (connection != null) {
                                        	// After accepting, the contact is looked up again; the
                                        	// more button is shown only if the new roster entry is
                                        	// found.
                                        	ContactManager.getInstance().acceptSubscription(UserCenterActivity.this,connection,groupName);//接受好友请求
                                        	contact = ContactManager.getInstance().findContact(friendAccount);
                                        	setBtnRight(contact != null ? R.drawable.btn_more : 0, contact != null ? UserCenterActivity.this : null);
                                        	actionButton.setText(getString(R.string.mine_user_send));
                                            actionButton.setOnClickListener(new OnClickListener() {

                                                 @Override
                                                 public void onClick(View v) {
                                                	 try {
                                                         // 跳转到聊天界面
                                                         Bundle bundle = new Bundle();
                                                         // After an accept, the chat opens with the stored
                                                         // group_name as the jid.
                                                         bundle.putString("jid", groupName);
                                                         bundle.putInt("chat_type", 1);
                                                         startOtherActivity(ImChatActivity.class, bundle);
                                                     } catch (Exception e) {
                                                         e.printStackTrace();
                                                     }
                                                 }
                                            });
                                        }
                                    }
                                }
                            });
        					// Returning here skips the add-friend setup below.
        					return;
        				}
        			}
        		}
        	}
        	// Reached when no pending request matched, or when the user could not be loaded; it
        	// shows the add button without a more menu.
        	setBtnRight(0, null);
            actionButton.setText(getString(R.string.mine_user_add));	//显示添加好友按钮
            actionButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                	if (XmppConnectionManager.getInstance().isNeedReconnection())
                    {
                        checkConnection();
                    } else {
                        // 提示输入验证消息页面
                        if (friendAccount != null) {
                        	Bundle bundle = new Bundle();
                        	bundle.putString("friend_account", friendAccount);
                        	// The request itself is sent from AddFriendReasonActivity, which
                        	// receives only the account.
                        	startOtherActivity(AddFriendReasonActivity.class, bundle);
                        }
                    }
                }
            });
        }
    }

    /**
     * 显示咪村头像
     */
    private void showMicunItems(ArrayList<JSONObject> friendStatus) {
        // 对数据进行有效性判断
        if (friendStatus == null || friendStatus.size() == 0) {
			// An empty or null list leaves the photo row as the layout defines it.
			return;
		}

        // 显示咪村头像
        findViewById(R.id.micun_item).setVisibility(View.VISIBLE);
        // 下载图片
        for (int i = 0, length = Math.min(3, friendStatus.size()); i < length; i++) {
            JSONObject object = friendStatus.get(i);
            try {
                Field field = AppIds.HotWordIds.class.getDeclaredField("micun_item_pic_" + i);
                int id = Integer.parseInt(field.get(null).toString());

                // 下载图片
                if (id > 0) {
                    ImageLoader.getInstance().displayImage(
                            getApplicationContext(),
                            (RectImageView) findViewById(id),
                            object.optString("thumbnail_img"));
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 抓取好友信息
     */
    private void loadFriendInfo(final String h_account) {
        // 检查账号是否合法
        if (StringUtils.isEmptyString(h_account)) {
			// An empty account sends no request, so the profile stays unbound.
			return;
		}
        // 请求数据，加载用户详情
        final FriendListRequest request = new FriendListRequest();
        Bundle bundleA = new Bundle();
        bundleA.putString("account", h_account);
        bundleA.putString("flag", FLAG_ONE + "");
        request.request(getApplicationContext(), bundleA, new OperateCallback() {
            @Override
            public void onFinished() {
                if (request != null) {
					getHandler().sendMessage(
					        getHandler().obtainMessage(MSG_FRIEND_INFO,
					                request));
				}
            }
        });
    }

    /**
     * 抓取好友数据
     */
    private void loadFriendStatus() {
        // The result is read in handlerMessage through isSuccess and getPhotos.
        final PhotoListOperate statusLoader = new PhotoListOperate();
        Bundle bundle = new Bundle();
        bundle.putString("username", friendAccount);
        statusLoader.request(getApplicationContext(), bundle, new OperateCallback() {
            @Override
            public void onFinished() {
                if (statusLoader != null) {
					getHandler().sendMessage(
					        getHandler().obtainMessage(MSG_FRIEND_STATUS,
					                statusLoader));
				}
            }
        });
    }

    /**
     * 显示更多菜单
     */
    private void showMorePopup(View v) {
    	
    	LogUtils.e("UserCenterActivity", "showPopup");
    	
        ArrayList<MenuItem2> menuItems = new ArrayList<MenuItem2>();

        // Deletion is listed first; the ids 2 and 1, not the position in the menu, select the
        // branch in onItemClick.
        MenuItem2 item2 = new MenuItem2();
        item2.setId(2);
        item2.setValue("删除联系人");
        menuItems.add(item2);
        
        MenuItem2 item1 = new MenuItem2();
        item1.setId(1);
        item1.setValue("修改备注");
        menuItems.add(item1);

        if (morePopup != null && morePopup.isShowing()) {
            morePopup.dismiss();
        }
        morePopup = new PopupMenu(this);
        morePopup.show(v, menuItems);
        morePopup.setIOnClickListener(new PopupMenu.MenuItemClickListener() {
            @Override
            public void onItemClick(View view, MenuItem2 item) {
                if (item.getId() == 1) {
                	if (XmppConnectionManager.getInstance().isNeedReconnection()) {
                        checkConnection();
                    }else {
                        Bundle b = new Bundle();
                        b.putString("title", getString(R.string.mine_edit_remark));
                        // The editor is given the contact's current name and JID; onActivityResult
                        // refreshes the shown name when it returns with RESULT_OK.
                        b.putString("content", contact.getName());
                        b.putString("account", contact.getJID());
                        startOtherActivity(RemarkEditActivity.class, b, REQUEST_REMARK);
                    }
                } else if (item.getId() == 2) {
                	DialogUtils.showIconPromptTwoButtons(UserCenterActivity.this, 0, getString(R.string.prompt), 
                			getString(R.string.prompt_delete_contact_and_message, friendName), 
                			getString(R.string.cancel), getString(R.string.delete), 
                			new OnClickListener() {
						@Override
						public void onClick(View v) {
							//取消删除好友
						}
                	}, new OnClickListener() {
						@Override
						public void onClick(View v) {
							//确定删除好友
							 try {
		                        // 删除操作
		                        if (XmppConnectionManager.getInstance().isNeedReconnection()) {
		                            // Without a usable connection, a reconnect check starts and
		                            // the deletion is reported as failed.
		                            checkConnection();
		                            DialogUtils.showToast(getApplicationContext(), getString(R.string.delete_fail));
		                        } else {
		                        	XmppConnectionManager connectionManager = XmppConnectionManager.getInstance();
		                            if (connectionManager.getConnection(getApplicationContext()) != null) {
		                            	// After the roster entry is removed, the profile is
		                            	// requested again so the button is rebuilt, and the local
		                            	// chat history for that JID is cleared.
		                            	ContactManager.getInstance().removeRosterEntry(
		                            			getApplicationContext(),
		                                        connectionManager.getConnection(getApplicationContext()).c(),
		                                        contact.getJID());
		                                DialogUtils.showToast(getApplicationContext(), getString(R.string.delete_success));
		                                // 重新加载好友信息
		                                loadFriendInfo(friendAccount);
		                                // 删除本地聊天记录
		                        		ChatSessionManager.getInstance().clearHistory(
		                            	getApplicationContext(), contact.getJID());
		                            }
		                        }
		                    } catch (ak e) {
		                        // Both an ak and any other exception end with the delete-failed
		                        // toast.
		                        e.printStackTrace();
		                        DialogUtils.showToast(getApplicationContext(), getString(R.string.delete_fail));
		                    } catch (Exception ee) {
		                        ee.printStackTrace();
		                        DialogUtils.showToast(getApplicationContext(), getString(R.string.delete_fail));
		                    }
						}
                	});
                } 
            }
        });
    }

    @Override
    protected void handlerMessage(Message msg) {
        // 消息接收列表
        switch (msg.what) {
            case MSG_FRIEND_INFO:
                // 绑定用户详情
                FriendListRequest request = (FriendListRequest) msg.obj;
                // Error code 2203 shows the disabled-user layout and returns before checkResult,
                // so the super handler is not called for this message.
                if (request.getErrorCode() == 2203) {
                    disabledUserLayout.setVisibility(View.VISIBLE);
                    return;
                }
                
                if (!request.checkResult(getApplicationContext())) {
					return;
				}

                ArrayList<JSONObject> friendInfo = request.getFriendList();
                if (friendInfo != null && friendInfo.size() > 0) {
                    // Only the first entry of the returned list is bound.
                    this.friendInfo = friendInfo.get(0);
                    // 直接绑定初始化信息
        			bindUserInfo(this.friendInfo);
                }
                break;
            case MSG_FRIEND_STATUS:
                // 绑定咪村数据
                PhotoListOperate statusLoader = (PhotoListOperate) msg.obj;
                // A failed photo request leaves the photo row unchanged, and this return also
                // skips the super handler.
                if (!statusLoader.isSuccess()) {
                    return;
                }
                friendInfoList = statusLoader.getPhotos();
                // 显示头像
                showMicunItems(friendInfoList);
                break;
            default:
                break;
        }
        // Messages that break out of the switch, and any unknown ones, are passed on to the super
        // handler.
        super.handlerMessage(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_btn_left:
                // 关闭页面
                finish();
                break;
            case R.id.include_title_btn_right:		//右上角图标
            	LogUtils.e("UserCenterActivity", "include_title_btn_right");
                showMorePopup(v);
                break;
            case R.id.micun_item:
			    // 打开用户咪村
			    UserManager.getInstance().openMicunTalk(this, friendAccount, friendName);
				break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            if (requestCode == REQUEST_LOGIN) {
                finish();
            }
        } else {
            switch (requestCode) {
                case REQUEST_REMARK:
                    // 更新界面
                    friendName = ContactManager.getInstance().resolveDisplayName(this, friendAccount);
                    // 绑定姓名
                    ((TextView) findViewById(R.id.v3_mine_name)).setText(friendName);
                    break;
                case REQUEST_LOGIN:
                    // 登录成功后初始化界面
                    initViews();
                    break;
            }
        }
    }
    
}
