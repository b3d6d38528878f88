/*
 * Bridges a WebView page to native code: JavaScript can call CallForShare, which only logs its two
 * string arguments.
 */
package cn.obsaren.fosun.ui.events;

import android.util.Log;
import android.webkit.JavascriptInterface;

/***
 * class ActivityDetailsJavaScriptInterface
 * 
 * 结合webview与原生交互
 */

class ActivityDetailsJavaScriptInterface
{
    @JavascriptInterface
    public void CallForShare(String result, String tag)
    {
        Log.d("way", result + "--------------" + tag + "------------------------");
        System.out.println("!!!");
    }
}
