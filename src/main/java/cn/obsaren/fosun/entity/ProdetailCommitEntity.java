/*
 * Models a JSON response whose "ResultCode", "Message" and "Data" keys Gson maps onto a result
 * code, a message and a list of product comment items. Each CommitItemEntity carries one comment's
 * id, type, image and video URLs, text, time, author name and avatar, plus two integer flags. The
 * accessors only read or write fields.
 */
package cn.obsaren.fosun.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProdetailCommitEntity {
	@SerializedName("ResultCode")
	private int resultCode;
	@SerializedName("Message")
	private String message;
	/**
	 * This is null rather than empty when "Data" is absent, so callers must check it before
	 * iterating.
	 */
	@SerializedName("Data")
	private List<CommitItemEntity> data;
	
	
	public int getResultCode() {
		return resultCode;
	}
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public List<CommitItemEntity> getData() {
		return data;
	}
	public void setData(List<CommitItemEntity> data) {
		this.data = data;
	}

	/**
	 * The class is static and has an explicit no-argument constructor, so Gson can create each
	 * list element on its own.
	 */
	public static class CommitItemEntity {

		public CommitItemEntity() {
			super();
		}
		@SerializedName("ItemCommentID")
		private String itemCommentID;
		@SerializedName("CommentType")
		private int commentType;
		@SerializedName("CommentImageUrl")
		private String commentImageUrl;
		@SerializedName("CommentVideoUrl")
		private String commentVideoUrl;
		@SerializedName("CommentContent")
		private String commentContent;
		/**
		 * The comment time stays as the raw JSON string, with no date parsing here.
		 */
		@SerializedName("CommentTime")
		private String commentTime;
		@SerializedName("CommentUserName")
		private String commentUserName;
		@SerializedName("CommentUserImageUrl")
		private String commentUserImageUrl;
		/**
		 * IsVip and ProductMatch are ints rather than booleans, so Gson expects numeric JSON
		 * values for them, and a missing key leaves 0.
		 */
		@SerializedName("IsVip")
		private int isVip;
		@SerializedName("ProductMatch")
		private int productMatch;
		public String getItemCommentID() {
			return itemCommentID;
		}
		public void setItemCommentID(String itemCommentID) {
			this.itemCommentID = itemCommentID;
		}
		public int getCommentType() {
			return commentType;
		}
		public void setCommentType(int commentType) {
			this.commentType = commentType;
		}
		public String getCommentImageUrl() {
			return commentImageUrl;
		}
		public void setCommentImageUrl(String commentImageUrl) {
			this.commentImageUrl = commentImageUrl;
		}
		public String getCommentVideoUrl() {
			return commentVideoUrl;
		}
		public void setCommentVideoUrl(String commentVideoUrl) {
			this.commentVideoUrl = commentVideoUrl;
		}
		public String getCommentContent() {
			return commentContent;
		}
		public void setCommentContent(String commentContent) {
			this.commentContent = commentContent;
		}
		public String getCommentTime() {
			return commentTime;
		}
		public void setCommentTime(String commentTime) {
			this.commentTime = commentTime;
		}
		public String getCommentUserName() {
			return commentUserName;
		}
		public void setCommentUserName(String commentUserName) {
			this.commentUserName = commentUserName;
		}
		public String getCommentUserImageUrl() {
			return commentUserImageUrl;
		}
		public void setCommentUserImageUrl(String commentUserImageUrl) {
			this.commentUserImageUrl = commentUserImageUrl;
		}
		public int getIsVip() {
			return isVip;
		}
		public void setIsVip(int isVip) {
			this.isVip = isVip;
		}
		public int getProductMatch() {
			return productMatch;
		}
		public void setProductMatch(int productMatch) {
			this.productMatch = productMatch;
		}
		
	}

}
