package cn.obsaren.fosun.ui.training;

/**
 * Implementers receive the new and previous scroll coordinates on every change.
 */
public interface ScrollInterface {
	/**
	 * 当页面滚动时将调用
	 * @param l	滚动后的X坐标
	 * @param t	滚动后的Y坐标
	 * @param oldl	滚动之前的X坐标
	 * @param oldt	滚动之前的Y坐标
	 */
	void onSChanged(int l, int t, int oldl, int oldt);
}
