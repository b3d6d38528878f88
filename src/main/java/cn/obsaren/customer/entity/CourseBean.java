package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A course (in a training category's course list) or one of its chapters (in a lesson's chapter
 * list). The exposed fields come from the server; DataService also fills beans from the
 * allcourse and chapterListInfo rows, whose columns map onto these names ignoring case.
 */
public class CourseBean implements Serializable {

	private static final long serialVersionUID = 6528013742211596201L;

	@Expose
	@SerializedName("chapterID")
	public String ChapterID;
	@Expose
	@SerializedName("chapterTitle")
	public String ChapterTitle;
	@Expose
	@SerializedName("chapterFileURL")
	public String ChapterFileURL;
	@Expose
	@SerializedName("chapterCompletion")
	public String ChapterCompletion;
	@Expose
	@SerializedName("courseID")
	public String CourseID;
	@Expose
	@SerializedName("courseName")
	public String CourseName;
	@Expose
	@SerializedName("courseType")
	public String CourseType;
	@Expose
	@SerializedName("chapterNumber")
	public String ChapterNumber;
	@Expose
	@SerializedName("lastUpdateTime")
	public String lastUpdateTime;
	/** "1" when the server has deleted the course; such courses are not stored. */
	@Expose
	@SerializedName("isDelete")
	public String isDelete;

	/** Local download state, from chapterListInfo: "1" once the file is complete. */
	public String isDownloaded;
	/** Local download progress, a whole number 0–100 as text. */
	public String percentage;
	public boolean IsDownloading;
	public boolean Ischecked;
}
