package cn.obsaren.fosun.ui.chat;

/**
 * A colleague in the member list of a new chat group, and whether they are picked.
 */
public class GroupMemberList {

	private final String id;
	private final String userName;
	private boolean checked;

	public GroupMemberList(String id, String userName, boolean checked) {
		this.id = id;
		this.userName = userName;
		this.checked = checked;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
