/*
 * Serializable Gson model of a training course: title, introduction, chapter counts and a list of
 * its chapters. The counts are strings, so progress math must parse them first.
 */
package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LessonBean implements Serializable {
	/**
	 * @category 序列化ID
	 */
	private static final long serialVersionUID = 201310301050L;

	@Expose
	@SerializedName("trainingCourseTitle")
	public String TrainingCourseTitle;

	@Expose
	@SerializedName("trainingCourseIntroduction")
	public String TrainingCourseIntroduction;

	@Expose
	@SerializedName("chapterNumber")
	public String ChapterNumber;

	@Expose
	@SerializedName("trainingCourseID")
	public String TrainingCourseID;

	@Expose
	@SerializedName("completedChapterNumber")
	public String CompletedChapterNumber;

	/**
	 * Holds CourseBean entries, the same type TrainingBean uses for its course list.
	 */
	@Expose
	@SerializedName("chapterList")
	public List<CourseBean> ChapterList;

}
