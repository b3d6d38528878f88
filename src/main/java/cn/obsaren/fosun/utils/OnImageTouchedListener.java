package cn.obsaren.fosun.utils;

/**
 * 当点击被事务ImageView
 */
public interface OnImageTouchedListener {
    /**
     * 当图片是触摸
     */
    void onImageTouched();
}
