// Small working replacement for xUtils' DbUtils, written for this app: one SQLite table per bean class.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {
    private static final List<String> OPS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "LIKE");
    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<>();

    private DbUtils(Context context) {
        db = new SQLiteOpenHelper(context.getApplicationContext(), "xUtils.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public static DbUtils create(Context context) {
        return new DbUtils(context);
    }

    public void save(Object entity) throws DbException {
        ContentValues values = new ContentValues();
        Field id = null;
        try {
            for (Field f : fields(entity.getClass())) {
                Object value = f.get(entity);
                if (isId(f)) {
                    id = f;
                } else if (value == null) {
                    values.putNull(f.getName());
                } else {
                    values.put(f.getName(), text(value));
                }
            }
            long row = db.insertOrThrow(table(entity.getClass()), null, values);
            // The new row id is written back into the bean on every save; in xUtils plain save
            // leaves the id alone and saveBindingId does this.
            if (id != null) {
                id.setInt(entity, (int) row);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public <T> List<T> findAll(Class<T> type) throws DbException {
        return findAll(Selector.from(type));
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> type = (Class<T>) selector.type;
        List<String> args = new ArrayList<>();
        List<T> list = new ArrayList<>();
        try {
            // A class with no table yet gets its table created here and an empty list back, while
            // xUtils' findAll returns null for a missing table.
            Cursor cursor = db.rawQuery("SELECT * FROM " + table(type) + where(type, selector.condition, args),
                    args.toArray(new String[0]));
            try {
                while (cursor.moveToNext()) {
                    T entity = type.getDeclaredConstructor().newInstance();
                    for (Field f : fields(type)) {
                        int i = cursor.getColumnIndex(f.getName());
                        if (i >= 0 && !cursor.isNull(i)) {
                            f.set(entity, read(cursor, i, f.getType()));
                        }
                    }
                    list.add(entity);
                }
            } finally {
                cursor.close();
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
        return list;
    }

    public void delete(Class<?> type, WhereBuilder whereBuilder) throws DbException {
        List<String> args = new ArrayList<>();
        String sql = "DELETE FROM " + table(type) + where(type, whereBuilder, args);
        try {
            db.execSQL(sql, args.toArray());
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> type) throws DbException {
        delete(type, null);
    }

    private String table(Class<?> type) throws DbException {
        // The table is named after the simple class name; xUtils uses the full class name with
        // dots turned to underscores, or a @Table name.
        String name = type.getSimpleName();
        if (!tables.contains(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
            for (Field f : fields(type)) {
                sql.append(f.getName()).append(isId(f) ? " INTEGER PRIMARY KEY AUTOINCREMENT," : f.getType() == String.class
                        ? " TEXT," : f.getType() == double.class ? " REAL," : " INTEGER,");
            }
            sql.setCharAt(sql.length() - 1, ')');
            try {
                db.execSQL(sql.toString());
            } catch (Exception e) {
                throw new DbException(e);
            }
            tables.add(type);
        }
        return name;
    }

    private String where(Class<?> type, WhereBuilder w, List<String> args) throws DbException {
        if (w == null) {
            return "";
        }
        for (Field f : fields(type)) {
            // Only the one condition is used, and only when it names a mapped field and a listed
            // operator; anything else throws DbException.
            if (f.getName().equals(w.column) && OPS.contains(w.op.toUpperCase())) {
                args.add(text(w.value));
                return " WHERE " + w.column + " " + w.op + " ?";
            }
        }
        throw new DbException("unknown condition: " + w.column + " " + w.op);
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            int m = f.getModifiers();
            Class<?> t = f.getType();
            // Fields of any other type, boxed numbers, float and Date among them, are left out
            // silently; xUtils maps many more types through its column converters.
            if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && (t == String.class
                    || t == int.class || t == long.class || t == boolean.class || t == double.class)) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static boolean isId(Field f) {
        // Only an int field named id counts as the key; xUtils also takes _id, an @Id annotation
        // and long keys.
        return f.getName().equals("id") && f.getType() == int.class;
    }

    private static String text(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return String.valueOf(value);
    }

    private static Object read(Cursor cursor, int i, Class<?> t) {
        if (t == int.class) {
            return cursor.getInt(i);
        } else if (t == long.class) {
            return cursor.getLong(i);
        } else if (t == boolean.class) {
            return cursor.getInt(i) != 0;
        } else if (t == double.class) {
            return cursor.getDouble(i);
        }
        return cursor.getString(i);
    }
}
