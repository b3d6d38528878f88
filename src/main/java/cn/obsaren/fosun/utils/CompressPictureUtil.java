/*
 * Computes a downscale factor for bitmap decoding and holds three fixed edge lengths for callers.
 */
package cn.obsaren.fosun.utils;

public class CompressPictureUtil
{

    public final static int	MAX_SIZE = 480;
    public static final int MIN_SIZE = 242;

    /**
     * 计算Bitmap比例系数
     * 
     * @param widthSrc
     *            原图宽度
     * @param heightSrc
     *            原图高度
     * @param maxSizeTo
     *            缩放后允许的最大边长
     * @return 缩放系数，不超过最大边长时为1
     */
    public static float getDecodeScale(int widthSrc, int heightSrc, int maxSizeTo)
    {
	float scaleFx = 1.0f;
	
	// Each oversized side gets side/max and the larger ratio wins, so both sides fit: 1920x1080 at
	// max 480 gives 4.0 and 2.25, so 4.0; 300x200 stays 1.0.
	if (widthSrc > maxSizeTo || heightSrc > maxSizeTo)
	{
	    float scaleWidthFx = 1.0f;
	     float scaleHeightFx = 1.0f;
			
			if (widthSrc > maxSizeTo)
			{
				scaleWidthFx = (float) widthSrc / maxSizeTo;
			}
			
			if (heightSrc > maxSizeTo)
			{
				scaleHeightFx = (float) heightSrc / maxSizeTo;
			}
			
			scaleFx = scaleWidthFx > scaleHeightFx ? scaleWidthFx : scaleHeightFx;
	}
	return scaleFx;

    }

    public static final int LARGER_SIZE = 363;
}
