/*
 * Maps a zip URL to an HTML file path; the method returns null for every input.
 */
package cn.obsaren.fosun.utils;

public class HtmlCacheUtils {
    
    public static String getHtmlFile(String zipURL)
    {
        return null;
    }
}
