package cn.obsaren.fosun.ui.widget;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Flies a view from (startX, startY) to (endX, endY) along an arc that first rises.
 */
public class PathAnimation extends Animation {

	private float startX;
	private float endX;
	private float startY;
	private float endY;

	public PathAnimation(float startX, float endX, float startY, float endY) {
		this.startX = startX;
		this.endX = endX;
		this.startY = startY;
		this.endY = endY;
	}

	@Override
	protected void applyTransformation(float t, Transformation transformation) {
		float x = startX + (endX - startX) * t;
		// A parabola through both ends whose top lies above the higher of them.
		float lift = Math.abs(endX - startX) / 4 + Math.abs(endY - startY) / 2;
		float y = startY + (endY - startY) * t - 4 * lift * t * (1 - t);
		transformation.getMatrix().setTranslate(x, y);
	}
}
