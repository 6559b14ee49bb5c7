/*
 * Keeps one process-wide map of contacts, keyed by the bare user name (text before '/' and then
 * before '@'), built from the connection's roster entries and written as ImContact rows in FinalDb
 * for the logged-in owner. syncRoster fills the map, then fetchYimiUsers sends every key to
 * FriendListRequest; its callback caches the returned profiles in yimiUsers, drops the keys the
 * response did not name, and fires ContactsListener. The display-name methods try the stored
 * contact name first, then the cached profile's contact_name or nick_name, and finally the bare
 * id. Friend requests, subscription replies and roster deletions pass through saveVerifyRecord,
 * which merges into the Verify row for the same id and owner and may post a notification or an
 * unread broadcast. Several send and group operations run on TaskExecutor or on new threads, so
 * their callers return before the work is done.
 */
package com.iss.yimi.activity.msg.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.iss.yimi.activity.account.LoginActivity;
import com.iss.yimi.activity.account.request.FriendListRequest;
import com.iss.yimi.activity.msg.model.ImContact;
import com.iss.yimi.activity.msg.model.ImYimiUser;
import com.iss.yimi.db.model.Verify;
import com.iss.yimi.model.User;
import com.iss.yimi.net.BaseOperate;
import com.iss.yimi.util.DbManager;
import com.iss.yimi.util.DialogUtils;
import com.iss.yimi.util.ImUserStore;
import com.iss.yimi.util.NotificationHelper2;
import com.iss.yimi.util.StringUtils;
import com.iss.yimi.util.TaskExecutor;
import com.iss.yimi.util.UserManager;
import com.pelvano.android.core.AppContext;
import com.pelvano.android.core.b.PrefsStore;

import net.tsz.afinal.FinalDb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.a.a.aa;
import org.a.a.ab;
import org.a.a.ac;
import org.a.a.aj;
import org.a.a.ak;
import org.a.a.c.k;
import org.a.a.d.f;
import org.a.a.d.h;
import org.a.a.d.l;
import org.a.a.j;
import org.a.a.s;
import org.a.a.z;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class ContactManager {

	/**
	 * Group name used by addFriendWithNote, addRosterEntry and acceptSubscription when no other
	 * group is given.
	 */
	private static final String DEFAULT_FRIEND_GROUP_NAME = "YIMI";
	private FinalDb db = null;
	/**
	 * Keys are bare names: putContact strips the '/' part and then the '@' domain, so
	 * "bob@host/phone" is stored under "bob". A lookup that does not strip the same way misses the
	 * entry.
	 */
	private Map<String, ImContact> contacts = new HashMap<String, ImContact>();
	/**
	 * Profiles from the friend-list response, keyed by each profile's getAccount(). The
	 * display-name methods read them when a contact has no usable name of its own.
	 */
	private Map<String, ImYimiUser> yimiUsers = new HashMap<String, ImYimiUser>();
    private static ContactManager instance = null;
    /**
     * Scratch list shared by fetchYimiUsers and its callback. It is first filled with every key
     * sent, then reduced to the keys the response did not name, and those are removed as contacts.
     */
    private ArrayList<String> contactAccounts = new ArrayList<String>();
    private ContactsListener contactsListener = null;
	private UnreadListener unreadListener = null;
    
    /**
     * The constructor is private, so getInstance is the only way to create the manager. The
     * database comes from AppContext.context, not from a caller's context.
     */
    private ContactManager() {
    	db = DbManager.getInstance().getDatabase(AppContext.context);
    }
    
    public void setUpdateContactsListener(ContactsListener l) {
    	contactsListener = l;
    }
    
    public interface ContactsListener{
		public void onContactsUpdated();
	}
    
    public ContactsListener getUpdateContactsListener() {
		return contactsListener;
	}
    
    public void setUpdateUnReadListener(UnreadListener l) {
    	unreadListener = l;
    }
    
    public interface UnreadListener{
		public void onUnreadChanged();
	}
    
    public UnreadListener getUpdateUnReadListener() {
		return unreadListener;
	}
    
    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    static synchronized public ContactManager getInstance() {
        if (instance == null) {
            instance = new ContactManager();
        }
        return instance;
    }
    
    
    /**
     * db.a is called with the owner clause for ImContact before the loop runs. Each entry that
     * passes the filter is built, which saves its row, and is then put into the map. The map is
     * not cleared here, so keys from earlier syncs stay in it and are also sent in the friend-list
     * request.
     */
    public void syncRoster(Context ctx, j xmppConnection) {
    	z roster = xmppConnection.c();
        Collection<aa> entries = roster.e();
    	
		StringBuffer buff = new StringBuffer();
    	User user = UserManager.getInstance().loadUser(ctx);
    	String owner = user.getAccount();
    	
    	buff.append("owner").append(" = '").append(owner).append("'");
    	
		db.a(ImContact.class, buff.toString());
    	for (aa entry : entries) {
    		// An entry that fails this test gets neither a row nor a map key in this pass.
    		if (entry.d() == l.c.both && !entry.a().startsWith("yimikefu_")) {
    			ImContact contact = buildContact(ctx, xmppConnection, roster, entry);
    			putContact(entry.a(), contact);
			}
        }
    	
    	// The shared map itself is passed, so the request covers every key it holds at this point.
    	fetchYimiUsers(ctx, contacts);
    }
    
    /**
     * Returns the live map, not a copy, so any change a caller makes affects every lookup in this
     * class.
     */
    public Map<String, ImContact> getContacts() {
    	if (contacts == null) {
    		contacts = new HashMap<String, ImContact>();
    	}
    	return contacts;
    }
    
    /**
     * Runs asynchronously. It returns as soon as the request starts, and yimiUsers, the contact
     * removals and the listener are updated only later, in onFinished.
     */
    public void fetchYimiUsers(final Context ctx, Map<String, ImContact> contacts) {
    	Iterator<String> iterator = contacts.keySet().iterator();
    	StringBuffer accounts = new StringBuffer();
    	
    	if (contactAccounts == null) {
    		contactAccounts = new ArrayList<String>();
    	}
    	
    	if (contactAccounts != null) {
    		contactAccounts.clear();
    	}
    	
    	while(iterator.hasNext()) {
    		// Each key is prefixed with a comma and the leading one is dropped below. For
    		// example, keys "a" and "b" give ",a,b", which becomes "a,b".
    		accounts.append(",");
    		String key = iterator.next();
    		accounts.append(key);
    		contactAccounts.add(key);
    	}
    	
    	String account = accounts.toString();
    	// The string is empty when the map has no keys. In that case no request is made and the
    	// listener is never called.
    	if (!StringUtils.isEmptyString(account.trim())) {
    		
    		if (account.startsWith(",")) {
    			account = account.substring(1);
    		}
    		
			final FriendListRequest req = new FriendListRequest();
			Bundle bundle = new Bundle();
			bundle.putString("account", account);
			
    		req.request(ctx, bundle, new BaseOperate.OperateCallback() {
				
				@Override
				public void onFinished() {
					
					if (req != null) {
						if (yimiUsers == null) {
							yimiUsers = new HashMap<String, ImYimiUser>();
						}
						
						ArrayList<JSONObject> friends = req.getFriendList();
						
						if (contactAccounts != null) {
							// After this call, only the keys that were sent but not named in the
							// response are left. Example: a, b and c are sent and the response
							// names a and c, so b is removed from the map and its row is deleted.
							contactAccounts.removeAll(req.getAccountNames());
						}
						
						if (friends != null) {
							int size = friends.size();
							Gson gson = new Gson();
							for (int i = 0; i < size; i++) {
								JSONObject json = friends.get(i);
								// Gson maps each JSON object onto ImYimiUser by field name. A
								// later profile with the same account replaces an earlier one.
								ImYimiUser yimiUser = gson.fromJson(json.toString(), ImYimiUser.class);
								yimiUsers.put(yimiUser.getAccount(), yimiUser);
							}
							
							// Removal and the listener call happen only when the friend list is
							// non-null. With a null list, the stale keys stay.
							if (contactAccounts != null) {
								for (int i = 0; i < contactAccounts.size(); i++) {
									removeContact(ctx, contactAccounts.get(i));
								}
							}
							
							if (contactsListener != null) {
								contactsListener.onContactsUpdated();
							}
						}
					}
				}
			});
    	}
    }

    /**
     * Case is kept as given, while hasContact and findContact lowercase their argument before
     * looking up.
     */
    public void putContact(String key, ImContact value) {
    	key = stripResource(key);
    	contacts.put(stripDomain(key), value);
    }

    /**
     * Deletes the row of the cached contact object first, then the key. An id that is not in the
     * map does nothing here, even if a row for it exists.
     */
    public void removeContact(Context ctx, String key) {
    	key = stripResource(key);
    	key = stripDomain(key);
    	if (contacts.containsKey(key)) {
    		db.delete(contacts.get(key));
    		contacts.remove(key);
    	}
    }
    
    public boolean hasContact(String user) {
    	if (contacts == null) {
    		contacts = new HashMap<String, ImContact>();
    	}
    	return contacts.containsKey(stripDomain(user.toLowerCase()));
    }

    public void clearContacts() {
    	if (contacts != null)
    		contacts.clear();
    }
    
    /**
     * The contact's name is used unless it is empty or equal to the bare id. Otherwise the
     * caller's name is kept, and the bare id is used only when that name is empty. Example: jid
     * "bob@host", stored name "bob" and contactName "Bob B" give "Bob B".
     */
    public String getDisplayName(String jid, String contactName) {
    	if (contacts == null) {
    		contacts = new HashMap<String, ImContact>();
    	}
    	jid = stripDomain(jid);
    	ImContact contact = contacts.get(jid);
    	if (contact != null && !StringUtils.isEmptyString(contact.getName()) && !contact.getName().equals(jid))
    		contactName = contact.getName();
    	else if (StringUtils.isEmptyString(contactName)) {
    		contactName = jid;
    	}
    	
    	return contactName;
    }
    
    /**
     * Tries, in order: the stored contact name (when non-empty and not equal to the bare id), the
     * cached profile's contact_name, then its nick_name, and finally the bare id. Only in-memory
     * data is read.
     */
    public String getLocalDisplayName(String jid) {
    	if (contacts == null) {
    		contacts = new HashMap<String, ImContact>();
    	}
    	jid = stripDomain(jid);
    	ImContact contact = contacts.get(jid);
    	if (contact != null && !StringUtils.isEmptyString(contact.getName()) && !contact.getName().equals(jid))
    			return contact.getName();
    	else {
    		if (yimiUsers == null) {
    			yimiUsers = new HashMap<String, ImYimiUser>();
    		}
    		
    		ImYimiUser yimiUser = yimiUsers.get(jid);
    		if (yimiUser != null) {
    			if (!StringUtils.isEmptyString(yimiUser.getContact_name())) {
    				return yimiUser.getContact_name();
    			} else if (!StringUtils.isEmptyString(yimiUser.getNick_name())) {
    				return yimiUser.getNick_name();
    			}
    		}
    	}
    	
    	return jid;
    } 
    
    /**
     * Uses the same order as getLocalDisplayName, with ImUserStore added as the last source before
     * the bare id. A usable name in yimiUsers returns at once, so ImUserStore is asked only when
     * the cache has no such name.
     */
    public String resolveDisplayName(Context ctx, String jid) {
    	if (contacts == null) {
    		contacts = new HashMap<String, ImContact>();
    	}
    	jid = stripDomain(jid);
    	String displayName = jid;
    	ImContact contact = contacts.get(jid);
    	if (contact != null && !StringUtils.isEmptyString(contact.getName()) && !contact.getName().equals(jid))
    		displayName = contact.getName();
    	else {
    		if (yimiUsers == null) {
    			yimiUsers = new HashMap<String, ImYimiUser>();
    		}
    		
    		ImYimiUser yimiUser = yimiUsers.get(jid);
    		if (yimiUser != null) {
    			if (!StringUtils.isEmptyString(yimiUser.getContact_name())) {
    				return yimiUser.getContact_name();
    			} else if (!StringUtils.isEmptyString(yimiUser.getNick_name())) {
    				return yimiUser.getNick_name();
    			}
    		}
    		
    		yimiUser = ImUserStore.getInstance().getUser(ctx, jid);
    		if (yimiUser != null) {
    			if (!StringUtils.isEmptyString(yimiUser.getContact_name())) {
    				displayName = yimiUser.getContact_name();
    			} else if (!StringUtils.isEmptyString(yimiUser.getNick_name())) {
    				displayName = yimiUser.getNick_name();
    			}
    		}
    	}
    	
    	return displayName;
    }
    
    /**
     * A non-empty stored name replaces the given one. The bare JID is used only when both are
     * empty, and a null contact returns the given name unchanged.
     */
    public String getContactName(ImContact contact, String contactName) {
    	if (contact != null) {
			String name = contact.getName();
			if (!StringUtils.isEmptyString(name))
				contactName = name;
			if (StringUtils.isEmptyString(contactName))
				contactName = stripDomain(contact.getJID());
		}
    	
    	return contactName;
    } 
    
    public String stripResource(String user) {
		// Keeps the text before the first '/': "a@b/c" gives "a@b", and input without '/' comes
		// back unchanged.
		return user.contains("/") ? user.split("/")[0] : user;
	}
    
    /**
     * The list follows the map's iteration order, which HashMap does not define. It holds the
     * cached ImContact objects themselves, not copies.
     */
    public List<ImContact> getContactList() {
    	if (contacts == null) {
    		contacts = new HashMap<String, ImContact>();
    	}
    	
    	List<ImContact> list = new ArrayList<ImContact>();
    	try {
    		Iterator<String> iterator = contacts.keySet().iterator();
        	while(iterator.hasNext()) {
        		list.add(contacts.get(iterator.next()));
        	}
        	
		} catch (Exception e) {
			// If iteration throws, the exception is printed and the list keeps the entries added
			// so far.
			e.printStackTrace();
		}
    	
    	return list;
    }
    
    /**
     * Returns clones, so callers can change them without affecting the cache. Roster entries with
     * no cached contact are left out.
     */
    public List<ImContact> getRosterContacts(z roster) {
    	List<ImContact> list = new ArrayList<ImContact>();
    	Collection<aa> allEntries = roster.g();
        for(aa entry:allEntries) {
        	// contacts are keyed by the bare user name
        	ImContact contact = contacts.get(stripDomain(stripResource(entry.a())));
        	if (contact != null) {
        		ImContact c = contact.clone();
        		list.add(c);
        	}
        }
        
        return list;
    }
    
    /**
     * The JID is stored without its resource, while the lookup below uses the unstripped id.
     */
    public ImContact buildContact(Context c, j xmppConnection, z roster, aa entry) {
    	
    	// The owner is the logged-in account. It tags the row and is part of the where clause, so
    	// each login keeps its own rows.
    	User user = UserManager.getInstance().loadUser(c);
		String login = user.getAccount();
    	
        ImContact contact = new ImContact();
        String jid = stripResource(entry.a());
        String name = entry.b();
        // When the entry has no name, the bare user name is shown, so "bob@host" gives "bob".
        if (StringUtils.isEmptyString(name)) {
        	name = stripDomain(jid);
        }
        contact.setName(name);
        contact.setJID(jid);
        h p = roster.e(entry.a());
        contact.setFrom(p.n());
        contact.setStatus(p.e());
        contact.setSize(entry.c().size());
        contact.setAvailable(p.b());
        contact.setType(entry.d());
        contact.setOwner(login);
        
        StringBuffer where = new StringBuffer();
        where.append("JID").append("='").append(jid.replace("'", "''")).append("' and ");
        where.append("owner").append("= '").append(login).append("'");
        
        // Single quotes in the JID were doubled for the SQL literal, so "o'neil@host" becomes
        // "o''neil@host". If db.c returns rows, db.a is called with the contact and the clause;
        // otherwise a new row is saved.
        List<ImContact> entities = db.c(ImContact.class, where.toString());
        if (entities != null && entities.size() > 0) {
        	db.a(contact, where.toString());
        } else {
        	db.save(contact);
        }
        return contact;
    }
    
     /**
      * Only the in-memory map gets the new name; the stored ImContact row is left alone. The cache
      * key is the text before '@' of jid, taken as given, with no '/' removal.
      */
     public void updateRosterName(aj conn, String jid, String name) {
		if (conn != null) {
			z roster = conn.c();
			if (roster != null) {
				aa rosterEntry = roster.b(jid);
				
				if (rosterEntry != null) {
					try {
						rosterEntry.setName(name);
					} catch (IllegalStateException e) {// not connected: the name stays as it was
						e.printStackTrace();
						return;
					}
					if (contacts.containsKey(stripDomain(jid))) {
						ImContact contact = contacts.get(stripDomain(jid));
						contact.setName(name);
						contacts.put(stripDomain(jid), contact);
					}
				}
			}
		}
	}
     
     
     
     /**
      * Has three outcomes. With no saved user, LoginActivity opens. When isNeedReconnection is
      * false, the toast shows and the entry is added at once. Otherwise reLoginIm runs first, and
      * the add happens only if its callback reports success. A failed re-login shows nothing.
      */
     public void sendFriendRequest(final Context context, final String jid) {
 		User user = UserManager.getInstance().loadUser(context.getApplicationContext());
 		if (user == null) {
 			Intent intent = new Intent();
 			intent.setClass(context, LoginActivity.class);
 			// Starting an activity from a context that is not an Activity requires this flag, and
 			// context here may be an application context.
 			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 			context.startActivity(intent);
 		} else if (!XmppConnectionManager.getInstance().isNeedReconnection()) {
 			DialogUtils.showToast(AppContext.context, "\u5df2\u5411\u5bf9\u65b9\u53d1\u9001\u8bf7\u6c42");
 			addRosterEntry(context.getApplicationContext(), 
 				XmppConnectionManager.getInstance().getConnection(context.getApplicationContext()),
 				jid);
 			
 		} else {
 			XmppConnectionManager.getInstance().reLoginIm(context.getApplicationContext().getApplicationContext(), 
 					user.getAccount(), 
 					user.getPassword(), 
 					new XmppConnectionManager.LoginCallback() {
 				
 				@Override
 				public void callback(boolean success) {
 					if (success) {
 						DialogUtils.showToast(AppContext.context, "\u5df2\u5411\u5bf9\u65b9\u53d1\u9001\u8bf7\u6c42");
 						addRosterEntry(context.getApplicationContext(), 
 			 				XmppConnectionManager.getInstance().getConnection(context.getApplicationContext()),
 							jid);
 					}
 				}
 			});
 		}
 	}
     
     /**
      * With a null note, sendRosterAddRequest records a fixed default text instead of a message.
      */
     public void addFriend(final Context context, final String jid, final String nickName) {
    	 addFriendWithNote(context, jid, nickName, null);
     }
     
     /**
      * 发送好友请求
      * @param context
      * @param jid
      * @param nickName
      * @param note
      */
     public void addFriendWithNote(final Context context, final String jid, 
    		 final String nickName, final String note) {
 		// Follows the same three branches as sendFriendRequest, but it sends the nickname and note
 		// and always asks for a Verify record.
 		User user = UserManager.getInstance().loadUser(context.getApplicationContext());
 		if (user == null) {
 			Intent intent = new Intent();
 			intent.setClass(context, LoginActivity.class);
 			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 			context.startActivity(intent);
 		} else if (!XmppConnectionManager.getInstance().isNeedReconnection()) {
 			DialogUtils.showToast(AppContext.context, "\u6dfb\u52a0\u7533\u8bf7\u5df2\u53d1\u51fa");
 			sendRosterAddRequest(context.getApplicationContext(), 
 					XmppConnectionManager.getInstance().getConnection(context.getApplicationContext()),
 					jid, nickName, note, DEFAULT_FRIEND_GROUP_NAME, true);
 		} else {
 			XmppConnectionManager.getInstance().reLoginIm(context.getApplicationContext().getApplicationContext(), 
 					user.getAccount(), 
 					user.getPassword(), 
 					new XmppConnectionManager.LoginCallback() {
 				
 				@Override
 				public void callback(boolean success) {
 					if (success) {
 						DialogUtils.showToast(AppContext.context, "\u6dfb\u52a0\u7533\u8bf7\u5df2\u53d1\u51fa");
 						sendRosterAddRequest(context.getApplicationContext(), 
 	 						XmppConnectionManager.getInstance().getConnection(context.getApplicationContext()),
 	 						jid, nickName, note, DEFAULT_FRIEND_GROUP_NAME, true);
 					}
 				}
 			});
 		}
     }
     
    /**
     * addRosterEntry, addRosterEntryInGroup and addRosterEntryWithNotice each fill in one more
     * default. They all end in sendRosterAddRequest with no nickname and no message.
     */
    public void addRosterEntry(Context ctx, aj conn, String jid) {
 		addRosterEntryInGroup(ctx, conn, jid, DEFAULT_FRIEND_GROUP_NAME);
 	}
    
    public void addRosterEntryInGroup(Context ctx, aj conn, String jid,
			String group) {
		addRosterEntryWithNotice(ctx, conn, jid, group, true);
	}
    
    public void addRosterEntryWithNotice(final Context ctx, final aj conn, final String jid,
			final String group, final boolean addVerify) {
    	sendRosterAddRequest(ctx, conn, jid, null, null, group, addVerify);
    }
    
    public void sendRosterAddRequest(final Context ctx, final aj conn, final String jid,
    		final String nickName, final String msg, final String group, final boolean addVerify) {
    	
    	// The work runs on TaskExecutor, so this returns before anything is sent. If ak is thrown,
    	// it is printed and no Verify record is written.
    	TaskExecutor.getInstance().submit(new Runnable() {
			
			@Override
			public void run() {
				String temp = jid;
 				// A bare name gets "@" plus conn.m() appended, so "bob" becomes "bob@" followed by
 				// that value.
 				if (!temp.contains("@")) {
 					temp = temp + "@" + conn.m();
 				}
 				
 				try {
					String[] groups = null;
 					// A null group sends a null array, not an empty one.
 					if (group != null) {
 						groups = new String[]{group};
 					}
 					
 					conn.c().a(temp, nickName, msg, groups);
 					
 					// saveVerifyRecord keys the record by this full id, lowercased and without a
 					// '/' part. An empty or null message is replaced by a fixed default text.
 					if (addVerify) {
 						if (msg != null && !msg.equals("")) {
 	 						saveVerifyRecord(ctx, temp, "", msg, 103, false);
 	 					} else {
 	 						saveVerifyRecord(ctx, temp, "", "\u6dfb\u52a0\u7533\u8bf7\u5df2\u53d1\u51fa", 103, false);
 	 					}
 					}
 				} catch (ak e) {
					e.printStackTrace();
				}
			}
		});
    }
    
    /**
	 * 删除好友
	 * @param ctx
	 * @param roster
	 * @param jid
	 * @throws ak
	 */
	public void removeRosterEntry(Context ctx, z roster, String jid) throws ak {
		// The type 104 record is handled before the entry is removed, and the cached contact is
		// removed even when the roster has no entry. If removeEntry throws ak, removeContact is
		// skipped and the exception reaches the caller.
		aa entry = roster.b(jid);
		saveVerifyRecord(ctx, jid, "", "", 104, false);
		if (entry != null) {
			roster.removeEntry(entry);
		}
		removeContact(ctx, jid);
	}
	
	/**
	 * Unlike buildContact, this keeps the JID exactly as entry.a() returns it and neither saves
	 * nor caches anything. Only a null name falls back to the part before '@'; an empty name is
	 * kept as it is.
	 */
	public ImContact getContactFromRoster(String jid, aj connection) {
		z roster = connection.c();
		aa entry = connection.c().b(jid);
		if (entry == null) {
			return null;
		}
		ImContact contact = new ImContact();
		if (entry.b() == null)
			contact.setName(stripDomain(entry.a()));
		else
			contact.setName(entry.b());

		contact.setJID(entry.a());
		h p = roster.e(entry.a());
		contact.setFrom(p.n());
		contact.setStatus(p.e());
		contact.setSize(entry.c().size());
		contact.setAvailable(p.b());
		contact.setType(entry.d());
		return contact;
	}

	/**
	 * Lowercases before stripping the domain, so "Bob@Host" looks up "bob". An empty or null id,
	 * or a null map, gives null.
	 */
	public ImContact findContact(String jid) {
		if (StringUtils.isEmptyString(jid)) {
			return null;
		} else {
			jid = jid.toLowerCase();
			if ((contacts != null)
					&& (contacts.containsKey(stripDomain(jid)))) {
				return contacts.get(stripDomain(jid));
			}
		}
		return null;
	}
	
	/**
	 * 删除域名
	 * @param user
	 * @return
	 */
	public String stripDomain(String user) {
		// Empty or null input returns null. Otherwise the text before the first '@' is kept:
		// "bob@host" gives "bob", and input without '@' comes back unchanged.
		if (StringUtils.isEmptyString(user))
			return null;
		return user.contains("@") ? user.split("@")[0] : user;
	}
	
	
	/**
	 * Runs on a new thread and returns at once. When roster.d returns null, roster.a(groupName) is
	 * called and the entry is added to its result. A missing entry is skipped, and any exception
	 * is only printed.
	 */
	public void addEntryToGroup(final String jid, final String groupName, final z roster) {
		
		if (groupName == null || jid == null) {
			return;
		}

		new Thread() {
			public void run() {
				ab group = roster.d(groupName);
				aa user = roster.b(jid);
				try {
					if (group != null) {
						if (user != null)
							group.addEntry(user);
					} else {
						group = roster.a(groupName);
						if (user != null)
							group.addEntry(user);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
    }
	
	/**
	 * Also runs on its own thread. Nothing happens when roster.d returns null or the contact's JID
	 * has no entry.
	 */
	public void removeEntryFromGroup(final ImContact contact, 
			final String groupName, final z roster) {
		if (groupName == null || contact == null) {
			return;
		}

		new Thread() {
			public void run() {
				ab group = roster.d(groupName);

				if (group != null) {
					try {
						aa entry = roster.b(contact
								.getJID());
						if (entry != null)
							group.removeEntry(entry);
					} catch (ak e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	/**
	 * 判断是否存在分组，如果不存在就创建
	 * @param groupName
	 */
	public void ensureGroupExists(final String groupName, final z roster) {

		// The check and the creation run on a background thread, so the group may not exist yet
		// when this returns. Empty or null names are ignored.
		if (!StringUtils.isEmptyString(groupName)) {

			new Thread() {
				public void run() {
					try {
						if (roster.d(groupName) == null) {
							roster.a(groupName);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}
	
	public List<String> getGroupNames(z roster) {
		List<String> names = new ArrayList<String>();
		Collection<ab> groups = roster.i();
		for (ab group : groups) {
			names.add(group.a());
		}

		return names;
	}
	
	public void registerRosterListener(final Context ctx, final aj conn) {
		conn.c().addRosterListener(new ac() {

			// Only updates and deletions are acted on. Presence changes and additions do nothing.
			public void presenceChanged(h presence) {
			}

			public void entriesAdded(Collection<l.a_2> entries) {
			}

			public void entriesUpdated(final Collection<l.a_2> entries) {

				for (l.a_2 entry : entries) {
					// For an update whose id is not yet cached and whose c() equals l.c.both, this
					// records a type 101 message, resyncs the whole roster and signals the unread
					// change. Updates for ids already cached are ignored.
					if (!contacts.containsKey(stripDomain(stripResource(entry.a())))) {
						if (entry.c() == l.c.both) {
							saveVerifyMessage(ctx, entry.a(), "", "\u8bf7\u6c42\u6dfb\u52a0\u60a8\u4e3a\u597d\u53cb", 101);
							syncRoster(ctx, conn);
							broadcastUnreadChange(ctx);
						} 
					}
				}				
			}

			public void entriesDeleted(final Collection<l.a_2> entries) {

				for (l.a_2 entry : entries) {
					// Each deleted id loses its '/' part first. Then removeRosterEntry (which runs
					// saveVerifyRecord with type 104 and removes the entry and cached contact)
					// runs, followed by clearHistory. If removal throws ak, it is printed and the
					// history is still cleared.
					String jid = entry.a();
					jid = stripResource(jid);
					try {
						removeRosterEntry(ctx, conn.c(), jid);
					} catch (ak e) {
						e.printStackTrace();
					}
					
					ChatSessionManager.getInstance().clearHistory(ctx, jid);
				}
				
			}
		});

		registerSubscriptionListener(ctx, conn);
	}
	
	/**
	 * 注册添加好友信息监听
	 */
	public void registerSubscriptionListener(final Context ctx, final aj conn) {
		k filter = new k(h.class);
		s presenceListener = new s() {

			public void processPacket(f packet) {

				h presence = (h) packet;
				String from = stripResource(presence.n());
				
				// Only subscribe presences from ids not in the cache are handled. A request from a
				// cached contact gets no reply and no record.
				if (presence.d().equals(h.b_2.subscribe)) {

					ImContact entry = findContact(from);
					if (entry == null)  {
						h reply = new h(
								h.b_2.rcvedsubscribe);
						reply.setTo(from);
						conn.sendPacket(reply);

						// The reply above is sent in both branches. The preference defaults to
						// true, so when no value is stored the request is saved as a type 100
						// Verify message, with a notification and an unread broadcast, instead of
						// going to acceptSubscription.
						boolean isVerifySubscription = PrefsStore.getInstance(ctx).
								getBoolean("myinfo_verifi_add_contacts", true);
						if (!isVerifySubscription) {
							acceptSubscription(ctx, conn, from);
						} else {
							String msg = presence.e();
							if (msg != null && msg.length() > 0)
								saveVerifyMessage(ctx, from, "", msg,
										100);
							else
								saveVerifyMessage(ctx, from, "", "\u8bf7\u6c42\u6dfb\u52a0\u60a8\u4e3a\u597d\u53cb",
										100);

							broadcastUnreadChange(ctx);
						}
					}
				}
			}
		};

		// The listener is added to the connection from XmppConnectionManager.getConnection(ctx),
		// not to the conn argument.
		XmppConnectionManager.getInstance().getConnection(ctx).a(presenceListener, filter);
	}
	
	/**
	 * Sends the action as a broadcast on ctx, then calls the unread listener, if one is set, on
	 * the current thread.
	 */
	private void broadcastUnreadChange(Context ctx) {
		Intent notify = new Intent();
		notify.setAction("com.iss.yimi.MainActivity.NumNotification.Mine");
		ctx.sendBroadcast(notify);
		if (unreadListener != null)
			unreadListener.onUnreadChanged();
	}
	
    /**
     * sendUnsubscribe and sendUnsubscribed build the same packet, with mode h.a_2.available,
     * priority 24 and the id without its '/' part; only the type passed to h differs.
     */
    public void sendSubscribeRequest(aj conn, String jid) {

 		h presence = new h(
 				h.b_2.subscribe);
 		presence.setMode(h.a_2.available);
 		presence.setPriority(24);
 		presence.setTo(stripResource(jid));
 		presence.setFrom(conn.d());
 		conn.sendPacket(presence);
 	}
    
    public void acceptSubscription(final Context ctx, final aj conn, final String jid) {
    	
    	// On TaskExecutor, this sends the subscribed packet and adds the roster entry without a
    	// Verify record of its own (addVerify is false). It then records type 101 without a
    	// notification.
    	TaskExecutor.getInstance().submit(new Runnable() {
			
			@Override
			public void run() {
				h presence = new h(
						h.b_2.subscribed);
				presence.setTo(jid);
				conn.sendPacket(presence);
				addRosterEntryWithNotice(ctx, conn, jid, DEFAULT_FRIEND_GROUP_NAME, false);
				saveVerifyRecord(ctx, jid, "", "\u8bf7\u6c42\u6dfb\u52a0\u60a8\u4e3a\u597d\u53cb", 101, false);
			}
		});
    }
    
    public void sendUnsubscribe(aj conn, String jid) {

 		h presence = new h(
 				h.b_2.unsubscribe);
 		presence.setMode(h.a_2.available);
 		presence.setPriority(24);
 		presence.setTo(stripResource(jid));
 		presence.setFrom(conn.d());
 		conn.sendPacket(presence);
 	}
    
    public void sendUnsubscribed(aj conn, String jid) {

 		h presence = new h(
 				h.b_2.unsubscribed);
 		presence.setMode(h.a_2.available);
 		presence.setPriority(24);
 		presence.setTo(stripResource(jid));
 		presence.setFrom(conn.d());
 		conn.sendPacket(presence);
 	}
    
    /**
     * Same as saveVerifyRecord with notification turned on.
     */
    private void saveVerifyMessage(Context ctx, String jid, String head,
			String msg, int msgType) {
		saveVerifyRecord(ctx, jid, head, msg, msgType, true);
	}
    
    /**
     * Synchronized, so concurrent calls run one at a time and the lookup and save below never
     * interleave. There is one row per lowercased id (without '/') and owner, and nothing happens
     * when no user is logged in.
     */
    private synchronized void saveVerifyRecord(Context ctx, String jid, String head,
			String msg, int msgType, boolean notify) {
    	String groupName = stripResource(jid.toLowerCase());
        User user = UserManager.getInstance().loadUser(ctx);
    	
		if (user != null) {
			StringBuffer sb = new StringBuffer();
	    	// Quotes in the id are doubled for the SQL literal. Rows match on both group_name and
	    	// user_name, so each owner has its own row per id.
	    	sb.append("group_name").append(" ='").append(groupName.replace("'", "''")).append("'");
	    	sb.append(" and ").append("user_name").append(" = '").append(user.getAccount()).append("'");
	    	Verify verify = null;
	    	List<Verify> verifys = db.c(Verify.class, sb.toString());
	    	
	    	if (verifys != null && verifys.size() > 0) {
	    		// With an existing row, type 104 cancels the notification under the first row's
	    		// id, calls db.a with the same clause for Verify, broadcasts the unread change and
	    		// returns before the notify step.
	    		if (msgType == 104) {
	    			NotificationHelper2.getInstance().cancelNotification(ctx, verifys.get(0).getId());
	    			db.a(Verify.class, sb.toString());
	    			broadcastUnreadChange(ctx);
	    			return;
	    		} else {
	    			verify = verifys.get(0);
	    			verify.setTimestamp(System.currentTimeMillis());
	    			// With an empty message, the stored text is kept, and a repeated 101 over a
	    			// stored 101 suppresses the notification.
	    			if (StringUtils.isEmptyString(msg)) {
	    				if (msgType == 101
	    						&& msgType == verify.getMsg_type())
	    					notify = false;
	    			} else {
	    				
	    				//默认的"请求添加您为好友"不覆盖已有的验证消息
	    				if (StringUtils.isEmptyString(verify.getMessage()) || 
								!msg.equals("\u8bf7\u6c42\u6dfb\u52a0\u60a8\u4e3a\u597d\u53cb")) {
							verify.setMessage(msg);
						}    				
	    			}
	    			
	    			// The stored type must be read here, before it is overwritten below. State 0 is
	    			// kept only for type 100 over a stored type other than 103. Every other case
	    			// gets state 1 and no notification.
	    			if (msgType == 100 && 
	    					verify.getMsg_type() != 103) {
	    				verify.setMessage_state(0);
					} else {
						verify.setMessage_state(1);
						notify = false;
					}
					
	    			verify.setMsg_type(msgType);
	    			db.a(verify, sb.toString());
	    		}
	    	} else {
	    		// With no existing row, types 104 and 101 create nothing. Any other type inserts a
	    		// new row, with state 0 only for type 100. Example: a first type 103 request
	    		// inserts state 1.
	    		if (msgType == 104 || msgType == 101)
	    			return;
	    		
	    		verify =  new Verify();
		    	verify.setUser_name(user.getAccount());
		    	verify.setNick_name(user.getNick_name());
		    	verify.setOpposite_note_name(stripDomain(groupName));
		    	verify.setOpposite_name(stripDomain(groupName));
		    	verify.setHead(head);
		    	verify.setMessage(msg);
		    	verify.setTimestamp(System.currentTimeMillis());
		    	verify.setMsg_type(msgType);
		    	verify.setIs_public_account(0);
		    	verify.setIs_group(1);
		    	verify.setUnread_num(0);
		    	if (msgType == 100) {
					verify.setMessage_state(0);
				} else {
					verify.setMessage_state(1);
				}
		    	verify.setGroup_name(groupName);

		    	db.save(verify);
	    	}
	    	
	    	if (notify && verify != null) {
	    		
	    		// A freshly saved Verify may report an id of 0 or less. In that case the row is
	    		// read back with the same clause to take its id before notifying.
	    		if (verify.getId() <= 0) {
	    			List<Verify> verfys = db.c(Verify.class, sb.toString());
	    			if (verfys != null && verfys.size() > 0) {
	    				Verify v = verfys.get(0);
	    				verify.setId(v.getId());
	    			}
	    		}
	    		
	    		NotificationHelper2.getInstance().notifyVerify(ctx, verify);
	    	}
		}
    }
	
	/**
	 * Matches the same two columns as saveVerifyRecord. The group name must therefore be passed
	 * lowercased and without a '/' part to match rows written there.
	 */
	private void deleteVerifyGroup(Context ctx, String groupName) {
    	
		User user = UserManager.getInstance().loadUser(ctx);
		if (user != null) {
			StringBuffer sb = new StringBuffer();
	    	sb.append("group_name").append(" ='").append(groupName).append("'");
	    	sb.append(" and ").append("user_name").append(" = '").append(user.getAccount()).append("'");
	    	
	    	db.a(Verify.class, sb.toString());
		}
	}
	
	/**
	 * An inner, non-static class, so each instance holds a reference to a ContactManager. It keeps
	 * the list it is given, not a copy.
	 */
	public class ContactGroup {

		private String groupName;
		private List<ImContact> users;

		public ContactGroup(String groupName, List<ImContact> users) {
			this.groupName = groupName;
			this.users = users;
		}

		public int getSize() {
			// A null list counts as size 0.
			return (users != null) ? users.size() : 0;
		}

		public String getName() {
			return groupName;
		}

		public void setName(String groupName) {
			this.groupName = groupName;
		}

		public List<ImContact> getUsers() {
			return users;
		}

		public void setUsers(List<ImContact> users) {
			this.users = users;
		}
	}
}
