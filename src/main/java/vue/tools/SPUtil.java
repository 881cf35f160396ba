/*
 * Stores and reads values in one private preferences file. The typed setter or getter is chosen
 * from the runtime type: put uses the value's type, and get uses the default's type, so that type
 * must match what was put. gets reads the whole file once and picks out the requested keys.
 */
package vue.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SharedPreferences 存取：值按默认值或存入值的类型读写。
 */
public class SPUtil {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Anything else, null and Double included, is saved as text, so null becomes "null"
            // and 1.5d becomes "1.5".
            editor.putString(key, String.valueOf(object));
        }
        // apply writes to disk in the background; get sees the new value at once.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = sp(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A default of any other type makes this cast throw, and so does a key stored under a
        // non-String type.
        return sp.getString(key, (String) defaultObject);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }

    /** 批量读取：每个 key 对应其存入的值，未存过的为 "" */
    public static Map<String, Object> gets(Context context, List<String> keys) {
        Map<String, ?> all = sp(context).getAll();
        Map<String, Object> map = new HashMap<>();
        if (keys != null) {
            for (String key : keys) {
                Object value = all.get(key);
                // A missing key maps to an empty string; a null key list gives an empty map.
                map.put(key, value == null ? "" : value);
            }
        }
        return map;
    }
}
