/*
 * Builds the addresses for posted JSON by appending an action name to the configured cwf_url, and
 * declares enums for the image sizes and module ids.
 */
package cn.obsaren.fosun.global;

/**
 * The addresses that take a posted JSON body, and the names the image upload uses.
 */
public class Constants {

	public enum IMAGE_TYPE {
		thumbnailImage, middleImage, originalImage
	}

	public enum MODULE_ID {
		GROUP_MOD_ID, USER_MOD_ID
	}

	/**
	 * Reads cwf_url on every call, so a reload of Configuration changes later addresses. The
	 * action follows with no separator: if cwf_url ends in ?, post("EditGroup") gives that address
	 * followed by action=EditGroup.
	 */
	private static String post(String action) {
		return Configuration.getProperty("cwf_url") + "action=" + action;
	}

	public static String GET_AILIAO_CREATE_GROUP_JSON() {
		return post("CreateChatGroup");
	}

	public static String GET_EDIT_GROUP_URL() {
		return post("EditGroup");
	}

	public static String EXIT_GROUP_URL_JSON() {
		return post("ExitChatGroup");
	}

	public static String RESET_PASSWORD_JSON() {
		return post("ResetPassword");
	}

	public static String SUBMIT_EVENT_APPLY_INFO_URL() {
		return post("SubmitEventApply");
	}

	public static String SUBMIT_EVENT_COMMENT_URL() {
		return post("SubmitEventComment");
	}

	public static String SUBMIT_EVENT_VOTE_OPTION_URL() {
		return post("SubmitEventVote");
	}

	public static String SUBMIT_PRIVATE_LETTER() {
		return post("SubmitPrivateLetter");
	}

	public static String SUBMIT_FEED_BACK() {
		return post("SubmitFeedback");
	}
}
