/*
 * Parses JSON text and fills a new instance of a bean class through reflection, matching each
 * field name to a JSON key. toBean walks the class and its superclasses, and convert turns each
 * JSON value into the field's declared type, calling back into toBean for nested objects and into
 * itself for list items. Keys that match no field are ignored, and fields with no key or a JSON
 * null keep their defaults.
 */
package com.teldetro.gamesdk.net.utilss.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps JSON text onto a bean by field name (field name = JSON key), with nested beans, List fields,
 * and number/string/0-1 boolean coercion. Keys the bean lacks are ignored; fields the JSON lacks keep
 * their defaults.
 */
public class JsonUtility {

    /**
     * type must be a plain Class, which is what ReflectionUtils.discoverType returns; blank text
     * fails before parsing, and the top level has to be a JSON object.
     */
    public static Object createStrongObjectFromJSON(Type type, String json) throws Exception {
        if (json == null || json.trim().length() == 0) {
            throw new JSONException("empty response");
        }
        return toBean((Class<?>) type, new JSONObject(json.trim()));
    }

    private static Object toBean(Class<?> c, JSONObject json) throws Exception {
        // The bean needs a no-argument constructor, and newInstance calls it even when it is
        // private.
        Object bean = c.getDeclaredConstructor().newInstance();
        // Subclass fields are filled first and then inherited ones, so model classes that extend a
        // base bean are filled completely.
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field field : k.getDeclaredFields()) {
                int mod = field.getModifiers();
                // Static, final and synthetic fields are never written, and a JSON null leaves the
                // field at its default instead of setting null.
                if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic()
                        || !json.has(field.getName()) || json.isNull(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                field.set(bean, convert(field.getGenericType(), json.get(field.getName())));
            }
        }
        return bean;
    }

    private static Object convert(Type type, Object value) throws Exception {
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        String text = String.valueOf(value).trim();
        if (raw == String.class) {
            // Strings take the untrimmed value, and numbers become text: a reply of ret 1 fills a
            // String ret with "1".
            return String.valueOf(value);
        } else if (raw == int.class || raw == Integer.class) {
            // Numeric text is parsed as a double and truncated, so "12.7" becomes 12 and "abc"
            // throws NumberFormatException.
            return value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(text);
        } else if (raw == long.class || raw == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : (long) Double.parseDouble(text);
        } else if (raw == double.class || raw == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text);
        } else if (raw == boolean.class || raw == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            // Example: "true" or "2" give true, and "false" or "0" give false; any other text such
            // as "yes" throws from parseDouble.
            return "true".equalsIgnoreCase(text) || (!"false".equalsIgnoreCase(text) && Double.parseDouble(text) != 0);
        } else if (List.class.isAssignableFrom(raw)) {
            Type item = type instanceof ParameterizedType
                    ? ((ParameterizedType) type).getActualTypeArguments()[0] : String.class;
            // A non-array value for a List field throws ClassCastException, which fails the whole
            // parse.
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.isNull(i) ? null : convert(item, array.get(i)));
            }
            return list;
        } else if (value instanceof JSONObject) {
            // Nested beans are filled only from JSON objects; any other value falls through to the
            // exception below.
            return toBean(raw, (JSONObject) value);
        }
        throw new JSONException("cannot map " + value + " to " + raw.getName());
    }
}
