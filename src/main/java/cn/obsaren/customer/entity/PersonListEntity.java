package cn.obsaren.customer.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The customer-service message list reply, read with a plain Gson, so the field names are the
 * JSON keys. DataService keeps the conversations in user_list and chart_list and reads them back
 * into ConverSationItem by column name.
 */
public class PersonListEntity implements Serializable {

	private static final long serialVersionUID = -3015541276380172415L;

	private Content content;

	public Content getContent() {
		return content;
	}

	public static class Content implements Serializable {

		private static final long serialVersionUID = 8702315764140587203L;

		private List<ConverSationItem> conversationList;

		public List<ConverSationItem> getConversationList() {
			return conversationList;
		}

		/** One message of a customer-service conversation, with the person it belongs to. */
		public static class ConverSationItem implements Serializable {

			private static final long serialVersionUID = -5203764012658120958L;

			private String personID;
			private String person;
			private String clientID;
			private String headImageUrl;
			private String openId;
			private String cSConversationID;
			public String cSMessageID;
			private String cSQueueID;
			private String messageTypeID;
			private String content;
			/** 1 when customer service wrote the message, 0 when the person did. */
			public int isCS;
			private int isPush;
			private String createBy;
			private String createTime;
			private String lastUpdateBy;
			private String lastUpdateTime;
			/** Numeric text ("0", "1"). */
			private String isDelete;
			/** Numeric text. */
			private String contentTypeID;
			public long timeStamp;
			/** Unread messages of the person, filled only by DataService.getUserList. */
			public int unReadCount;
			// A reply without the handle gets all flags false rather than a null.
			private PersistenceHandle persistenceHandle = new PersistenceHandle();

			public String getPersonID() {
				return personID;
			}

			public String getPerson() {
				return person;
			}

			public void setPerson(String person) {
				this.person = person;
			}

			public String getClientID() {
				return clientID;
			}

			public String getHeadImageUrl() {
				return headImageUrl;
			}

			public void setHeadImageUrl(String headImageUrl) {
				this.headImageUrl = headImageUrl;
			}

			public String getOpenId() {
				return openId;
			}

			public void setOpenId(String openId) {
				this.openId = openId;
			}

			public String getcSConversationID() {
				return cSConversationID;
			}

			public String getcSMessageID() {
				return cSMessageID;
			}

			public String getcSQueueID() {
				return cSQueueID;
			}

			public String getMessageTypeID() {
				return messageTypeID;
			}

			public String getContent() {
				return content;
			}

			public void setContent(String content) {
				this.content = content;
			}

			public int getIsCS() {
				return isCS;
			}

			public void setIsCS(int isCS) {
				this.isCS = isCS;
			}

			public int getIsPush() {
				return isPush;
			}

			public void setIsPush(int isPush) {
				this.isPush = isPush;
			}

			public String getCreateBy() {
				return createBy;
			}

			public String getCreateTime() {
				return createTime;
			}

			public String getLastUpdateBy() {
				return lastUpdateBy;
			}

			public void setLastUpdateTime(String lastUpdateTime) {
				this.lastUpdateTime = lastUpdateTime;
			}

			public String getIsDelete() {
				return isDelete;
			}

			public String getContentTypeID() {
				return contentTypeID;
			}

			public long getTimeStamp() {
				return timeStamp;
			}

			public void setTimeStamp(long timeStamp) {
				this.timeStamp = timeStamp;
			}

			public PersistenceHandle getPersistenceHandle() {
				return persistenceHandle;
			}

			/** The message's local state flags. */
			public static class PersistenceHandle implements Serializable {

				private static final long serialVersionUID = 1931877546305372694L;

				private int Status;
				private boolean IsTemporary;
				private boolean IsRead;
				private boolean IsDirty;
				private boolean IsNew;
				private boolean IsDestory;
				private boolean IsExists;

				public int getStatus() {
					return Status;
				}

				public boolean isTemporary() {
					return IsTemporary;
				}

				public boolean isRead() {
					return IsRead;
				}

				public boolean isDirty() {
					return IsDirty;
				}

				public boolean isNew() {
					return IsNew;
				}

				public boolean isDestory() {
					return IsDestory;
				}

				public boolean isExists() {
					return IsExists;
				}
			}
		}
	}
}
