package com.sydato.android.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Compares two model objects field by field, so that only what changed is sent to the server.
 */
public class DiffUtil {

    /**
     * A new object of the type holding the fields of newValue that differ from oldValue (all of
     * them when oldValue is null); the other fields keep their defaults.
     */
    public static <T> T diff(Class<T> type, T oldValue, T newValue) {
        try {
            T diff = type.newInstance();
            for (Field field : getFields(type)) {
                Object newFieldValue = field.get(newValue);
                Object oldFieldValue = oldValue == null ? null : field.get(oldValue);
                if (!ComparisonUtil.equals(oldFieldValue, newFieldValue)) {
                    field.set(diff, newFieldValue);
                }
            }
            return diff;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(type.getName() + " cannot be diffed", e);
        }
    }

    /** True when every field holds its default: null, zero or false. */
    public static boolean isEmpty(Object object) {
        try {
            for (Field field : getFields(object.getClass())) {
                Object value = field.get(object);
                if (value != null && !isDefault(field.getType(), value)) {
                    return false;
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(object.getClass().getName() + " cannot be read", e);
        }
    }

    private static boolean isDefault(Class<?> type, Object value) {
        if (!type.isPrimitive()) {
            return false;
        }
        if (value instanceof Boolean) {
            return !((Boolean) value);
        }
        if (value instanceof Character) {
            return (Character) value == 0;
        }
        return ((Number) value).doubleValue() == 0;
    }

    private static List<Field> getFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
