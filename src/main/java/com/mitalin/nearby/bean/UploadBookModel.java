/*
 * Holds one book entry to upload: name, author, integer rate, comment, ISBN, a sequence id and a
 * type. The three constructors differ only in which of isbn and yzBookSeq they set, and any field
 * a constructor leaves out stays null.
 */
package com.mitalin.nearby.bean;

public class UploadBookModel {
    private String name;
    private String author;
    private Integer rate;
    private String comment;
    private String isbn;
    private String yzBookSeq;
    private String type;

    public UploadBookModel(String name, String author, Integer rate, String comment, String isbn, String type) {
        this.name = name;
        this.author = author;
        this.rate = rate;
        this.comment = comment;
        this.isbn = isbn;
        this.type = type;
    }

    /**
     * Leaves both isbn and yzBookSeq null.
     */
    public UploadBookModel(String name, String author, Integer rate, String comment, String type) {
        this.name = name;
        this.author = author;
        this.rate = rate;
        this.comment = comment;
        this.type = type;
    }

    /**
     * Takes yzBookSeq before isbn, so callers moving from the six-argument form must insert it at
     * that position.
     */
    public UploadBookModel(String name, String author, Integer rate, String comment, String yzBookSeq, String isbn, String type) {
        this.name = name;
        this.author = author;
        this.rate = rate;
        this.comment = comment;
        this.yzBookSeq = yzBookSeq;
        this.isbn = isbn;
        this.type = type;
    }
}
