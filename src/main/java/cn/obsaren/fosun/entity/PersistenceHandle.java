/*
 * Groups a record's persistence state flags, such as new, read, dirty, deleted, existing and
 * temporary, together with an int status. The fields are public and can also be reached through
 * bean accessors.
 */
package cn.obsaren.fosun.entity;

public class PersistenceHandle {
	/**
	 * The flags are independent booleans, false by default, and nothing stops contradictory
	 * combinations such as IsNew and IsDelete both being true.
	 */
	public boolean IsNew;
	public boolean IsRead;
	public boolean IsDirty;
	public boolean IsDelete;
	public boolean IsDestory
	;
	public boolean IsExists;
	public boolean IsTemporary;
	public int Status;
	
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		Status = status;
	}
	public boolean isIsTemporary() {
		return IsTemporary;
	}
	public void setIsTemporary(boolean isTemporary) {
		IsTemporary = isTemporary;
	}
	public boolean isIsRead() {
		return IsRead;
	}
	public void setIsRead(boolean isRead) {
		IsRead = isRead;
	}
	public boolean isIsDirty() {
		return IsDirty;
	}
	public void setIsDirty(boolean isDirty) {
		IsDirty = isDirty;
	}
	public boolean isIsDelete() {
		return IsDelete;
	}
	public void setIsDelete(boolean isDelete) {
		IsDelete = isDelete;
	}
	public boolean isIsNew() {
		return IsNew;
	}
	public void setIsNew(boolean isNew) {
		IsNew = isNew;
	}
	public boolean isIsDestory() {
		return IsDestory;
	}
	public void setIsDestory(boolean isDestory) {
		IsDestory = isDestory;
	}
	public boolean isIsExists() {
		return IsExists;
	}
	public void setIsExists(boolean isExists) {
		IsExists = isExists;
	}
	
	

}
