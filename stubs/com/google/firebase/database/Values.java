/*
 * Part of the Realtime Database replacement (stubs/): turns the app's values into tree values and
 * back, the way Firebase maps them (a bean through its public getters and setters, property names
 * taken from the method names).
 */
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Maps the app's values to tree values and back through public getters and setters only; Firebase
 * also maps public fields and is-prefixed boolean getters, which this stub ignores.
 */
final class Values {
    private Values() {
    }

    /** The value as the tree keeps it: null for nothing, or for an empty map. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        TreeMap<String, Object> node = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                put(node, String.valueOf(entry.getKey()), toTree(entry.getValue()));
            }
        } else {
            // A List is read here as a bean through its getters, whereas Firebase stores a list's
            // items under index keys.
            for (Method method : value.getClass().getMethods()) {
                String name = method.getName();
                if (name.startsWith("get") && name.length() > 3 && method.getParameterTypes().length == 0
                        && !name.equals("getClass")) {
                    put(node, property(name), toTree(invoke(method, value)));
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    /** A copy of a tree value, its nodes as HashMaps, as DataSnapshot.getValue() hands them out. */
    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
        }
        return copy;
    }

    static <T> T convert(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        Class<?> boxed = box(type);
        Object result;
        if (boxed == Integer.class) {
            result = ((Number) value).intValue();
        } else if (boxed == Long.class) {
            result = ((Number) value).longValue();
        } else if (boxed == Double.class) {
            result = ((Number) value).doubleValue();
        } else if (boxed.isInstance(value)) {
            result = value;
        } else if (value instanceof Map && !boxed.isInterface()) {
            result = bean((Map<?, ?>) value, boxed);
        } else {
            throw new DatabaseException("Can't convert " + value + " to " + type.getName());
        }
        @SuppressWarnings("unchecked")
        T cast = (T) result;
        return cast;
    }

    private static Object bean(Map<?, ?> values, Class<?> type) {
        try {
            Object bean = type.newInstance();
            for (Method method : type.getMethods()) {
                String name = method.getName();
                if (name.startsWith("set") && name.length() > 3 && method.getParameterTypes().length == 1) {
                    Object value = values.get(property(name));
                    if (value != null) {
                        method.invoke(bean, convert(value, method.getParameterTypes()[0]));
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't make a " + type.getName() + ": " + e);
        }
    }

    private static Class<?> box(Class<?> type) {
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == boolean.class) return Boolean.class;
        return type;
    }

    /** getUser_name and setUser_name give user_name; getsaved_wordlist gives saved_wordlist. */
    private static String property(String methodName) {
        // Only the first letter is lowercased, so getURL gives uRL; Firebase lowercases the whole
        // leading run of capitals and gives url.
        String name = methodName.substring(3);
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    private static void put(TreeMap<String, Object> node, String key, Object value) {
        if (value != null) {
            node.put(key, value);
        }
    }

    private static Object invoke(Method method, Object target) {
        try {
            return method.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't read " + method.getName() + ": " + e);
        }
    }
}
