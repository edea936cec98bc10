// Stand-in for LitePal 1.x's org.litepal.crud.DataSupport (not served by any registry): a model class
// that extends it is stored in SQLite ("litepal.db"), one table per class named after it, with an
// "id" key and one column per field of a primitive type or String; other fields (lists, enums) are not
// stored, as in LitePal. Only save() (of a new record) and findAll are given.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {
    private static SQLiteOpenHelper helper;
    private static Context helperContext;
    private static final Set<String> createdTables = new HashSet<>();

    /** Inserts the record as a new row. */
    public synchronized boolean save() {
        try {
            ContentValues values = new ContentValues();
            for (Field f : columns(getClass())) {
                Object v = f.get(this);
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Number) {
                    values.put(f.getName(), ((Number) v).longValue());
                } else {
                    values.put(f.getName(), v.toString());
                }
            }
            return db(getClass()).insert(table(getClass()), null, values) > 0;
        } catch (IllegalAccessException e) {
            return false;
        }
    }

    /** Every stored record of the class, in the order they were first saved. */
    public static synchronized <T> List<T> findAll(Class<T> modelClass) {
        List<T> result = new ArrayList<>();
        try (Cursor c = db(modelClass).query(table(modelClass), null, null, null, null, null, "id")) {
            List<Field> fields = columns(modelClass);
            while (c.moveToNext()) {
                T item = modelClass.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    int i = c.getColumnIndexOrThrow(f.getName());
                    if (c.isNull(i)) continue;
                    Class<?> t = f.getType();
                    if (t == String.class) f.set(item, c.getString(i));
                    else if (t == boolean.class) f.set(item, c.getLong(i) != 0);
                    else if (t == int.class) f.set(item, c.getInt(i));
                    else if (t == long.class) f.set(item, c.getLong(i));
                }
                result.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    private static String table(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> k = modelClass; k != null && k != DataSupport.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                        || !(f.getType().isPrimitive() || f.getType() == String.class)) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    private static SQLiteDatabase db(Class<?> modelClass) {
        // A new LitePal.initialize (a new app start) opens the file of the new context.
        if (helper == null || helperContext != LitePal.getContext()) {
            helperContext = LitePal.getContext();
            createdTables.clear();
            helper = new SQLiteOpenHelper(LitePal.getContext(), "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = table(modelClass);
        if (!createdTables.contains(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(modelClass)) {
                sql.append(", ").append(f.getName()).append(f.getType() == String.class ? " TEXT" : " INTEGER");
            }
            db.execSQL(sql.append(')').toString());
            createdTables.add(table);
        }
        return db;
    }
}
