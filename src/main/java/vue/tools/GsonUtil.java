/*
 * Parses JSON into a given class through one shared, thread-safe Gson instance.
 */
package vue.tools;

import com.google.gson.Gson;

public class GsonUtil {

    private static final Gson gson = new Gson();

    /** JSON 转对象 */
    public static <T> T GsonToBean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }
}
