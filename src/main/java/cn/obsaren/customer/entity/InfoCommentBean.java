package cn.obsaren.customer.entity;

/**
 * Declares an empty class with no fields or methods.
 */
public class InfoCommentBean {
}
