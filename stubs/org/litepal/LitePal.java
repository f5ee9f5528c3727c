/*
 * Stand-in for the LitePal ORM, which no registry serves: a small ORM on android.database.sqlite with
 * the members this app calls. The database is the one named in assets/litepal.xml (<dbname value=""/>),
 * opened from context.getDatabasePath(name + ".db") on first use after initialize(context). Tables come
 * from the entity classes (table = lower-case simple class name, columns = lower-case field names,
 * created or added when missing; the <mapping class=""/> entries of litepal.xml are set up when the
 * database opens). A field named like an SQL keyword is stored as <name>_lpcolumn, a List<Child> field
 * gives the child table an <owner>_id column, @Column(ignore = true) fields are not stored. Values always
 * go in as SQL parameters.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LitePal {
    private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList("like", "select", "from",
            "where", "order", "group", "limit", "offset", "and", "or", "not", "in", "is", "null", "table",
            "index", "values", "set", "default", "check", "unique", "primary", "key"));

    private static Context appContext;
    private static SQLiteDatabase db;
    private static final Set<Class<?>> ready = new HashSet<>();

    /** Uses this app's database from now on; a database opened before is closed. */
    public static synchronized void initialize(Context context) {
        if (db != null) {
            db.close();
        }
        db = null;
        ready.clear();
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static FluentQuery where(String sql, String... args) {
        return new FluentQuery(sql, args);
    }

    /** Sets the given columns (field or column names) of the row with this id. */
    public static synchronized int update(Class<?> type, ContentValues values, long id) {
        ensure(type);
        StringBuilder sql = new StringBuilder("UPDATE ").append(table(type)).append(" SET ");
        List<Object> args = new ArrayList<>();
        for (String key : values.keySet()) {
            sql.append(args.isEmpty() ? "" : ", ").append(column(key)).append(" = ?");
            args.add(values.get(key));
        }
        args.add(id);
        return (int) run(sql.append(" WHERE id = ?").toString(), args, false);
    }

    /** Called by LitePalSupport.save(). */
    public static synchronized boolean save(LitePalSupport entity) {
        Class<?> type = entity.getClass();
        ensure(type);
        try {
            Field idField = null;
            List<String> columns = new ArrayList<>();
            List<Object> args = new ArrayList<>();
            for (Field f : fields(type)) {
                if (sqlType(f.getType()) == null) {
                    continue;
                }
                if (f.getName().equals("id")) {
                    idField = f;
                } else {
                    columns.add(column(f.getName()));
                    args.add(f.get(entity));
                }
            }
            Object id = idField == null ? null : idField.get(entity);
            if (id != null && ((Number) id).longValue() != 0) {
                args.add(id);
                String sql = "UPDATE " + table(type) + " SET " + String.join(" = ?, ", columns) + " = ? WHERE id = ?";
                if (run(sql, args, false) > 0) {
                    return true;
                }
                columns.add("id");
            }
            String marks = String.join(", ", Collections.nCopies(columns.size(), "?"));
            long rowId = run("INSERT INTO " + table(type) + " (" + String.join(", ", columns) + ") VALUES (" + marks + ")", args, true);
            if (idField != null && rowId != -1) {
                idField.set(entity, rowId);
            }
            return rowId != -1;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static synchronized <T> List<T> find(Class<T> type, String where, String[] args, int limit, int offset) {
        ensure(type);
        Map<String, Field> byColumn = new HashMap<>();
        for (Field f : fields(type)) {
            if (sqlType(f.getType()) != null) {
                byColumn.put(column(f.getName()), f);
            }
        }
        String[] all = Arrays.copyOf(args, args.length + 2);
        all[args.length] = String.valueOf(limit);
        all[args.length + 1] = String.valueOf(offset);
        List<T> rows = new ArrayList<>();
        String sql = "SELECT * FROM " + table(type) + " WHERE " + where + " LIMIT ? OFFSET ?";
        try (Cursor cursor = database().rawQuery(sql, all)) {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T row = constructor.newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    Field f = byColumn.get(cursor.getColumnName(i).toLowerCase(Locale.ROOT));
                    if (f != null && !cursor.isNull(i)) {
                        f.set(row, read(cursor, i, f.getType()));
                    }
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return rows;
    }

    private static synchronized SQLiteDatabase database() {
        if (db == null) {
            if (appContext == null) {
                throw new IllegalStateException("LitePal.initialize(context) was not called");
            }
            String xml;
            try (InputStream in = appContext.getAssets().open("litepal.xml")) {
                xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            } catch (IOException e) {
                throw new IllegalStateException("assets/litepal.xml is missing", e);
            }
            Matcher name = Pattern.compile("<dbname\\s+value=\"([^\"]+)\"").matcher(xml);
            // Real LitePal throws when litepal.xml gives no dbname, and it appends .db only when
            // the name lacks it; here a missing name becomes litepal, and .db is always appended.
            File file = appContext.getDatabasePath((name.find() ? name.group(1) : "litepal") + ".db");
            file.getParentFile().mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(file, null);
            Matcher mapping = Pattern.compile("<mapping\\s+class=\"([^\"]+)\"").matcher(xml);
            while (mapping.find()) {
                try {
                    ensure(Class.forName(mapping.group(1)));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return db;
    }

    /** Creates the entity's table and adds its missing columns, once per opened database. */
    private static void ensure(Class<?> type) {
        // Real LitePal creates and upgrades tables by the version in litepal.xml and drops columns
        // that are no longer in a class; this stub ignores the version, only adds tables and
        // columns, and never drops or retypes one.
        SQLiteDatabase database = database();
        if (!ready.add(type)) {
            return;
        }
        String table = table(type);
        database.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id integer primary key autoincrement)");
        for (Field f : fields(type)) {
            String sqlType = sqlType(f.getType());
            if (sqlType != null) {
                addColumn(table, column(f.getName()), sqlType);
            } else if (f.getType() == List.class && f.getGenericType() instanceof ParameterizedType) {
                Type child = ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
                if (child instanceof Class && LitePalSupport.class.isAssignableFrom((Class<?>) child)) {
                    ensure((Class<?>) child);
                    addColumn(table((Class<?>) child), table + "_id", "integer");
                }
            }
        }
    }

    private static void addColumn(String table, String column, String sqlType) {
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                if (column.equalsIgnoreCase(cursor.getString(cursor.getColumnIndexOrThrow("name")))) {
                    return;
                }
            }
        }
        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + sqlType);
    }

    private static long run(String sql, List<Object> args, boolean insert) {
        try (SQLiteStatement statement = database().compileStatement(sql)) {
            for (int i = 0; i < args.size(); i++) {
                DatabaseUtils.bindObjectToProgram(statement, i + 1, args.get(i));
            }
            return insert ? statement.executeInsert() : statement.executeUpdateDelete();
        }
    }

    /** Stored fields of the entity and its entity superclasses. */
    private static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()
                        && (column == null || !column.ignore())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static String table(Class<?> type) {
        return type.getSimpleName().toLowerCase(Locale.ROOT);
    }

    private static String column(String field) {
        String name = field.toLowerCase(Locale.ROOT);
        return KEYWORDS.contains(name) ? name + "_lpcolumn" : name;
    }

    /**
     * Real LitePal also stores fields such as short, char, java.util.Date and byte[]; here any
     * other type gets no column, and save and find skip it.
     */
    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
                || t == Boolean.class) {
            return "integer";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "real";
        }
        return t == String.class ? "text" : null;
    }

    private static Object read(Cursor cursor, int i, Class<?> t) {
        if (t == int.class || t == Integer.class) {
            return cursor.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return cursor.getLong(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(i) != 0;
        } else if (t == float.class || t == Float.class) {
            return cursor.getFloat(i);
        } else if (t == double.class || t == Double.class) {
            return cursor.getDouble(i);
        }
        return cursor.getString(i);
    }
}
