// Small working replacement for the cn.swu swipe-menu list, written for this app: builds a row type's menu.
package cn.swu.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
