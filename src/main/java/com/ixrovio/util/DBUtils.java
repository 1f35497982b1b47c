/*
 * Maps plain Java objects to SQLite tables by reflecting over their declared fields. getInstance
 * must run before createDB or any query, because it stores the context that db() opens the
 * database with; db() reopens the database if it was closed. getCount and selectDB each first
 * issue CREATE TABLE IF NOT EXISTS for the bean's class, so querying a new type gives an empty
 * table rather than an error. Columns follow the non-static, non-transient fields: int and long
 * become INTEGER, double and float REAL, anything else TEXT.
 */
package com.ixrovio.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库(存放 @Table 注解的实体): 表按实体类的字段创建, id 字段(@Id)自增
 */
public class DBUtils {
    private static final String DB_NAME = "xutils.db";
    private static DBUtils mDBUtils;
    private static Context mContext;
    private SQLiteDatabase mDb;

    private DBUtils() {
    }

    public static DBUtils getInstance(Context context) {
        if (mDBUtils == null) {
            // Holding the application context keeps the singleton from retaining an Activity.
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            mDBUtils = new DBUtils();
        }
        return mDBUtils;
    }

    /** 打开(不存在时创建)数据库 */
    public static void createDB() {
        mDBUtils.db();
    }

    /**
     * Synchronized so two threads cannot each open their own handle at the same time.
     */
    private synchronized SQLiteDatabase db() {
        if (mDb == null || !mDb.isOpen()) {
            mDb = mContext.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        return mDb;
    }

    /** 实体对应表中的记录数 */
    public long getCount(Object bean) {
        String table = createTable(bean.getClass());
        Cursor cursor = db().rawQuery("SELECT COUNT(*) FROM " + table, null);
        try {
            // COUNT(*) returns a single row; the 0 branch covers only a cursor with no rows.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** 按 id 顺序取前 limit 条记录, 每条为一个与 bean 同类的新对象 */
    public List<Object> selectDB(Object bean, int limit) {
        Class<?> clazz = bean.getClass();
        String table = createTable(clazz);
        List<Object> list = new ArrayList<Object>();
        Cursor cursor = db().rawQuery("SELECT * FROM " + table + " ORDER BY "
                + idColumn(clazz) + " LIMIT " + limit, null);
        try {
            while (cursor.moveToNext()) {
                // Needs a no-argument constructor that reflection can call; otherwise the
                // exception ends the loop and the rows read so far are returned.
                Object item = clazz.newInstance();
                for (Field field : columns(clazz)) {
                    int index = cursor.getColumnIndex(field.getName());
                    // A column missing from an existing table or holding NULL leaves the field at
                    // its default value.
                    if (index < 0 || cursor.isNull(index)) continue;
                    Class<?> type = field.getType();
                    Object value;
                    if (type == int.class || type == Integer.class) {
                        value = cursor.getInt(index);
                    } else if (type == long.class || type == Long.class) {
                        value = cursor.getLong(index);
                    } else if (type == double.class || type == Double.class) {
                        value = cursor.getDouble(index);
                    } else if (type == float.class || type == Float.class) {
                        value = cursor.getFloat(index);
                    } else if (type == String.class) {
                        value = cursor.getString(index);
                    } else {
                        // Fields of other types keep their default value when read back.
                        continue;
                    }
                    field.set(item, value);
                }
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return list;
    }

    /** 表名: @Table(name), 没有注解时为类名 */
    private static String tableName(Class<?> clazz) {
        Table table = clazz.getAnnotation(Table.class);
        return table != null ? table.name() : clazz.getSimpleName();
    }

    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : clazz.getDeclaredFields()) {
            int mod = field.getModifiers();
            // Static, transient and compiler-made fields, such as an inner class's outer
            // reference, are not turned into columns.
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) continue;
            // setAccessible lets private fields be read and set later on.
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }

    private static String idColumn(Class<?> clazz) {
        for (Field field : columns(clazz)) {
            // Returns the first field, in getDeclaredFields order, that either carries @Id or is
            // named id.
            if (field.isAnnotationPresent(Id.class) || field.getName().equals("id")) {
                return field.getName();
            }
        }
        // rowid is SQLite's implicit row key, so ordering still works for classes without an id
        // field.
        return "rowid";
    }

    private String createTable(Class<?> clazz) {
        String table = tableName(clazz);
        String id = idColumn(clazz);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
        boolean first = true;
        for (Field field : columns(clazz)) {
            if (!first) sql.append(",");
            first = false;
            Class<?> type = field.getType();
            sql.append(field.getName());
            if (field.getName().equals(id)) {
                // Declared as INTEGER PRIMARY KEY, the id column aliases rowid, and AUTOINCREMENT
                // keeps ids of deleted rows from being reused.
                sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            } else if (type == int.class || type == Integer.class || type == long.class || type == Long.class) {
                sql.append(" INTEGER");
            } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
                sql.append(" REAL");
            } else {
                sql.append(" TEXT");
            }
        }
        sql.append(")");
        // IF NOT EXISTS leaves an existing table unchanged, so fields added to the class later get
        // no column, and selectDB skips them.
        db().execSQL(sql.toString());
        return table;
    }
}
