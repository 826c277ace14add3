// Stand-in for Firebase's DataSnapshot: getValue fills a bean through its setters, each key of
// the node going to the setter of the property of the same name.
package unnamed;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Iterator;

public class Snapshot {
    private final Object value;

    Snapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null && value != JSONObject.NULL;
    }

    public <T> T getValue(Class<T> type) {
        if (!exists()) {
            return null;
        }
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            JSONObject node = (JSONObject) value;
            for (Iterator<String> keys = node.keys(); keys.hasNext(); ) {
                String key = keys.next();
                String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                for (Method method : type.getMethods()) {
                    if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                        Class<?> param = method.getParameterTypes()[0];
                        // Only int and String setters are handled, and any other parameter type is
                        // passed the string, where Firebase also converts longs, booleans and
                        // nested objects.
                        method.invoke(bean, param == int.class ? node.getInt(key) : node.getString(key));
                    }
                }
            }
            return bean;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot map " + value + " to " + type.getName(), e);
        }
    }
}
