package cn.obsaren.fosun.service;

/**
 * The course chapter a download belongs to.
 */
public class ChapterAttch {

	public String chapterID;
	public String courseID;
}
