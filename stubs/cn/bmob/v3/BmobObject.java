// A local stand-in for the Bmob cloud SDK's BmobObject: a row of a server table. The "server" is
// this process: tables are kept here in memory, keyed by table name, each row a copy of the
// saved object's fields (field name -> value) plus its objectId.
package cn.bmob.v3;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import cn.bmob.v3.listener.SaveListener;

public class BmobObject {

    private static final String OBJECT_ID = "objectId";

    // table name -> rows, in the order they were inserted
    static final Map<String, List<Map<String, Object>>> sTables = new HashMap<String, List<Map<String, Object>>>();
    private static final Random sRandom = new Random();

    private String tableName;
    private String objectId;

    public BmobObject() {
        tableName = getClass().getSimpleName();
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void save(Context context) {
        save(context, null);
    }

    /**
     * Without an objectId a new row (a copy of the fields now) is inserted and the object gets its
     * id; with one, that row is replaced.
     */
    public void save(Context context, final SaveListener listener) {
        synchronized (sTables) {
            List<Map<String, Object>> rows = sTables.get(tableName);
            if (rows == null) {
                rows = new ArrayList<Map<String, Object>>();
                sTables.put(tableName, rows);
            }
            int index = indexOf(rows, objectId);
            if (objectId == null || index < 0) {
                if (objectId == null) {
                    objectId = newObjectId(rows);
                }
                rows.add(toRow());
            } else {
                rows.set(index, toRow());
            }
        }
        if (listener != null) {
            Bmob.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }
    }

    private static int indexOf(List<Map<String, Object>> rows, String objectId) {
        for (int i = 0; objectId != null && i < rows.size(); i++) {
            if (objectId.equals(rows.get(i).get(OBJECT_ID))) {
                return i;
            }
        }
        return -1;
    }

    private static String newObjectId(List<Map<String, Object>> rows) {
        String id;
        do {
            id = String.format("%010x", sRandom.nextLong() & 0xffffffffffL);
        } while (indexOf(rows, id) >= 0);
        return id;
    }

    // The row's fields: those declared by the subclasses, not BmobObject's own.
    private static List<Field> fields(Class<?> c) {
        List<Field> result = new ArrayList<Field>();
        for (; c != null && c != BmobObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    result.add(f);
                }
            }
        }
        return result;
    }

    private Map<String, Object> toRow() {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        try {
            for (Field f : fields(getClass())) {
                if (!row.containsKey(f.getName())) {
                    row.put(f.getName(), f.get(this));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        row.put(OBJECT_ID, objectId);
        return row;
    }

    void fromRow(Map<String, Object> row) throws IllegalAccessException {
        for (Field f : fields(getClass())) {
            Object value = row.get(f.getName());
            if (value != null || !f.getType().isPrimitive()) {
                f.set(this, value);
            }
        }
        objectId = (String) row.get(OBJECT_ID);
    }

    // Copies of the rows of a table (an unknown table has none).
    static List<Map<String, Object>> rows(String tableName) {
        List<Map<String, Object>> copies = new ArrayList<Map<String, Object>>();
        synchronized (sTables) {
            List<Map<String, Object>> rows = sTables.get(tableName);
            if (rows != null) {
                for (Map<String, Object> row : rows) {
                    copies.add(new LinkedHashMap<String, Object>(row));
                }
            }
        }
        return copies;
    }
}
