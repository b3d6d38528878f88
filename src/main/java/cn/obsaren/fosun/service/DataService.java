/*
 * Stores and reads the app's local SQLite data: users, group and private chat messages, training
 * courses and chapters, news items, scroll-wall images, events with their images and sign-up
 * options, training categories, and customer-service conversations. Callers get the shared
 * instance from getInstance and go through the static dmsdba handle, which every method uses. Most
 * list-sync methods delete the rows whose ids appear in the incoming list and insert them again
 * inside one transaction, so a refresh replaces those rows. Paged readers fetch 20 rows per page,
 * with OFFSET 20*page.
 */
package cn.obsaren.fosun.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import cn.obsaren.customer.db.DMSDatabaseAccess;
import cn.obsaren.customer.entity.CourseBean;
import cn.obsaren.customer.entity.EventBean;
import cn.obsaren.customer.entity.EventVoteApply;
import cn.obsaren.customer.entity.GroupBean;
import cn.obsaren.customer.entity.Image;
import cn.obsaren.customer.entity.InfoBean;
import cn.obsaren.customer.entity.LessonBean;
import cn.obsaren.customer.entity.MarqueeBean;
import cn.obsaren.customer.entity.PersonListEntity;
import cn.obsaren.customer.entity.PirvateCharUser;
import cn.obsaren.customer.entity.TrainingBean;
import cn.obsaren.customer.entity.UserBean;
import cn.obsaren.fosun.global.SessionApp;
import cn.obsaren.fosun.service.download.DownloadInstance;
import cn.obsaren.fosun.utils.CommonUtil;

import com.mmi.sdk.qplus.api.session.beans.QPlusMessage;
import com.mmi.sdk.qplus.api.session.beans.QPlusMessageType;
import com.melsanor.lib.db.QueryResultHandler;
import com.melsanor.lib.util.DataConversion;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DataService {
	/**
	 * Created on first getInstance call and then returned to every later caller.
	 */
	private static DataService _dataService = null;
	/**
	 * Static fields are initialized in textual order, so skyApp is set before dmsdba reads the
	 * database access object from it at class load.
	 */
	static SessionApp skyApp = SessionApp.getInstance();
	static DMSDatabaseAccess dmsdba = skyApp.getDbaccess();

	public static DataService getInstance() {
		if (_dataService == null) {
			_dataService = new DataService();
		}
		// Polls every 10 ms until the writable database reports no lock held by another thread; an
		// interrupt only prints a trace and the loop keeps waiting.
		while (dmsdba.getWritableDatabase().isDbLockedByOtherThreads()) {
			Log.e("dblock", "db is locked by other threads!");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return _dataService;
	}

	// 取得全部用户列表
	public List<UserBean> getAllUserList() {
		// The aliases rename columns to the UserBean field names this class uses elsewhere (Name,
		// AvatarUrl, EName, Deptment, Id), so each row maps onto a bean field.
		List<UserBean> beans = dmsdba
				.getEntityInfoList(
						"SELECT user.chName Name,user.portraitName AvatarUrl,user.enName EName,user.company Company,user.department Deptment,user.position Position,user.city,user.address,user.phone,user.weixin,user.email,user.isFriend,user.userId Id FROM user",
						new String[] {}, UserBean.class);

		return beans;
	}

	// 添加干系人列表
	public void updateUserDate(List<UserBean> list) {
		// Builds one placeholder per bean, so three beans with ids 5, 7 and 9 give "userId = ? or
		// userId = ? or userId = ?" with arguments ["5","7","9"].
		StringBuffer ids = new StringBuffer("");
		List<String> idArgs = new ArrayList<String>();
		for (UserBean bean : list) {
			if ("".equals(ids.toString())) {
				ids.append("userId = ?");
			} else {
				ids.append(" or userId = ?");
			}
			idArgs.add(String.valueOf(bean.Id));
		}
		dmsdba.beginTransaction();

		// With an empty list there is no condition to pass, so the delete is skipped and nothing
		// is removed.
		if (!idArgs.isEmpty())
		dmsdba.delete("user", ids.toString(),
				idArgs.toArray(new String[idArgs.size()]));
		// Each bean is reinserted after its old row was removed. city, address, phone, weixin and
		// email are not written here, so refreshed users keep only the table defaults for those
		// columns. isFriend falls back to 0 when it is not a number.
		for (int i = 0; i < list.size(); i++) {
			UserBean user = list.get(i);
			ContentValues cv = dmsdba.createNewEntity();
			cv.put("userId", user.Id);
			cv.put("chName", user.Name);
			cv.put("enName", user.EName);
			cv.put("position", user.Position);
			cv.put("department", user.Deptment);
			cv.put("company", user.Company);
			cv.put("portraitName", user.AvatarUrl);
			cv.put("isFriend", DataConversion.parseInt(user.isFriend, 0));
			dmsdba.insert("user", cv);

		}
		// Commits the delete and all inserts together.
		dmsdba.setTransactionSuccessful();
		dmsdba.endTransaction();

	}

	// 取出未读讨论组消息
	public List<GroupBean> getNoReadGroupMsg() {
		// Counts unread rows (isRead=0) per group. Rows with a null groupID are excluded.
		List<GroupBean> beans = dmsdba
				.getEntityInfoList(
						"SELECT groupID GroupId ,count(1) NewMsgCount FROM chats  where chats.isRead=0 and groupID is not null group by groupID ",
						new String[] {}, GroupBean.class);

		return beans;
	}
	
	// 讨论组消息存数据库
	public void saveGroupMsg(QPlusMessage msg, String groupid) {
		// isRead is not set here, so the row takes the table default. The type is stored as its
		// constant name so that getGroupMsgList can turn it back with valueOf.
		ContentValues cv = dmsdba.createNewEntity();
		cv.put("uuid", msg.getMsgID());
		cv.put("type", msg.getType().toString());
		cv.put("isRoomMsg", "1");
		cv.put("data", msg.getDate());
		cv.put("text", msg.getContent());
		cv.put("senderID", msg.getSenderID());
		cv.put("receiverID", msg.getTargetID());
		cv.put("groupID", groupid);
		dmsdba.insert("chats", cv);
	}

	/**
	 * Same row as the two-argument overload, with the read flag supplied by the caller ("0" or
	 * "1").
	 */
	public void saveGroupMsg(QPlusMessage msg, String groupid, String isread) {
		ContentValues cv = dmsdba.createNewEntity();
		cv.put("uuid", msg.getMsgID());
		cv.put("type", msg.getType().toString());
		cv.put("isRoomMsg", "1");
		cv.put("data", msg.getDate());
		cv.put("text", msg.getContent());
		cv.put("senderID", msg.getSenderID());
		cv.put("receiverID", msg.getTargetID());
		cv.put("groupID", groupid);
		cv.put("isRead", isread);
		dmsdba.insert("chats", cv);
	}

	/**
	 * isRoomMsg "0" marks a private message; getNoReadUserMsg, getUserLastMsg and updateUserRead
	 * filter on this value.
	 */
	public void saveUserMsg(QPlusMessage msg, String groupid, String isread) {
		ContentValues cv = dmsdba.createNewEntity();
		cv.put("uuid", msg.getMsgID());
		cv.put("type", msg.getType().toString());
		cv.put("isRoomMsg", "0");
		cv.put("data", msg.getDate());
		cv.put("text", msg.getContent());
		cv.put("senderID", msg.getSenderID());
		cv.put("receiverID", msg.getTargetID());
		cv.put("groupID", groupid);
		cv.put("isRead", isread);
		dmsdba.insert("chats", cv);
	}

	public void updateGroupRead(String groupid) {
		ContentValues cv = dmsdba.createNewEntity();
		cv.put("isRead", "1");
		// SQLite column names are case-insensitive, so "groupId" matches the groupID column. Every
		// message of the group is marked read at once.
		dmsdba.update("chats", cv, "groupId=?", groupid);
	}

	// 取出指定讨论组的消息 page 查询第几页 20条为一页
	public List<QPlusMessage> getGroupMsgList(String groupid, final int page) {
		// page 0 reads rows 0–19 and page 2 reads rows 40–59. The inner LIMIT picks the 20 TEXT
		// rows first; the outer ORDER BY then sorts only those rows by date, oldest first.
		String pagestr = String.valueOf(page);
		return dmsdba.getEntityInfoList(
				"select * from (select uuid id,type,isRoomMsg,data,text content,senderID,receiverID TargetID,groupID from chats where groupID = ?  and type='TEXT'  limit 20 Offset 20*?) order by data ",
				new String[] { groupid, pagestr },
				new QueryResultHandler<QPlusMessage>() {
					@Override
					public QPlusMessage handle(Cursor cursor, int numOfCols) {
						// Columns are read by position: 0 id, 1 type, 3 data, 4 content, 5
						// senderID, 6 TargetID. Position 2 and position 7 are not read. Reordering
						// the inner select list breaks this mapping. valueOf throws if the stored
						// type is not a constant name.
						QPlusMessage msg = new QPlusMessage();
						msg.setMsgID(cursor.getLong(0));
						msg.setType(QPlusMessageType.valueOf(cursor
								.getString(1)));
						msg.setDate(cursor.getLong(3));
						msg.setContent(cursor.getBlob(4));
						msg.setSenderID(cursor.getString(5));
						msg.setTargetID(cursor.getString(6));
						return msg;
					}
				});

	}

	// 取出各讨论组的最后一条消息：发送时间,消息内容,讨论组编号,发送人姓名,消息类型
	public List<GroupBean> getGroupLastMsg() {
		// SQLite takes the bare columns (text, type, chName) of a max() aggregate from the row
		// that holds the maximum, so each group yields its newest message. The inner join with
		// user drops messages whose sender has no user row.
		List<GroupBean> beans = dmsdba.getEntityInfoList(
				"SELECT Max(chats.data) lastTime, text LastMsg,groupID,user.chName,type FROM chats,user  where isRoomMsg ='1' and chats.senderID = user.userId  group by groupid ",
				new String[] {}, new QueryResultHandler<GroupBean>() {
					@Override
					public GroupBean handle(Cursor cursor, int numOfCols) {
						GroupBean group = new GroupBean();
						// TEXT decodes the stored bytes with the platform default charset. Both
						// voice types get the same fixed label, and both image types get another.
						// Any other type leaves the fields unset, and the empty bean is still
						// added to the list.
						if (cursor.getString(4).equals("TEXT")) {
							group.lastTime = cursor.getLong(0) + "";
							group.lastMsg = new String(cursor.getBlob(1));
							group.GroupId = cursor.getString(2);
							group.lastMsgBy = cursor.getString(3);

						} else if (cursor.getString(4).equals("VOICE_FILE")) {
							group.lastTime = cursor.getLong(0) + "";
							group.lastMsg = "语音";
							group.GroupId = cursor.getString(2);
							group.lastMsgBy = cursor.getString(3);
						} else if (cursor.getString(4).equals("VOICE")) {
							group.lastTime = cursor.getLong(0) + "";
							group.lastMsg = "语音";
							group.GroupId = cursor.getString(2);
							group.lastMsgBy = cursor.getString(3);
						} else if (cursor.getString(4).equals("BIG_IMAGE")) {
							group.lastTime = cursor.getLong(0) + "";
							group.lastMsg = "图片";
							group.GroupId = cursor.getString(2);
							group.lastMsgBy = cursor.getString(3);
						} else if (cursor.getString(4).equals("SMALL_IMAGE")) {
							group.lastTime = cursor.getLong(0) + "";
							group.lastMsg = "图片";
							group.GroupId = cursor.getString(2);
							group.lastMsgBy = cursor.getString(3);
						}

						return group;
					}
				});

		return beans;

	}

	// 判断当前课程是否已经存在；
	public boolean existsCourseById(String courseID) {
		// insertCourseInfo calls this inside its open transaction to decide whether the course row
		// is inserted.
		int i = dmsdba.queryNumber(
				"select count(1) from courseInfo where  trainingCourseID=?",
				courseID);
		return i > 0;
	}

	/**
	 * Integer.valueOf throws NumberFormatException for a non-numeric ChapterID or CourseID. New
	 * chapters start as not downloaded and not deleted.
	 */
	public void insertChapterList(List<CourseBean> list, String CourseID) {
		for (CourseBean bean : list) {
			ContentValues cv = dmsdba.createNewEntity();
			cv.put("chapterID", Integer.valueOf(bean.ChapterID));
			cv.put("courseID", Integer.valueOf(CourseID));
			cv.put("chapterTitle", bean.ChapterTitle);
			cv.put("chapterFileURL", bean.ChapterFileURL);
			cv.put("chapterCompletion", bean.ChapterCompletion);
			cv.put("isDownloaded", 0);
			cv.put("isDelete", 0);
			dmsdba.insert("chapterListInfo", cv);
		}
	}

	public List<CourseBean> getTrainingChapterList(String courseId) {
		return dmsdba.getEntityInfoList(
				"select * from chapterListInfo where courseID=?",
				new String[] { courseId }, CourseBean.class);
	}

	/**
	 * endTransaction runs in finally. setTransactionSuccessful is reached only if every insert
	 * returned normally, so a parse failure leaves the course and chapter writes uncommitted. The
	 * course row is written only when absent. Chapters are inserted on every call.
	 */
	public void insertCourseInfo(LessonBean bean, String trainingCourseID) {
		dmsdba.beginTransaction();
		try {
		ContentValues cv = dmsdba.createNewEntity();
		cv.put("trainingCourseID", Integer.valueOf(trainingCourseID));
		cv.put("trainingCourseTitle", bean.TrainingCourseTitle);
		cv.put("trainingCourseIntroduction", bean.TrainingCourseIntroduction);
		cv.put("chapterNumber", Integer.valueOf(bean.ChapterNumber));
		cv.put("completedChapterNumber", Integer.valueOf(bean.CompletedChapterNumber));
		cv.put("isDelete", 0);
		if (!existsCourseById(trainingCourseID)) {
			dmsdba.insert("courseInfo", cv);
		}
		insertChapterList(bean.ChapterList, trainingCourseID);
		dmsdba.setTransactionSuccessful();
		} finally {
		dmsdba.endTransaction();
		}
	}

	public List<CourseBean> getCourseInfo() {
		// trainingCourseTitle is aliased twice, so the course title fills both ChapterTitle and
		// CourseName. null is passed as the argument array because the query has no placeholders.
		return dmsdba
				.getEntityInfoList(
						"select trainingCourseID CourseID,trainingCourseTitle ChapterTitle,trainingCourseTitle CourseName,ChapterNumber ChapterNumber from courseInfo",
						null, CourseBean.class);
	}

	public LessonBean getLessonBean(String courseId) {
		LessonBean bean = dmsdba
				.getEntityInfoById(
						"select trainingCourseID,trainingCourseTitle,trainingCourseIntroduction,chapterNumber,completedChapterNumber from courseInfo where trainingCourseID = ?",
						new String[] { courseId }, LessonBean.class);
		return bean;
	}

	/**
	 * The integer progress is stored as a float in percentage. The row is matched on both
	 * chapterID and courseID.
	 */
	public void saveCourseProgress(String chapterID, String courseID,
			int progress) {
		ContentValues cv = dmsdba.createNewEntity();
		cv.put("percentage", new Float(progress));
		dmsdba.update("chapterListInfo", cv, "chapterID=? and courseID=? ",
				chapterID, courseID);
	}

	/**
	 * The join adds the course title as CourseName. Callers pass "1" to list the chapters that
	 * updateCourseFinish has marked.
	 */
	public List<CourseBean> getDownloadTrainingChapter(String isDownloaded) {
		return dmsdba
				.getEntityInfoList(
						"select t1.*,t2.trainingCourseTitle CourseName from chapterListInfo t1, courseInfo t2  where t1.courseID = t2.trainingCourseID and t1.isDownloaded=?",
						new String[] { isDownloaded }, CourseBean.class);
	}

	/**
	 * A finished chapter gets both the downloaded flag and a full 100 percentage, which places it
	 * in getDownloadTrainingChapter("1").
	 */
	public void updateCourseFinish(String chapterID, String courseID) {
		ContentValues cv = dmsdba.createNewEntity();
		cv.put("isDownloaded", 1);
		cv.put("percentage", 100);
		dmsdba.update("chapterListInfo", cv, "chapterID=? and courseID=? ",
				chapterID, courseID);
	}

	/**
	 * 取得请求最后时间戳;
	 */
	public String getNetRequestLastTimestamp(String serviceType) {
		// Reads the timestamp that updateNetRequest stored for this service name. A null result
		// from queryStrings is returned as null.
		String[] strs = dmsdba.queryStrings(
				"select timestamp from net_request where servicename=?",
				serviceType);
		return strs == null ? null : dmsdba.queryStrings(
				"select timestamp from net_request where servicename=?",
				serviceType)[0];
	}

	/**
	 * 更新或者添加请求时间戳
	 */
	public void updateNetRequest(String serviceType, String timestamp) {
		ContentValues cv = dmsdba.createNewEntity();
		cv.put("servicename", serviceType);
		// Long.valueOf throws NumberFormatException when timestamp is null or not numeric, before
		// any database write.
		cv.put("timestamp", Long.valueOf(timestamp));
		// The handler returns the first column of the matching row. A null result means no row
		// exists, and the branch below then inserts instead of updating.
		Integer id = dmsdba.queryObject(
				"select id from net_request where servicename=?",
				new QueryResultHandler<Integer>() {

					@Override
					public Integer handle(Cursor cursor, int numOfCols) {
						return cursor.getInt(0);
					}
				}, serviceType);
		if (id != null) {
			dmsdba.update("net_request", cv, "id=?", id + "");
		} else {
			dmsdba.insert("net_request", cv);
		}
	}

	public void deleteCourseDownload(List<CourseBean> list) {
		for (CourseBean bean : list) {
			// Chapter rows are deleted by chapterID alone, across every course. The file name is
			// the part of the URL after the last "/" or "\\", as DownloadInstance saved it.
			deleteCourseFinish(bean.ChapterID);
			// 删除文件;
			deleteCourseFile(StringUtils.substringAfterLast(
					bean.ChapterFileURL.replaceAll("\\\\", "/"), "/"));
		}
	}

	/**
	 * 删除课程文件;
	 * 
	 * @param fileName
	 */
	private void deleteCourseFile(String fileName) {
		// Files are looked up in the training module directory that DownloadInstance uses. The
		// result of delete() is ignored, so a missing file is not reported.
		String path = DownloadInstance
				.getMoudlePath(DownloadInstance.TRAIN_MOUDEL);
		File file = new File(path + fileName);
		file.delete();
	}

	public void deleteCourseFinish(String chapterID) {
		dmsdba.delete("chapterListInfo", "chapterID=?", chapterID);
	}

	public void deleteCourse(String couserid) {
		// Only the course row is removed. Its chapterListInfo rows remain until deleteCourseFinish
		// removes them.
		dmsdba.delete("courseInfo", "trainingCourseID=?", couserid);
	}

	public boolean existsChapterListInfoById(String chapterId) {
		int i = dmsdba.queryNumber(
				"select count(1) from chapterListInfo where  chapterID=?",
				chapterId);
		return i > 0;
	}

	public InfoBean getInfoByid(String infoid) {
		// The aliases map columns onto InfoBean names, including the spellings Titile and ID used
		// by updateInsertInfoList.
		InfoBean bean = dmsdba
				.getEntityInfoById(
						"select informationID ID,title Titile,clientID ClientID,sortOrder,zipURL ZipURL,comment,reader,linkType,link,informationType,timestamp,isDelete,lastUpdateTime from infoList where informationID=?",
						new String[] { infoid }, InfoBean.class);
		return bean;

	}

	public List<InfoBean> getInfoList() {
		// Page "0" is the first 20 items.
		return getInfoList("0");
	}

	public List<InfoBean> getInfoList(String page) {
		// Normalizes the page: null or "abc" become "0", and "2" stays "2", giving OFFSET 40. Rows
		// are listed newest lastUpdateTime first, and deleted rows are hidden.
		page = DataConversion.parseInt(page, 0) + "";
		return dmsdba
				.getEntityInfoList(
						"select informationID ID,title Titile,clientID ClientID,sortOrder,zipURL ZipURL,comment,reader,linkType,link,informationType,timestamp,isDelete,lastUpdateTime from infoList  where isDelete =0 order by lastUpdateTime desc  limit 20 Offset 20*?",
						new String[] { page }, InfoBean.class);
	}

	public void deleteAllInfoList(String lastUpdateTime) {
		// Removes every item whose lastUpdateTime sorts below the given value.
		dmsdba.delete("infoList", " lastUpdateTime < ?", lastUpdateTime);
	}

	/**
	 * Uses the same delete-then-reinsert pattern keyed on informationID. Items flagged IsDelete
	 * "1" are deleted and skipped on reinsert, so a server-side deletion removes the local row.
	 */
	public void updateInsertInfoList(List<InfoBean> list, String timestamp) {
		StringBuffer ids = new StringBuffer("");
		List<String> idArgs = new ArrayList<String>();
		for (InfoBean bean : list) {
			if ("".equals(ids.toString())) {
				ids.append("informationID = ?");
			} else {
				ids.append(" or informationID = ?");
			}
			idArgs.add(String.valueOf(bean.ID));
		}
		dmsdba.beginTransaction();
		if (!idArgs.isEmpty())
		dmsdba.delete("infoList", ids.toString(),
				idArgs.toArray(new String[idArgs.size()]));

		for (int i = 0; i < list.size(); i++) {
			InfoBean info = list.get(i);
			if ("1".equals(info.IsDelete)) {
				continue;
			}
			ContentValues cv = dmsdba.createNewEntity();
			// Numeric fields fall back to -1 when missing or not numeric. Every row is stamped
			// with the timestamp argument, not a value from the bean.
			cv.put("informationID",
					DataConversion.parseInt(info.ID, -1));
			cv.put("title", info.Titile);
			cv.put("lastUpdateTime", info.LastUpdateTime);
			cv.put("clientID",
					DataConversion.parseInt(info.ClientID, -1));
			cv.put("zipURL", info.ZipURL);
			cv.put("sortOrder",
					DataConversion.parseInt(info.SortOrder, -1));
			cv.put("comment",
					DataConversion.parseInt(info.Comment, -1));
			cv.put("reader",
					DataConversion.parseInt(info.Reader, -1));
			cv.put("linkType",
					DataConversion.parseInt(info.LinkType, -1));
			cv.put("link", info.Link);
			cv.put("informationType",
					DataConversion.parseInt(info.InformationType, -1));
			cv.put("timestamp",
					DataConversion.parseLong(timestamp, -1L));
			// Only values other than "1" reach here, so "0" is stored as 0 and a blank value falls
			// back to -1. The isDelete=0 filter in the readers hides both "1" and -1 rows.
			cv.put("isDelete",
					DataConversion.parseInt(info.IsDelete, -1));
			dmsdba.insert("infoList", cv);
		}
		dmsdba.setTransactionSuccessful();
		dmsdba.endTransaction();

	}

	public void deleteAllInfoScrollList() {
		// Passing null conditions deletes every scroll-wall row.
		dmsdba.delete("infoScrollWallImages", null, null);
	}

	public List<MarqueeBean> getInfoScrollWallList() {
		// Shows non-deleted images with the highest sortOrder first.
		return dmsdba
				.getEntityInfoList(
						"select imageID,imageURL,sortOrder,target,title  from infoScrollWallImages  where isDelete =0 order by sortOrder desc ",
						new String[] {}, MarqueeBean.class);
	}

	/**
	 * Uses the same replace pattern keyed on ImageID. Unlike updateInsertInfoList, flagged rows
	 * are still inserted with their flag, and the isDelete=0 filter in getInfoScrollWallList keeps
	 * them hidden.
	 */
	public void updateInsertInfoScrollWallList(List<MarqueeBean> list,
			String timestamp) {
		StringBuffer ids = new StringBuffer("");
		List<String> idArgs = new ArrayList<String>();
		for (MarqueeBean bean : list) {
			if ("".equals(ids.toString())) {
				ids.append("ImageID = ?");
			} else {
				ids.append(" or ImageID = ?");
			}
			idArgs.add(String.valueOf(bean.ImageID));
		}
		dmsdba.beginTransaction();
		dmsdba.delete("infoScrollWallImages", ids.toString(),
				idArgs.toArray(new String[idArgs.size()]));

		for (int i = 0; i < list.size(); i++) {
			MarqueeBean bean = list.get(i);
			ContentValues cv = dmsdba.createNewEntity();
			cv.put("imageID",
					DataConversion.parseInt(bean.ImageID, -1));
			cv.put("imageURL", bean.ImageURL);
			cv.put("sortOrder", bean.SortOrder);
			cv.put("target", bean.Target);
			cv.put("title", bean.Title);
			cv.put("timestamp",
					DataConversion.parseLong(timestamp, -1L));
			// A blank IsDelete becomes 0, so the image is shown. Non-numeric text becomes -1, so
			// it is hidden.
			cv.put("isDelete",
					StringUtils.isBlank(bean.IsDelete) ? 0
							: DataConversion.parseInt(bean.IsDelete,
									-1));
			dmsdba.insert("infoScrollWallImages", cv);
		}
		dmsdba.setTransactionSuccessful();
		dmsdba.endTransaction();

	}

	// 根据互动类型查询互动列表，并带出各自的图片和报名选项
	public List<EventBean> getEventList(String type) {
		// Each listed event triggers two further queries, for its images and its sign-up options,
		// so n events cost 1 + 2n queries.
		List<EventBean> list = dmsdba
				.getEntityInfoList(
						"select eventId EventId,eventTitle,eventDescription,EventAddress,StartTimeStr,EndTimeStr,StartTime,EndTime,param1 Topics,param2 Objectives, param3 Participants,ApplyCount,DisplayIndex,ZipURL,applyStatus applyStatus,eventType eventsType,eventUrl from circleMarketingInfo  where isDelete =0 and eventsType =? order by startTime desc ",
						new String[] { type }, EventBean.class);
		for (EventBean bean : list) {
			// imageIndex is the list position written by updateInsertEventImgList, so images come
			// back in their original order.
			bean.ImageList = dmsdba
					.getEntityInfoList(
							"select url ImageUrl from circleMarketingImage   where eventId=? order by imageIndex ",
							new String[] { bean.EventId }, Image.class);

			bean.ApplyList = dmsdba
					.getEntityInfoList(
							"select * from circleMarketingApply   where eventId=? order by applyId ",
							new String[] { bean.EventId },
							EventVoteApply.class);
		}
		return list;
	}

	/**
	 * Uses the same replace pattern keyed on eventId. The child lists are replaced only when
	 * non-empty, so an event sent with an empty or null ImageList keeps its stored images. The
	 * child writes run inside this method's transaction.
	 */
	public void updateInsertEventBeanList(List<EventBean> list,
			String timestamp) {
		StringBuffer ids = new StringBuffer("");
		List<String> idArgs = new ArrayList<String>();
		for (EventBean bean : list) {
			if ("".equals(ids.toString())) {
				ids.append("eventId = ?");
			} else {
				ids.append(" or eventId = ?");
			}
			idArgs.add(String.valueOf(bean.EventId));
		}
		dmsdba.beginTransaction();
		dmsdba.delete("circleMarketingInfo", ids.toString(),
				idArgs.toArray(new String[idArgs.size()]));
		for (int i = 0; i < list.size(); i++) {
			EventBean bean = list.get(i);
			if (bean.ImageList != null && bean.ImageList.size() > 0) {
				updateInsertEventImgList(bean.EventId, bean.ImageList);
			}
			if (bean.ApplyList != null && bean.ApplyList.size() > 0) {
				updateInsertEventApplyList(bean.EventId, bean.ApplyList);
			}
			ContentValues cv = dmsdba.createNewEntity();
			cv.put("eventId", DataConversion.parseInt(bean.EventId, -1));
			cv.put("eventTitle", bean.EventTitle);
			cv.put("eventDescription", bean.EventDescription);
			cv.put("EventAddress", bean.EventAddress);
			cv.put("StartTimeStr", bean.StartTimeStr);
			cv.put("EndTimeStr", bean.EndTimeStr);
			cv.put("StartTime",
					DataConversion.parseLong(bean.StartTime, -1L));
			cv.put("EndTime",
					DataConversion.parseLong(bean.EndTime, -1L));
			cv.put("param1", bean.Topics);
			cv.put("param2", bean.Objectives);
			cv.put("param3", bean.Participants);
			cv.put("ApplyCount",
					DataConversion.parseInt(bean.ApplyCount, -1));
			cv.put("DisplayIndex",
					DataConversion.parseInt(bean.DisplayIndex, -1));
			cv.put("ZipURL", bean.ZipURL);
			cv.put("applyStatus", bean.applyStatus);
			cv.put("ZipURL", bean.ZipURL);
			// The parsed eventType is the value that getEventList and deleteEventsList select on.
			cv.put("eventType",
					DataConversion.parseInt(bean.eventsType, -1));
			cv.put("eventUrl", bean.eventUrl);
			cv.put("isDelete",
					DataConversion.parseInt(bean.isDelete, -1));
			dmsdba.insert("circleMarketingInfo", cv);
		}
		dmsdba.setTransactionSuccessful();
		dmsdba.endTransaction();
	}

	private void updateInsertEventApplyList(String eventId,
			List<EventVoteApply> list) {
		// Removes all stored options of the event, then writes the incoming ones. SQLite matches
		// the lower-case eventid against the eventId column.
		dmsdba.delete("circleMarketingApply", "eventid = ?", eventId);

		for (int i = 0; i < list.size(); i++) {
			EventVoteApply bean = list.get(i);
			ContentValues cv = dmsdba.createNewEntity();
			cv.put("applyId", DataConversion.parseInt(bean.ApplyId, -1));
			cv.put("eventId", DataConversion.parseInt(eventId, -1));
			cv.put("applyResult", bean.ApplyResult);
			cv.put("applyTitle", bean.ApplyTitle);
			cv.put("isDelete",
					StringUtils.isBlank(bean.IsDelete) ? 0
							: DataConversion.parseInt(bean.IsDelete,
									-1));
			dmsdba.insert("circleMarketingApply", cv);
		}
	}

	public void updateInsertEventImgList(String eventid, List<Image> list) {
		dmsdba.delete("circleMarketingImage", "eventid = ?", eventid);
		for (int i = 0; i < list.size(); i++) {
			Image bean = list.get(i);
			ContentValues cv = dmsdba.createNewEntity();
			cv.put("url", bean.ImageUrl);
			cv.put("eventId", eventid);
			// The loop index records the position, and the readers sort on it to restore the
			// order.
			cv.put("imageIndex", i);
			cv.put("isDelete",
					StringUtils.isBlank(bean.IsDelete) ? 0
							: DataConversion.parseInt(bean.IsDelete,
									-1));
			dmsdba.insert("circleMarketingImage", cv);
		}
	}

	public String getAloneMarketingStr() {
		// insertAloneMarketing only appends rows, so this returns the text with the newest
		// timestamp, or "" when the table is empty.
		String[] strs = dmsdba
				.queryStrings(
						"select contextstr from aloneMarketing order by timestamp desc limit 1",
						null);
		return strs != null && strs.length > 0 ? strs[0] : "";
	}

	public void insertAloneMarketing(String text, String timestamp) {
		ContentValues cv = dmsdba.createNewEntity();
		cv.put("contextstr", text);
		cv.put("timestamp",
				DataConversion.parseLong(timestamp, -1L));
		dmsdba.insert("aloneMarketing", cv);
	}

	/**
	 * The keyword is wrapped in % for a substring match. A % or _ inside the keyword also acts as
	 * a wildcard, and SQLite's LIKE ignores ASCII case.
	 */
	public List<InfoBean> getInfoListByKeyword(String keywords) {
		return dmsdba
				.getEntityInfoList(
						"select informationID ID,title Titile,clientID ClientID,sortOrder,zipURL ZipURL,comment,reader,linkType,link,informationType,timestamp,isDelete,lastUpdateTime from infoList  where isDelete =0 and title like ? order by lastUpdateTime desc ",
						new String[] { "%" + keywords + "%" }, InfoBean.class);

	}

	/**
	 * Clears the course, request-timestamp, news, scroll-wall, event and training tables in one
	 * transaction. Because net_request is emptied, getNetRequestLastTimestamp returns nothing for
	 * any service afterward. user, chats, TRAINING_MODEL_TABLE, user_list and chart_list are not
	 * touched here.
	 */
	public void deleteALLTABLE() {
		dmsdba.beginTransaction();

		dmsdba.delete("chapterListInfo", null, null);
		dmsdba.delete("courseInfo", null, null);
		dmsdba.delete("net_request", null, null);
		dmsdba.delete("infoList", null, null);
		dmsdba.delete("infoScrollWallImages", null, null);
		dmsdba.delete("circleMarketingInfo", null, null);
		dmsdba.delete("circleMarketingImage", null, null);
		dmsdba.delete("circleMarketingApply", null, null);
		dmsdba.delete("aloneMarketing", null, null);
		dmsdba.delete("train", null, null);
		dmsdba.delete("allcourse", null, null);
		dmsdba.setTransactionSuccessful();
		dmsdba.endTransaction();
	}

	public void updateUserRead(String currentUserid) {
		ContentValues cv = dmsdba.createNewEntity();
		cv.put("isRead", "1");
		// Marks read only the private messages whose sender is the given user; messages sent to
		// that user keep their flag.
		dmsdba.update("chats", cv, "senderID=? and isRoomMsg = '0'",
				currentUserid);
	}

	// 取出发给指定用户的消息 page 查询第几页 20条为一页
	public List<QPlusMessage> getUserMsgList(String userid, final int page) {
		// Paging works as in getGroupMsgList, but rows are selected by receiverID instead of
		// group.
		String pagestr = String.valueOf(page);
		return dmsdba
				.getEntityInfoList(
						"select * from (select uuid id,type,isRoomMsg,data,text content,senderID,receiverID TargetID,groupID from chats where receiverID = ? and type='TEXT' limit 20 Offset 20*?) order by data ",
						new String[] { userid, pagestr },
						new QueryResultHandler<QPlusMessage>() {
							@Override
							public QPlusMessage handle(Cursor cursor,
									int numOfCols) {
								QPlusMessage msg = new QPlusMessage();
								msg.setMsgID(cursor.getLong(0));
								msg.setType(QPlusMessageType.valueOf(cursor
										.getString(1)));
								msg.setDate(cursor.getLong(3));
								msg.setContent(cursor.getBlob(4));
								msg.setSenderID(cursor.getString(5));
								msg.setTargetID(cursor.getString(6));
								return msg;
							}
						});

	}

	public void insertTrainingStr(String text, String timestamp) {
		// Empties the table before inserting, so it always holds exactly the latest text. It is
		// not wrapped in a transaction.
		dmsdba.delete("TRAINING_MODEL_TABLE", null, null);
		ContentValues cv = dmsdba.createNewEntity();
		cv.put("contextstr", text);
		cv.put("timestamp",
				DataConversion.parseLong(timestamp, -1L));
		dmsdba.insert("TRAINING_MODEL_TABLE", cv);
	}

	public String getTrainingStr() {
		// Returns "" when no text has been stored yet.
		String[] strs = dmsdba
				.queryStrings(
						"select contextstr from TRAINING_MODEL_TABLE order by timestamp desc limit 1",
						null);
		return strs != null && strs.length > 0 ? strs[0] : "";
	}

	public String getUserNameById(String userId) {
		// Returns "" when no user row has this id.
		String[] strs = dmsdba.queryStrings("select chName from user where userId = ? limit 1", userId);
		return strs != null && strs.length > 0 ? strs[0] : "";
	}

	public PirvateCharUser getNoReadUserMsg(String userId){
		// Counts unread private messages in which userId is the sender or the receiver, with one
		// row per sender. Only the first row is returned, and the query sets no order for it. It
		// returns null when there are no unread messages.
		List<PirvateCharUser> beans = dmsdba
				.getEntityInfoList(
						"SELECT senderid userId ,count(1) NewMsgCount FROM chats where isRoomMsg =0  and isRead=0  and ? in (senderID,receiverID) group by senderid",
						new String[] { userId }, PirvateCharUser.class);
		return beans!=null&&beans.size()!=0?beans.get(0):null;
	}
	

	// 取出与指定用户私聊的最后一条消息：发送时间,消息内容,发送人编号,发送人姓名,消息类型
	public PirvateCharUser getUserLastMsg(String userid) {
		// Groups on the single isRoomMsg value, so this is one aggregate over every private message
		// sent or received by userid, and no row when there is none. The bare columns come from the
		// newest such row, and only the first result is returned.
		List<PirvateCharUser> beans = dmsdba.getEntityInfoList(
				" SELECT Max(chats.data) lastTime, text LastMsg,senderID,user.chName,type FROM chats,user "
						+ "where isRoomMsg ='0' and chats.senderID = user.userId and "
						+ "? in (chats.senderID,chats.receiverID) group by isRoomMsg",
				new String[] { userid }, new QueryResultHandler<PirvateCharUser>() {
					@Override
					public PirvateCharUser handle(Cursor cursor, int numOfCols) {
						PirvateCharUser user = new PirvateCharUser();
						// Uses the same type dispatch as getGroupLastMsg; other types give a bean
						// with unset fields.
						if (cursor.getString(4).equals("TEXT")) {
							user.lastTime = cursor.getLong(0) + "";
							user.lastMsg = new String(cursor.getBlob(1));
							user.userId = cursor.getString(2);
							user.lastMsgBy = cursor.getString(3);

						} else if (cursor.getString(4).equals("VOICE_FILE")) {
							user.lastTime = cursor.getLong(0) + "";
							user.lastMsg = "语音";
							user.userId = cursor.getString(2);
							user.lastMsgBy = cursor.getString(3);
						}else if (cursor.getString(4).equals("VOICE")) {
							user.lastTime = cursor.getLong(0) + "";
							user.lastMsg = "语音";
							user.userId = cursor.getString(2);
							user.lastMsgBy = cursor.getString(3);
						}else if (cursor.getString(4).equals("BIG_IMAGE")) {
							user.lastTime = cursor.getLong(0) + "";
							user.lastMsg = "图片";
							user.userId = cursor.getString(2);
							user.lastMsgBy = cursor.getString(3);
						}else if (cursor.getString(4).equals("SMALL_IMAGE")) {
							user.lastTime = cursor.getLong(0) + "";
							user.lastMsg = "图片";
							user.userId = cursor.getString(2);
							user.lastMsgBy = cursor.getString(3);
						}
						return user;
					}
				});
		return beans!=null&&beans.size()!=0?beans.get(0):null;
	}

	// 根据id 取得干系人列表
	public List<UserBean> getUserListByIds(String userids) {
		// Commons-lang split returns null for null input and treats adjacent commas as one, so "3,
		// 5,,8" becomes ["3"," 5","8"]. Trimming then gives ["3","5","8"] with placeholders
		// "?,?,?".
		String[] idArray = StringUtils.split(userids, ",");
		// An empty id array produces "in ()", which SQLite accepts and which matches no rows.
		if (idArray == null) {
			idArray = new String[0];
		}
		StringBuffer placeholders = new StringBuffer("");
		for (int i = 0; i < idArray.length; i++) {
			idArray[i] = idArray[i].trim();
			placeholders.append(i == 0 ? "?" : ",?");
		}
		List<UserBean> beans = dmsdba
				.getEntityInfoList(
						"SELECT user.chName Name,user.portraitName AvatarUrl,user.enName EName,user.company Company,user.department Deptment,user.position Position, user.city,user.address,user.phone,user.weixin,user.email,user.isFriend,user.userId Id  FROM user where userid in ("
								+ placeholders.toString() + ")", idArray,
						UserBean.class);

		return beans;
	}

	public void deleteEventsList(String type) {
		// Only the event rows are removed; their images and sign-up options remain in the child
		// tables.
		dmsdba.delete("circleMarketingInfo", " eventType = ?", type);

	}

	public EventBean getEventById(String eventId) {
		EventBean bean = dmsdba
				.getEntityInfoById(
						"select eventId EventId,eventTitle,eventDescription,EventAddress,StartTimeStr,EndTimeStr,StartTime,EndTime,param1 Topics,param2 Objectives, param3 Participants,ApplyCount,DisplayIndex,ZipURL,applyStatus applyStatus,eventType eventsType,eventUrl from circleMarketingInfo  where isDelete =0 and eventId =? order by startTime desc ",
						new String[] { eventId }, EventBean.class);
		// Children are loaded only when a row was found with a non-blank id.
		if (bean != null && StringUtils.isNotBlank(bean.EventId)) {
			bean.ImageList = dmsdba
					.getEntityInfoList(
							"select url ImageUrl from circleMarketingImage   where eventId=? order by imageIndex ",
							new String[] { bean.EventId }, Image.class);

			bean.ApplyList = dmsdba
					.getEntityInfoList(
							"select * from circleMarketingApply   where eventId=? order by applyId ",
							new String[] { bean.EventId },
							EventVoteApply.class);
		}
		return bean;
	}

	public void updateEventApplyStatus(String eventid) {
		// The id is parsed to an int before it is concatenated, so only a number (or -1 when
		// unparsable) enters the statement. The update adds one to ApplyCount and marks the event
		// as applied.
		dmsdba.execSQL("update circleMarketingInfo set ApplyCount=ApplyCount+1,applyStatus=1  where eventId= "
				+ DataConversion.parseInt(eventid, -1));

	}

	/**
	 * Replaces categories keyed on TrainingCategoryID. Categories flagged IsDelete "1" are removed
	 * and not reinserted, and their allcourse rows are left as they are. Each kept category has
	 * its course list replaced through updateinsertCourse.
	 */
	public void updateInsertTrainingBean(List<TrainingBean> list) {
		StringBuffer ids = new StringBuffer("");
		List<String> idArgs = new ArrayList<String>();
		for (TrainingBean bean : list) {
			if ("".equals(ids.toString())) {
				ids.append("TrainingCategoryID = ?");
			} else {
				ids.append(" or TrainingCategoryID = ?");
			}
			idArgs.add(String.valueOf(bean.TrainingCategoryID));
		}
		dmsdba.beginTransaction();
		dmsdba.delete("train", ids.toString(),
				idArgs.toArray(new String[idArgs.size()]));
		for (int i = 0; i < list.size(); i++) {
			TrainingBean info = list.get(i);
			if (!"1".equals(info.IsDelete)) {
				ContentValues cv = dmsdba.createNewEntity();
				cv.put("TrainingCategoryID",
						DataConversion.parseInt(
								info.TrainingCategoryID, -1));
				cv.put("TrainingCategoryName", info.TrainingCategoryName);
				cv.put("CourseNumber", info.CourseNumber);
				dmsdba.insert("train", cv);
				updateinsertCourse(info.CourseList, info.TrainingCategoryID);
			}
		}
		dmsdba.setTransactionSuccessful();
		dmsdba.endTransaction();

	}

	/**
	 * This runs while the caller's transaction is still open, so its begin/end pair sits inside
	 * that transaction. All courses of the category are deleted, then the courses not flagged "1"
	 * are inserted with isDelete 0.
	 */
	private void updateinsertCourse(List<CourseBean> courseList,
			String TrainingCategoryID) {
		StringBuffer ids = new StringBuffer("");
		ids.append("TrainingCategoryID = ?");
		dmsdba.beginTransaction();
		dmsdba.delete("allcourse", ids.toString(),
				String.valueOf(TrainingCategoryID));

		for (CourseBean bean : courseList) {
			if (!"1".equals(bean.isDelete)) {
				ContentValues cv = dmsdba.createNewEntity();
				cv.put("courseID", bean.CourseID);
				cv.put("CourseName", bean.CourseName);
				cv.put("CourseType", bean.CourseType);
				cv.put("ChapterNumber", bean.ChapterNumber);
				cv.put("TrainingCategoryID", TrainingCategoryID);
				cv.put("lastUpdateTime", bean.lastUpdateTime);
				cv.put("isDelete", 0);
				dmsdba.insert("allcourse", cv);
			}
		}
		dmsdba.setTransactionSuccessful();
		dmsdba.endTransaction();

	}

	/**
	 * One query for the categories plus one per category to load its courses.
	 */
	public List<TrainingBean> getTrainingList() {
		List<TrainingBean> list = dmsdba.getEntityInfoList(
				"select * from train", new String[] {}, TrainingBean.class);
		for (TrainingBean bean : list) {
			bean.CourseList = dmsdba.getEntityInfoList(
					"select * from allcourse where TrainingCategoryID = ?",
					new String[] { String.valueOf(bean.TrainingCategoryID) },
					CourseBean.class);
		}
		return list;
	}

	public List<CourseBean> getTrainingCourseList(String trainingCategoryId) {
		// Returns the category's courses with the newest lastUpdateTime first.
		return dmsdba.getEntityInfoList(
				"select * from allcourse where TrainingCategoryID = ? order by lastUpdateTime desc",
				new String[] { trainingCategoryId }, CourseBean.class);
	}
	
	/**
     * 根据Id 查询用户姓名
     * @param userId 人员ID
     * @return 用户姓名
     */
    public String getUserName(String userId) {
        // Reads the customer-service name that updateUserList stored; it returns "" when
        // queryStrings gives null.
        String[] userName = dmsdba.queryStrings("SELECT person FROM user_list WHERE personID = ?", userId);
        return userName != null ? userName[0] : "";
    }

    public void updateUserList(PersonListEntity.Content.ConverSationItem item) {
        ContentValues cv = dmsdba.createNewEntity();
        cv.put("personID", item.getPersonID());
        cv.put("person", item.getPerson());
        cv.put("clientID", item.getClientID());
        cv.put("headImageUrl", item.getHeadImageUrl());
        cv.put("openId", item.getOpenId());
        // Upsert by personID: the row is updated first, and it is inserted only when the update
        // changed no rows.
        if (dmsdba.update("user_list", cv, "personID=?", item.getPersonID()) <= 0) {
            dmsdba.insert("user_list", cv);
        }
    }
    /**
     * 清空聊天用户表和聊天记录表中的数据
     */
    public void clearDbData(){
    	// Empties both customer-service tables. Any exception is printed and swallowed, and a
    	// failure on the first delete skips the second.
    	try {
    		dmsdba.delete("user_list", null);
    		dmsdba.delete("chart_list", null);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    public List<PersonListEntity.Content.ConverSationItem> getUserList() {

        List<PersonListEntity.Content.ConverSationItem> userLists = new ArrayList<PersonListEntity.Content.ConverSationItem>();
		// Joins messages with their users. The tmp subquery counts unread rows per person. The IN
		// filter keeps rows whose time equals a per-person latest time, and only non-CS,
		// non-deleted rows pass. GROUP BY person then leaves one row per name, and the newest
		// timeStamp comes first.
		userLists = dmsdba
				.getEntityInfoList("" + "SELECT u.headImageUrl, u.personID, u.person, c.content, c.lastUpdateTime, c.timeStamp, c.cSMessageID, c.isCS,"
						+ " tmp.unReadCount FROM chart_list c INNER JOIN user_list u"
						+ " ON c.personID = u.personID"
						+ " LEFT JOIN (SELECT SUM(CASE WHEN isRead = 0 THEN 1 ELSE 0 END) unReadCount, personid FROM chart_list"
						+ " GROUP BY personID) tmp ON tmp.personid = c.personID"
						+ " WHERE c.lastUpdateTime IN (SELECT MAX(lastUpdateTime) FROM chart_list GROUP BY personID)"
						+ " AND c.isCS = 0 AND c.IsDelete = 0 GROUP BY u.person ORDER BY c.timeStamp DESC", new String[] {},
						
						PersonListEntity.Content.ConverSationItem.class);
        
        return userLists;
    }

    public void updateChartList(PersonListEntity.Content.ConverSationItem item) {
        ContentValues cv = dmsdba.createNewEntity();
        cv.put("cSConversationID", item.getcSConversationID());
        cv.put("cSMessageID", item.getcSMessageID());
        cv.put("cSQueueID", item.getcSQueueID());
        cv.put("messageTypeID", item.getMessageTypeID());
        cv.put("content", item.getContent());
        cv.put("personID", item.getPersonID());
        cv.put("isCS", item.getIsCS());
        cv.put("isPush", item.getIsPush());
        cv.put("createBy", item.getCreateBy());
        cv.put("createTime", item.getCreateTime());
        cv.put("lastUpdateBy", item.getLastUpdateBy());
        // lastUpdateTime is derived from the message timestamp through CommonUtil.timeFormat;
        // getUserList compares this column to find each person's latest message.
        cv.put("lastUpdateTime", CommonUtil.timeFormat(item.getTimeStamp()));
        cv.put("isDelete", Integer.valueOf(item.getIsDelete()));
        cv.put("contentTypeID", Integer.valueOf(item.getContentTypeID()));
        cv.put("timeStamp", item.getTimeStamp());
        // The handle's boolean flags are stored as 1 or 0 so that SQL filters such as isRead = 0
        // can test them.
        PersonListEntity.Content.ConverSationItem.PersistenceHandle ph = item.getPersistenceHandle();
        cv.put("status", Integer.valueOf(ph.getStatus()));
        cv.put("isTemporary", ph.isTemporary() ? 1 : 0);
        cv.put("isRead", ph.isRead() ? 1 : 0);
        cv.put("isDirty", ph.isDirty() ? 1 : 0);
        cv.put("isNew", ph.isNew() ? 1 : 0);
        cv.put("isDestory", ph.isDestory() ? 1 : 0);
        cv.put("isExists", ph.isExists() ? 1 : 0);
        // Upsert keyed on cSConversationID, using the same update-then-insert scheme as
        // updateUserList.
        if (dmsdba.update("chart_list", cv, "cSConversationID=?", item.getcSConversationID()) <= 0) {
            dmsdba.insert("chart_list", cv);
        }
    }

    public List<PersonListEntity.Content.ConverSationItem> getChartList(String personID, int count) {
        List<PersonListEntity.Content.ConverSationItem> ch = new ArrayList<PersonListEntity.Content.ConverSationItem>();
        // The conversation covers personID and the current user from SessionApp, limited to
        // message ids that appear in personID's rows. LIMIT 0, ? returns the newest count rows, so
        // count 20 gives the latest 20.
        ch = dmsdba.getEntityInfoList("SELECT c.lastUpdateTime, u.headImageUrl, u.person, c.content, c.isCS, c.isPush, "
        				+ "u.openId, c.timeStamp FROM chart_list c INNER JOIN user_list u ON c.personID = u.personID"
						+ " WHERE u.personID in(?, ?)" + " AND c.cSMessageID in(SELECT DISTINCT cSMessageID FROM chart_list WHERE personID = ?)"
						+ " ORDER BY c.timeStamp DESC LIMIT 0, ?",
                new String[]{personID, SessionApp.getInstance().getUserId_2(), personID, String.valueOf(count)},
                new ConverSationHandler());
        return ch;
    }

    /**
     * Reads columns by name instead of position, so getChartList may reorder its select list, but
     * the aliases must keep these names.
     */
    private class ConverSationHandler implements QueryResultHandler<PersonListEntity.Content.ConverSationItem> {

        @Override
        public PersonListEntity.Content.ConverSationItem handle(Cursor cursor, int numOfCols) {
            PersonListEntity.Content.ConverSationItem ch = new PersonListEntity.Content.ConverSationItem();
            ch.setLastUpdateTime(cursor.getString(cursor.getColumnIndex("lastUpdateTime")));
            ch.setHeadImageUrl(cursor.getString(cursor.getColumnIndex("headImageUrl")));
            ch.setPerson(cursor.getString(cursor.getColumnIndex("person")));
            ch.setContent(cursor.getString(cursor.getColumnIndex("content")));
            ch.setIsCS(cursor.getInt(cursor.getColumnIndex("isCS")));
            ch.setIsPush(cursor.getInt(cursor.getColumnIndex("isPush")));
            ch.setOpenId(cursor.getString(cursor.getColumnIndex("openId")));
            ch.setTimeStamp(cursor.getLong(cursor.getColumnIndex("timeStamp")));
            return ch;
        }
    }


}
