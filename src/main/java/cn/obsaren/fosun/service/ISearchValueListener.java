/*
 * Declares a filter that builds a new list from a list and the typed text.
 */
package cn.obsaren.fosun.service;

import java.util.List;

public interface ISearchValueListener<T> {

    List<T> getNewList(List<T> list, CharSequence s);

}
