package cn.obsaren.fosun.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class ViewDrawAroundUtil {
	/**相对于文字设置图片在左边**/
	public static final int DRAW_LEFT = 0;
	/**相对于文字设置图片在上边**/
	public static final int DRAW_TOP = 1;
	/**相对于文字设置图片在右边**/
	public static final int DRAW_RIGHT = 2;
	/**相对于文字设置图片在下边**/
	public static final int DRAW_BOTTOM = 3;
	/**
	 * 相对于TextView设置四周图片
	 * 
	 * @param resource
	 *            设置的图片
	 * @param width
	 *            设置图片宽度，0代表不自定义
	 * @param height
	 *            设置图片高度，0代表不自定义
	 * @param drawDirection
	 *            设置图片位置<br>
	 *            0代表文字左边 <br>
	 *            1代表文字上边 <br>
	 *            2代表文字右边 <br>
	 *            3代表文字下边
	 */
	public static void viewDrawAround(Context context,TextView view, int resource, int width, int height,int drawDirection) {
		// Each call loads a new Drawable, so views never share bounds through this method.
		Drawable drawTop = context.getResources().getDrawable(resource);
		// setCompoundDrawables draws only within the bounds set here. A width or height of 0 falls
		// back to the drawable's minimum size. For example, width 0 and height 40 gives bounds (0,
		// 0, minWidth, 40).
		drawTop.setBounds(0, 0, width == 0 ? drawTop.getMinimumWidth()
				: width, height == 0 ? drawTop.getMinimumHeight() : height);
		/**
		 * 遍历本view周边的图片，如果有就全部清除，<br>
		 * 这里主要是针对于复用ViewHolder<br>
		 * 在setBounds()之后，因为setCompoundDrawables（）无返回值，无法使用链式调用
		 */
		view.setCompoundDrawables(null, null, null, null);
		switch (drawDirection) {
		case DRAW_LEFT:
			view.setCompoundDrawables(drawTop, null, null,null);
			break;
		case DRAW_TOP:
			view.setCompoundDrawables(null, drawTop, null, null);
			break;
		case DRAW_RIGHT:
			view.setCompoundDrawables(null, null, drawTop, null);
			break;
		case DRAW_BOTTOM:
			view.setCompoundDrawables(null, null, null, drawTop);
			break;

		// An unknown direction leaves all four sides cleared, because of the reset above.
		default:
			break;
		}
		
		/**
		 * View.invalidate() -> ViewRoot.invalidate() ->
		 * ViewRoot.invalidateChild()-> ... -> ViewRoot.draw(boolean
		 * fullRedrawNeeded) -> ... -> View.draw().
		 * view可以携带Drawables信息,但是Drawables信息的显示必须依赖于view，如View没有显示则无法显示Drawables相关信息，
		 * View.draw()当中将Drawables信息内容整合到view的Canvas中，View系统在better time统一刷新所持有的Canvas内容，
		 * 因此setCompoundDrawables()之后的invalidate()是无效的
		 * ，view.setCompoundDrawables(null,drawTop,null,null).invalidate();
		 * 与android系统机制冲突
		 */
	}

	/**
	 * 相对于TextView设置四周图片
	 * 
	 * @param resource
	 *            设置的图片
	 * @param drawDirection
	 *            设置图片位置<br>
	 *            0代表文字左边 <br>
	 *            1代表文字上边 <br>
	 *            2代表文字右边 <br>
	 *            3代表文字下边
	 */
	public static void viewDrawAround(Context context,TextView view, int resource,int drawDirection) {
		// Uses the drawable's own minimum width and height.
		viewDrawAround(context,view, resource, 0, 0, drawDirection);
	}
}
