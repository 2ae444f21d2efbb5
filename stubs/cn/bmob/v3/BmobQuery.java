// A local stand-in for the Bmob cloud SDK's BmobQuery: searches the tables kept in this process
// by BmobObject. The table is that of the listener's type argument T.
package cn.bmob.v3;

import android.content.Context;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.listener.FindListener;

public class BmobQuery<T> {

    private static final int EQUAL = 0;
    private static final int GREATER = 1;

    private final List<Object[]> mWheres = new ArrayList<Object[]>();
    private int mLimit = Integer.MAX_VALUE;

    public void setLimit(int limit) {
        mLimit = limit;
    }

    public void addWhereEqualTo(String key, Object value) {
        mWheres.add(new Object[]{key, EQUAL, value});
    }

    public void addWhereGreaterThan(String key, Object value) {
        mWheres.add(new Object[]{key, GREATER, value});
    }

    /**
     * Answers, on the main thread, the rows of T's table that meet every condition, at most the
     * limit, in the order they were stored, each as a new T.
     */
    public void findObjects(Context context, final FindListener<T> listener) {
        final List<T> result = new ArrayList<T>();
        String error = null;
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) typeOf(listener.getClass());
            String table = ((BmobObject) type.newInstance()).getTableName();
            for (Map<String, Object> row : BmobObject.rows(table)) {
                if (result.size() >= mLimit) {
                    break;
                }
                if (matches(row)) {
                    T item = type.newInstance();
                    ((BmobObject) item).fromRow(row);
                    result.add(item);
                }
            }
        } catch (Exception e) {
            error = String.valueOf(e);
        }
        final String msg = error;
        Bmob.post(new Runnable() {
            @Override
            public void run() {
                if (msg == null) {
                    listener.onSuccess(result);
                } else {
                    listener.onError(-1, msg);
                }
            }
        });
    }

    // The type argument given to FindListener by the listener's class or one of its supertypes.
    private static Class<?> typeOf(Class<?> c) {
        for (; c != null; c = c.getSuperclass()) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == FindListener.class) {
                return (Class<?>) ((ParameterizedType) t).getActualTypeArguments()[0];
            }
        }
        throw new IllegalArgumentException("FindListener without a type argument");
    }

    private boolean matches(Map<String, Object> row) {
        for (Object[] where : mWheres) {
            Object value = row.get((String) where[0]);
            Object wanted = where[2];
            if ((Integer) where[1] == EQUAL) {
                boolean equal = value instanceof Number && wanted instanceof Number
                        ? ((Number) value).doubleValue() == ((Number) wanted).doubleValue()
                        : value == null ? wanted == null : value.equals(wanted);
                if (!equal) {
                    return false;
                }
            } else if (!(value instanceof Number && wanted instanceof Number)
                    || ((Number) value).doubleValue() <= ((Number) wanted).doubleValue()) {
                return false;
            }
        }
        return true;
    }
}
