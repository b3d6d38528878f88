package cn.obsaren.fosun.ui.events;

import cn.obsaren.fosun.ui.base.EasyWebViewActivity;

/**
 * A member's pick-up orders page, from the bundle's "url".
 */
public class PickWebActivity extends EasyWebViewActivity {
}
