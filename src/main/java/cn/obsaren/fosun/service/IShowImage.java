/*
 * Callback that onGetRes runs after decoding a downloaded big image into SessionApp.imageCache.
 */
package cn.obsaren.fosun.service;

public interface IShowImage {
    void showImage();
}
