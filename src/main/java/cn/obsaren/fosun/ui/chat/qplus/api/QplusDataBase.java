/*
 * Holds chat state in static fields shared across the process: per-user and per-group message
 * lists keyed by ID, plus lists of friend and group IDs. init must run before any other call,
 * because the maps and lists start out null. release empties the collections but keeps the
 * objects, so init does not need to run again afterwards. The add and init methods are
 * synchronized on the class. The getters return the live collections themselves, so callers see
 * later changes.
 */
package cn.obsaren.fosun.ui.chat.qplus.api;

import android.content.Context;

import com.mmi.sdk.qplus.api.session.beans.QPlusMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

public class QplusDataBase extends Observable {
	private static Map<String, ArrayList<QPlusMessage>> usersHistory;
	private static ArrayList<String> friendList;
	private static Map<String, ArrayList<QPlusMessage>> groupHistory;
	private static ArrayList<String> groupList;

	public static void init(Context context) {

		// Each null check only creates what is missing, so calling init a second time keeps the
		// existing history.
		if (usersHistory == null) {
			usersHistory = new HashMap<String, ArrayList<QPlusMessage>>();
			friendList = new ArrayList<String>();
		}
		if (friendList == null) {
			friendList = new ArrayList<String>();
		}

		if (groupHistory == null) {
			groupHistory = new HashMap<String, ArrayList<QPlusMessage>>();
			groupList = new ArrayList<String>();
		}

	}

	public static synchronized void addGroupRecord(QPlusMessage groupMsg, String groupID) {
		// A group's list is created on first use, so adding to an unknown ID starts a new history
		// instead of failing.
		ArrayList<QPlusMessage> groupMsgs = groupHistory.get(groupID);

		if (groupMsgs == null) {
			groupMsgs = new ArrayList<QPlusMessage>();
			groupHistory.put(groupID, groupMsgs);
		}
		groupMsgs.add(groupMsg);
	}

	public static synchronized void addGroupRecordIndexFirst(List<QPlusMessage> groupMsg,
			String groupID) {
		ArrayList<QPlusMessage> groupMsgs = groupHistory.get(groupID);

		if (groupMsgs == null) {
			groupMsgs = new ArrayList<QPlusMessage>();
			groupHistory.put(groupID, groupMsgs);
		}
		// Inserting at index 0 puts a batch of older messages ahead of the stored ones and keeps
		// their given order: stored [c] plus [a, b] gives [a, b, c].
		groupMsgs.addAll(0, groupMsg);
	}
	public static synchronized void initGroupRecord(List<QPlusMessage> groupMsgList, String groupID)
	{
		ArrayList<QPlusMessage> groupMsgs = groupHistory.get(groupID);
		if(groupMsgs==null)
		{
			groupMsgs = new ArrayList<QPlusMessage>();
			groupHistory.put(groupID, groupMsgs);
		}
		// Clearing and then refilling keeps the same list object, so a caller already holding it
		// from getGroupRecord sees the replaced contents.
		groupMsgs.clear();
		groupMsgs.addAll(groupMsgList);
	}
	
	public static synchronized void initUserRecord(List<QPlusMessage> groupMsgList, String userid)
	{
		ArrayList<QPlusMessage> userMsgs = usersHistory.get(userid);
		if(userMsgs==null)
		{
			userMsgs = new ArrayList<QPlusMessage>();
			usersHistory.put(userid, userMsgs);
		}
		userMsgs.clear();
		userMsgs.addAll(groupMsgList);
	}
	

	public static synchronized void addUserRecordIndexFirst(List<QPlusMessage> userMsg, String groupID) {
		// The groupID argument is used as the key into the user history map.
		ArrayList<QPlusMessage> userMsgs = usersHistory.get(groupID);

		if (userMsgs == null) {
			userMsgs = new ArrayList<QPlusMessage>();
			usersHistory.put(groupID, userMsgs);
		}
		userMsgs.addAll(0, userMsg);
	}
	public static synchronized void addUserRecord(QPlusMessage userMsg, String userID) {
		ArrayList<QPlusMessage> userMsgs = usersHistory.get(userID);

		if (userMsgs == null) {
			userMsgs = new ArrayList<QPlusMessage>();
			usersHistory.put(userID, userMsgs);
		}
		userMsgs.add(userMsg);
	}
	
	public static Set<String> getAllUsers()
	{
		// Returns the map's live key view, so IDs added later appear in it, and removing an ID
		// from the view drops that user's history.
		return usersHistory.keySet();
	}

	public static ArrayList<String> getGroupList() {
		return groupList;
	}

	public static ArrayList<QPlusMessage> getGroupRecord(String groupName) {
		return groupHistory.get(groupName);
	}

	public static ArrayList<QPlusMessage> getUserRecord(String userID) {
		return usersHistory.get(userID);
	}

	public static boolean isFriend(String id) {
		// Before init the list is null, and every ID counts as not a friend.
		return friendList == null ? false : friendList.contains(id);
	}

	public static synchronized  boolean addFriend(String id) {

		// Duplicates are refused: adding an ID that is already present returns false and leaves
		// the list unchanged.
		if (!isFriend(id)) {
			friendList.add(id);
			return true;
		}

		return false;
	}

	public static String getFriend(int index) {
		// An index out of range, or a list that was never initialized, gives null instead of
		// throwing.
		if (friendList != null && index >= 0 && index < friendList.size()) {
			return friendList.get(index);
		}
		return null;
	}

	public static synchronized boolean deleteFriend(String id) {
		// With a String argument this calls remove(Object), which drops the first equal ID and
		// reports whether one was found.
		return friendList.remove(id);
	}

	public static void clearFriend() {
		friendList.clear();
	}

	public static void release() {

		usersHistory.clear();
		friendList.clear();

		groupHistory.clear();
		groupList.clear();

	}
}
