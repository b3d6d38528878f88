/*
 * Joins the empty single-chat callbacks to the group listener interface and adds nothing.
 */
package cn.obsaren.fosun.ui.chat.qplus.api;

import com.mmi.sdk.qplus.api.session.QPlusGroupListener;

public class GroupListener extends SingleChatListener implements
		QPlusGroupListener {

}
