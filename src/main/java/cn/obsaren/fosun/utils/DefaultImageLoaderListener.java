package cn.obsaren.fosun.utils;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * An image listener that does nothing until a screen overrides the step it cares about.
 */
public class DefaultImageLoaderListener extends SimpleImageLoadingListener {
}
