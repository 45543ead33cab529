/*
 * Provides one shared SQLite helper and maps plain objects to rows by reflection. save writes
 * every non-static field except id into the table named after the class, and searchDesc rebuilds
 * objects from every column. onCreate creates only the Rec_T_Users table, so that is the only
 * class that can be saved or read.
 */
package com.pelveno.software.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库：每个实体类一张同名表，列与类的字段同名，主键 id 自增
 */
public class DbHelper extends SQLiteOpenHelper {
    private static DbHelper instance;
    private final Context context;

    private DbHelper(Context context) {
        super(context, "rescue.db", null, 1);
        this.context = context;
    }

    public static synchronized DbHelper getInstance(Context context) {
        // instance.context already holds an application context, so a new helper is made only when
        // none exists or the application context differs.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Rec_T_Users (id INTEGER PRIMARY KEY AUTOINCREMENT, userCode TEXT, userPwd TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 描述 : 保存一条记录
     */
    public void save(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : entity.getClass().getDeclaredFields()) {
                // id is skipped so SQLite assigns it. Each other value is stored as its
                // String.valueOf text, so an int 5 becomes "5".
                if (!"id".equals(field.getName()) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    values.put(field.getName(), String.valueOf(field.get(entity)));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // The table name is the class's simple name, so the class name and the table name must
        // match.
        getWritableDatabase().insert(entity.getClass().getSimpleName(), null, values);
    }

    /**
     * 描述 : 查询全部记录，最新保存的在前
     */
    public <T> List<T> searchDesc(Class<T> clazz) {
        List<T> list = new ArrayList<T>();
        // Ordering by id DESC puts the last inserted row first; for ids 1, 2, 3 the list comes
        // back as 3, 2, 1.
        Cursor cursor = getReadableDatabase().query(clazz.getSimpleName(), null, null, null, null, null, "id DESC");
        try {
            while (cursor.moveToNext()) {
                // The class needs an accessible no-argument constructor.
                T entity = clazz.newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Each column must match a field declared on the class itself, not an
                    // inherited one. int fields get getInt, and all other fields receive the
                    // column text.
                    Field field = clazz.getDeclaredField(cursor.getColumnName(i));
                    field.setAccessible(true);
                    field.set(entity, field.getType() == int.class ? (Object) cursor.getInt(i) : cursor.getString(i));
                }
                list.add(entity);
            }
        } catch (Exception e) {
            // Any reflection or mapping error becomes an unchecked IllegalStateException, and the
            // cursor is still closed by the finally block.
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }
}
