/*
 * Subclass of com.mimi.player.PlayerActivity that adds nothing and only places it in this package.
 */
package cn.obsaren.fosun.ui.training;

public class PlayerActivity extends com.mimi.player.PlayerActivity {

}
