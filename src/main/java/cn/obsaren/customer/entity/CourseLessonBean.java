package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;

/**
 * The bean of a course detail reply: the course with its chapters.
 */
public class CourseLessonBean {

	@Expose
	public LessonBean lessonBean;
}
