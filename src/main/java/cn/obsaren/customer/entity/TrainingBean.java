package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable Gson model of a training category: its ID, name, delete flag, course count and list
 * of courses, with all scalar values kept as strings.
 */
public class TrainingBean implements Serializable {

	/**
	 * @category 序列化ID
	 */
	private static final long serialVersionUID = 2203747917417851711L;

	@Expose
	@SerializedName("trainingCategoryID")
	public String TrainingCategoryID;

	@Expose
	@SerializedName("trainingCategoryName")
	public String TrainingCategoryName;

	@Expose
	@SerializedName("isDelete")
	public String IsDelete;

	@Expose
	@SerializedName("courseNumber")
	public String CourseNumber;

	/**
	 * Holds CourseBean entries, the same type LessonBean uses for its chapters.
	 */
	@Expose
	@SerializedName("courseList")
	public List<CourseBean> CourseList;

}
