/*
 * Static helpers with no shared state: a null-or-empty string test, the pinyin of a string's first
 * character via pinyin4j, formatting of epoch milliseconds and of UTC timestamps containing a T
 * into plain date-time strings, and a check whether this app's package owns the top task. The two
 * screen-size fields are public statics for other code to read and write.
 */
package cn.obsaren.fosun.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.melsanor.lib.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class CommonUtil
{
    /**
     * Only null and the zero-length string count; a string of spaces returns false.
     */
    public static boolean isNullOrEmpty(String srcString)
    {
	boolean result = false;

	if (null == srcString || "".equals(srcString))
	{
	    result = true;
	}

	return result;
    }

    /**
     * 获取字符串首个字符的拼音
     * 
     * @param tempStr
     *            需要获取的字符串
     * @return 首字符为小写英文字母时输出字母本身；为汉字时输出带声调的汉语拼音；其它情况输出空字符串
     */
    public static String charToPinYin(String tempStr)
    {
	// An empty argument throws StringIndexOutOfBoundsException here.
	char hanzi = tempStr.charAt(0);
	String result = "";
	String[] xing_sp_dyzhm = null;
	// 如果第1个字符为小写英文字母
	if ((hanzi >= 97) && (hanzi <= 122))
	{
	    result += hanzi;
	}
	else// 否则转换为拼音
	{
	    HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
	    format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
	    format.setToneType(HanyuPinyinToneType.WITH_TONE_MARK);
	    format.setVCharType(HanyuPinyinVCharType.WITH_U_UNICODE); // 转换格式
	    // Chars outside U+4E00 to U+9FA5, the CJK unified ideographs block, get no lookup, so an
	    // uppercase 'B' (66) falls through and yields an empty string.
	    if (hanzi < 19968 || hanzi > 40869)
	    {
		xing_sp_dyzhm = null;
	    }
	    else
	    {
		try
		{
		    xing_sp_dyzhm = PinyinHelper.toHanyuPinyinStringArray(hanzi, format);
		}
		catch (BadHanyuPinyinOutputFormatCombination e)
		{
		    // If the format combination is rejected, the array stays null and the result is empty.
		    e.printStackTrace();
		}
	    }
	    if (xing_sp_dyzhm == null)
	    {
		result = "";
	    }
	    else
	    {
		// 只获取第一种读音
		result = xing_sp_dyzhm[0];
	    }
	}
	return result;
    }

    /** 屏幕界面的宽、高度 */
    public static int WIDTH_SCREEN;
    public static int HEIGHT_SCREEN;

    public static String timeFormat(long time)
    {
	// Reuses the formatter held by DateUtils rather than building one per call.
	SimpleDateFormat sdf = DateUtils.dateFormat_YYYY_MM_DD_HH_MM_SS_SSS;
	Date d = new Date();
	d.setTime(time);
	return sdf.format(d);
    }

    public static String timeFormat(String ts)
    {

	// Strings without a T come back untouched; on a ParseException the caller gets the string with
	// the UTC suffix already applied.
	if (ts.contains("T"))
	{
	    // 解析UTC时间串并转为本地时间字符串
	    try
	    {
		SimpleDateFormat sdf = null;

		// A Z or z is swapped for " UTC" so the pattern's Z field can read it; with no marker the
		// time is taken as UTC.
		if (ts.contains("Z"))
		{
		    ts = ts.replace("Z", " UTC");

		}
		else if (ts.contains("z"))
		{
		    ts = ts.replace("z", " UTC");

		}
		else
		{
		    ts = ts + " UTC";
		}

		// A '.' selects the pattern with milliseconds.
		if (ts.contains("."))
		{
		    sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS Z");
		}
		else
		{
		    sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z");
		}

		if (sdf == null)
		{
		    sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z");
		}

		// The returned Date is discarded; the fields are read from the formatter's calendar, which
		// parse has just filled.
		sdf.parse(ts);

		Calendar c = sdf.getCalendar();

		ts = getString(c);

	    }
	    catch (ParseException pe)
	    {
		System.out.println("Error offset: " + pe.getErrorOffset());
		pe.printStackTrace();
	    }
	}
	return ts;
    }

    /**
     * 将Calendar输出为 年-月-日 时:分:秒.毫秒 格式的字符串
     * 
     * @param c
     *            Calendar实例
     * @return 返回指定格式字符串
     */
    private static String getString(Calendar c)
    {

	StringBuffer result = new StringBuffer();

	result.append(c.get(Calendar.YEAR));
	result.append("-");
	// Calendar.MONTH is zero-based, hence +1; no field is zero-padded, so minute 7 and millisecond
	// 45 print as "7" and "45".
	result.append(c.get(Calendar.MONTH) + 1);
	result.append("-");
	result.append(c.get(Calendar.DAY_OF_MONTH));
	result.append(" ");
	result.append(c.get(Calendar.HOUR_OF_DAY));
	result.append(":");
	result.append(c.get(Calendar.MINUTE));
	result.append(":");
	result.append(c.get(Calendar.SECOND));
	result.append(".");
	result.append(c.get(Calendar.MILLISECOND));

	return result.toString();
    }

    public static boolean isTopActivity(Context context)
    {
	try
	{
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

	    // Only the most recent task is requested, and its top activity's package is compared with
	    // this app's.
	    List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);

	    String packageName = context.getPackageName();

	    if (runningTaskInfos.size() > 0)
	    {
		String getName = runningTaskInfos.get(0).topActivity.getPackageName();

		return packageName.equals(getName);
	    }
	}
	catch (Exception e)
	{
	    // Any exception ends in false, as does an empty task list.
	    e.printStackTrace();
	}

	return false;
    }


   
}
