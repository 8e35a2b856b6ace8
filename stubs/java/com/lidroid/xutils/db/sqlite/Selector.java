// Small working replacement for xUtils' Selector, written for this app: the class to read and one condition.
package com.lidroid.xutils.db.sqlite;

public class Selector {
    public final Class<?> type;
    public WhereBuilder condition;

    private Selector(Class<?> type) {
        this.type = type;
    }

    public static Selector from(Class<?> type) {
        return new Selector(type);
    }

    public Selector where(String column, String op, Object value) {
        condition = WhereBuilder.b(column, op, value);
        return this;
    }
}
