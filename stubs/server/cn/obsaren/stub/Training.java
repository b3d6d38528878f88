package cn.obsaren.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import cn.obsaren.stub.StubServer.Action;
import cn.obsaren.stub.StubServer.Request;

/**
 * Training on the CWF gateway: the categories ("TrainingCategories", each naming its courses),
 * the courses ("Courses") with their chapters, whose files are on the FTP side (a video of "Size"
 * bytes, or a zip holding ID.html), a chapter counting as learned for the users in its
 * "LearnedBy", and the banner ("TrainingImages").
 */
public final class Training {

	private Training() {
	}

	static void register(Map<String, Action> actions) {
		actions.put("GetTrainList", Training::categories);
		actions.put("GetMarqueeList", Training::banner);
		actions.put("GetCourseDetail", Training::course);
	}

	/** The categories, each with its courses. */
	static JsonObject categories(Request r) {
		if (Colleagues.requester(r) == null) {
			return Colleagues.fail("请先登录");
		}
		JsonArray list = new JsonArray();
		for (JsonElement e : StubServer.data().getAsJsonArray("TrainingCategories")) {
			JsonObject category = e.getAsJsonObject();
			JsonArray courses = new JsonArray();
			for (JsonElement id : category.getAsJsonArray("Courses")) {
				JsonObject c = find(id.getAsString());
				JsonObject course = new JsonObject();
				course.addProperty("courseID", StubServer.text(c, "ID"));
				course.addProperty("courseName", StubServer.text(c, "Name"));
				course.addProperty("courseType", StubServer.text(c, "Type"));
				course.addProperty("chapterNumber", String.valueOf(c.getAsJsonArray("Chapters").size()));
				course.addProperty("lastUpdateTime", StubServer.text(c, "Time"));
				course.addProperty("isDelete", "0");
				courses.add(course);
			}
			JsonObject bean = new JsonObject();
			bean.addProperty("trainingCategoryID", StubServer.text(category, "ID"));
			bean.addProperty("trainingCategoryName", StubServer.text(category, "Name"));
			bean.addProperty("isDelete", "0");
			bean.addProperty("courseNumber", String.valueOf(courses.size()));
			bean.add("courseList", courses);
			list.add(bean);
		}
		JsonObject content = new JsonObject();
		content.add("trainList", list);
		return Colleagues.reply("200", "", Colleagues.now(), 1, content);
	}

	/** The first Count banner pictures; Target is "4/1/0/ID" for a recommended item, "4/2/ID" for a course. */
	static JsonObject banner(Request r) {
		return Circle.banner(Circle.all("TrainingImages"), Integer.parseInt(r.param("Count")));
	}

	/** The course CourseID with its chapters, and how many of them the user has learned. */
	static JsonObject course(Request r) {
		JsonObject me = Colleagues.requester(r);
		JsonObject c = find(r.param("CourseID"));
		JsonObject reply = new JsonObject();
		if (me == null || c == null) {
			reply.addProperty("code", "400");
			reply.addProperty("message", me == null ? "请先登录" : "课程不存在");
			return reply;
		}
		JsonArray chapters = new JsonArray();
		int learned = 0;
		for (JsonElement e : c.getAsJsonArray("Chapters")) {
			JsonObject chapter = e.getAsJsonObject();
			boolean done = chapter.getAsJsonArray("LearnedBy").contains(me.get("UserId"));
			learned += done ? 1 : 0;
			JsonObject bean = new JsonObject();
			bean.addProperty("chapterID", StubServer.text(chapter, "ID"));
			bean.addProperty("chapterTitle", StubServer.text(chapter, "Title"));
			bean.addProperty("chapterFileURL", StubServer.text(chapter, "FileURL"));
			bean.addProperty("chapterCompletion", done ? "1" : "0");
			chapters.add(bean);
		}
		JsonObject lesson = new JsonObject();
		lesson.addProperty("trainingCourseID", StubServer.text(c, "ID"));
		lesson.addProperty("trainingCourseTitle", StubServer.text(c, "Name"));
		lesson.addProperty("trainingCourseIntroduction", StubServer.text(c, "Introduction"));
		lesson.addProperty("chapterNumber", String.valueOf(chapters.size()));
		lesson.addProperty("completedChapterNumber", String.valueOf(learned));
		lesson.add("chapterList", chapters);
		JsonObject bean = new JsonObject();
		bean.add("lessonBean", lesson);
		reply.addProperty("code", "200");
		reply.addProperty("message", "");
		reply.add("bean", bean);
		return reply;
	}

	/** Writes each chapter's file under root at its FileURL's path. */
	static void writeFiles(File root) throws IOException {
		for (JsonElement e : StubServer.data().getAsJsonArray("Courses")) {
			for (JsonElement ch : e.getAsJsonObject().getAsJsonArray("Chapters")) {
				JsonObject chapter = ch.getAsJsonObject();
				File file = Circle.ftpFile(root, StubServer.text(chapter, "FileURL"));
				if (chapter.has("Body")) {
					Circle.writePage(file, StubServer.text(chapter, "ID"), StubServer.text(chapter, "Body"));
				} else {
					byte[] video = new byte[chapter.get("Size").getAsInt()];
					for (int i = 0; i < video.length; i++) {
						video[i] = (byte) i;
					}
					try (OutputStream out = new FileOutputStream(file)) {
						out.write(video);
					}
				}
			}
		}
	}

	private static JsonObject find(String courseId) {
		for (JsonElement e : StubServer.data().getAsJsonArray("Courses")) {
			if (StubServer.text(e.getAsJsonObject(), "ID").equals(courseId)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}
}
