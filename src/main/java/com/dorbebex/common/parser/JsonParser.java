package com.dorbebex.common.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Converts objects to and from JSON through their fields, matched by field name.
 */
public class JsonParser {

    private JsonParser() {
    }

    /**
     * A collection gives a JSON array, any other object a JSON object of its instance
     * fields (superclasses' included); null fields are left out.
     */
    public static String toJsonString(Object object) {
        try {
            Object value = toJsonValue(object);
            // A top-level string is quoted; anything else prints as is, null as "null".
            return value instanceof String ? JSONObject.quote((String) value) : String.valueOf(value);
        } catch (JSONException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object toJsonValue(Object value) throws JSONException, IllegalAccessException {
        if (value == null) {
            // Reached for null collection items; null fields are skipped before this.
            return JSONObject.NULL;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        JSONObject json = new JSONObject();
        // Subclass fields come first, so json.has finds them before a superclass field of the same
        // name.
        for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // A field hidden by a subclass field of the same name is skipped.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || json.has(field.getName())) {
                    continue;
                }
                // Reads private fields too.
                field.setAccessible(true);
                Object fieldValue = field.get(value);
                if (fieldValue != null) {
                    json.put(field.getName(), toJsonValue(fieldValue));
                }
            }
        }
        return json;
    }

    /**
     * Fills the target's fields from the keys of the same name. Absent or null keys, and a null
     * json, leave the fields as they are.
     */
    public static void parseJson(Object target, JSONObject json) {
        if (target == null || json == null) {
            return;
        }
        try {
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // isNull is true both for an absent key and for JSON null; static and final
                    // fields are never written.
                    if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic()
                            || json.isNull(field.getName())) {
                        continue;
                    }
                    Object value = readField(field, json);
                    // A null from readField leaves the field unchanged.
                    if (value != null) {
                        field.setAccessible(true);
                        field.set(target, value);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Appends one element per array item: strings for String.class, otherwise objects of clazz.
     */
    @SuppressWarnings("unchecked")
    public static void parseJson(List list, Class clazz, JSONArray array) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            if (clazz == String.class) {
                list.add(array.optString(i));
            } else {
                // An item that is not an object gives a new, unfilled instance.
                list.add(parseJson(clazz, array.optJSONObject(i)));
            }
        }
    }

    /**
     * A new instance of clazz (through its no-arg constructor) filled from json.
     */
    public static <T> T parseJson(Class<T> clazz, JSONObject json) {
        T target;
        try {
            // Needs a declared no-arg constructor, private allowed; a class without one throws
            // IllegalArgumentException.
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            target = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create " + clazz, e);
        }
        parseJson(target, json);
        return target;
    }

    /**
     * The value for the field from json, or null to leave the field unchanged.
     */
    private static Object readField(Field field, JSONObject json) {
        String name = field.getName();
        Class<?> type = field.getType();
        if (type == String.class) {
            // optString gives a non-string value's text, e.g. 42 gives "42".
            return json.optString(name);
        } else if (type == int.class || type == Integer.class) {
            // optInt coerces: "7" and 7.9 both give 7, any other text gives 0.
            return json.optInt(name);
        } else if (type == long.class || type == Long.class) {
            return json.optLong(name);
        } else if (type == double.class || type == Double.class) {
            // Text that is not a number gives NaN.
            return json.optDouble(name);
        } else if (type == boolean.class || type == Boolean.class) {
            // The string "true" also gives true; anything else not boolean gives false.
            return json.optBoolean(name);
        } else if (List.class.isAssignableFrom(type) && type.isAssignableFrom(ArrayList.class)) {
            JSONArray array = json.optJSONArray(name);
            Type generic = field.getGenericType();
            if (array == null || !(generic instanceof ParameterizedType)) {
                return null;
            }
            Type element = ((ParameterizedType) generic).getActualTypeArguments()[0];
            // The element type must be a plain class; List<List<X>> leaves the field unchanged.
            if (!(element instanceof Class)) {
                return null;
            }
            List<Object> list = new ArrayList<Object>();
            parseJson(list, (Class<?>) element, array);
            return list;
        }
        // Any other type is read as a nested object; a key that holds no object leaves the field
        // unchanged.
        JSONObject object = json.optJSONObject(name);
        return object == null ? null : parseJson(type, object);
    }
}
