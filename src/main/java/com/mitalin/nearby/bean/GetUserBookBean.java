/*
 * Holds a book count and a list of GetUserBookListBean entries as plain get/set properties. The
 * count is stored as given and is not derived from the list's size.
 */
package com.mitalin.nearby.bean;

import java.util.ArrayList;

public class GetUserBookBean {
    private Integer bookCount;
    private ArrayList<GetUserBookListBean> bookList;

    public Integer getBookCount() {
        return bookCount;
    }

    public void setBookCount(Integer bookCount) {
        this.bookCount = bookCount;
    }

    public ArrayList<GetUserBookListBean> getBookList() {
        return bookList;
    }

    public void setBookList(ArrayList<GetUserBookListBean> bookList) {
        this.bookList = bookList;
    }
}
