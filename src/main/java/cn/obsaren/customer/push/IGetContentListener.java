/*
 * Declares the callback that turns a first content string into the content to use.
 */
package cn.obsaren.customer.push;

/**
 * 获取content
 * 
 */
interface IGetContentListener {
	String getContent(String firstContent);
}
