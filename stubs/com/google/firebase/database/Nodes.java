// Stand-in for the Firebase Realtime Database SDK (com.google.firebase.database), which is not served:
// the data model of the in-memory database. A stored node is null (absent), String, Long, Double, Boolean
// or a TreeMap<String,Object> in Firebase key order; stored nodes are never changed after they are built.
// Also the mapping between Java objects and nodes that getValue(Class) and setValue(Object) use.
package com.google.firebase.database;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Stores, orders and converts the in-memory database's nodes: toNode turns what setValue is given
 * into a node, and toPlain followed by convert turns a node back into what getValue(Class)
 * returns. Both directions name bean properties the same way, through propertyName and skip.
 */
final class Nodes {
    private static final Pattern INT_KEY = Pattern.compile("-?(0|[1-9][0-9]{0,9})");

    private Nodes() {}

    /** Firebase key order: keys that are 32-bit integers first, numerically; then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long x = intKey(a), y = intKey(b);
            if (x != null && y != null) return Long.compare(x, y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };

    private static Long intKey(String k) {
        if (!INT_KEY.matcher(k).matches()) return null;
        long v = Long.parseLong(k);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? v : null;
    }

    /** Firebase value order: null < false < true < numbers < strings < objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    static TreeMap<String, Object> newMap() {
        return new TreeMap<>(KEY_ORDER);
    }

    @SuppressWarnings("unchecked")
    static Object get(Object node, List<String> path) {
        for (String seg : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<String, Object>) node).get(seg);
        }
        return node;
    }

    /** A copy of {@code node} with {@code value} put at {@code path} (null removes; empty parents go). */
    @SuppressWarnings("unchecked")
    static Object with(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> copy = newMap();
        if (node instanceof Map) copy.putAll((Map<String, Object>) node);
        Object child = with(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) copy.remove(path.get(i));
        else copy.put(path.get(i), child);
        return copy.isEmpty() ? null : copy;
    }

    // ---- Java object -> node ----

    @SuppressWarnings("unchecked")
    static Object toNode(Object v) {
        if (v == null || v == JSONObject.NULL) return null;
        if (v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) throw new DatabaseException("Invalid number: " + d);
            return d == Math.rint(d) && Math.abs(d) < 9.0E15 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Enum) return ((Enum<?>) v).name();
        TreeMap<String, Object> map = newMap();
        if (v instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!(e.getKey() instanceof String)) throw new DatabaseException("Maps with non-string keys are not supported");
                put(map, (String) e.getKey(), e.getValue());
            }
        } else if (v instanceof Collection) {
            int i = 0;
            for (Object o : (Collection<?>) v) put(map, String.valueOf(i++), o);
        } else if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                put(map, k, o.opt(k));
            }
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) put(map, String.valueOf(i), a.opt(i));
        } else if (v.getClass().isArray() || v instanceof Character) {
            throw new DatabaseException("Serializing " + v.getClass().getName() + " is not supported");
        } else {
            for (Map.Entry<String, Object> e : beanProperties(v).entrySet()) put(map, e.getKey(), e.getValue());
        }
        return map.isEmpty() ? null : map;
    }

    private static void put(TreeMap<String, Object> map, String key, Object value) {
        Object n = toNode(value);
        if (n != null) map.put(key, n);
    }

    /** Public getters (getX/isX) and public fields, as Firebase serialises a POJO; getters win. */
    private static Map<String, Object> beanProperties(Object o) {
        // @PropertyName is not read here, so a property is stored under the name its Java getter
        // or field gives it. The real SDK stores it under the annotation's name instead.
        Map<String, Object> props = new LinkedHashMap<>();
        try {
            for (Field f : o.getClass().getFields()) {
                if (!skip(f.getModifiers()) && !f.isAnnotationPresent(Exclude.class)) props.put(f.getName(), f.get(o));
            }
            for (Method m : o.getClass().getMethods()) {
                String name = m.getName(), prop = null;
                if (skip(m.getModifiers()) || m.getParameterTypes().length != 0 || m.getReturnType() == void.class
                        || m.getDeclaringClass() == Object.class || m.isAnnotationPresent(Exclude.class)) continue;
                if (name.startsWith("get") && name.length() > 3) prop = propertyName(name.substring(3));
                else if (name.startsWith("is") && name.length() > 2) prop = propertyName(name.substring(2));
                if (prop != null) props.put(prop, m.invoke(o));
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to serialize " + o.getClass().getName(), e);
        }
        return props;
    }

    private static boolean skip(int mod) {
        return Modifier.isStatic(mod) || Modifier.isTransient(mod);
    }

    /** "URL" -> "url", "FirstName" -> "firstName": leading capitals are lowered. */
    private static String propertyName(String s) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length && Character.isUpperCase(c[i]); i++) c[i] = Character.toLowerCase(c[i]);
        return new String(c);
    }

    // ---- node -> Java object ----

    /** getValue(): String, Long, Double, Boolean, HashMap, or ArrayList when the keys are exactly 0..n-1. */
    @SuppressWarnings("unchecked")
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> m = (Map<String, Object>) node;
        boolean list = !m.isEmpty();
        // Only keys that are exactly 0..n-1 give a list here. The real SDK also returns a list,
        // with null gaps, when every key is an integer and more than half of the slots from 0 to
        // the largest key are filled; this stub returns such data as a HashMap.
        for (int i = 0; i < m.size() && list; i++) list = m.containsKey(String.valueOf(i));
        if (list) {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < m.size(); i++) out.add(toPlain(m.get(String.valueOf(i))));
            return out;
        }
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), toPlain(e.getValue()));
        return out;
    }

    @SuppressWarnings("unchecked")
    static <T> T toJava(Object node, Class<T> cls) {
        return (T) convert(toPlain(node), cls);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object v, Type type) {
        if (v == null) return null;
        Class<?> raw = rawClass(type);
        if (raw == Object.class) return v;
        if (raw == String.class) return expect(v, String.class, raw);
        if (raw == Boolean.class || raw == boolean.class) return expect(v, Boolean.class, raw);
        if (raw == Integer.class || raw == int.class) {
            double d = expect(v, Number.class, raw).doubleValue();
            if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) throw new DatabaseException("Numeric value out of 32-bit integer range: " + v);
            return ((Number) v).intValue();
        }
        if (raw == Long.class || raw == long.class) return expect(v, Number.class, raw).longValue();
        if (raw == Double.class || raw == double.class) return expect(v, Number.class, raw).doubleValue();
        if (raw == Float.class || raw == float.class) return expect(v, Number.class, raw).floatValue();
        if (raw.isEnum()) return Enum.valueOf((Class) raw, expect(v, String.class, raw));
        if (Map.class.isAssignableFrom(raw)) {
            Type valueType = Object.class;
            if (type instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) type).getActualTypeArguments();
                if (rawClass(args[0]) != String.class && rawClass(args[0]) != Object.class) throw new DatabaseException("Only Maps with string keys are supported");
                valueType = args[1];
            }
            Map<String, Object> out = raw.isInterface() ? new HashMap<String, Object>() : (Map<String, Object>) create(raw);
            for (Map.Entry<String, Object> e : ((Map<String, Object>) plainMap(v, raw)).entrySet()) out.put(e.getKey(), convert(e.getValue(), valueType));
            return out;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            if (!(v instanceof List)) throw new DatabaseException("Expected a List while deserializing, but got a " + v.getClass());
            Type elem = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
            Collection<Object> out = raw.isInterface() ? new ArrayList<>() : (Collection<Object>) create(raw);
            for (Object o : (List<?>) v) out.add(convert(o, elem));
            return out;
        }
        if (raw.isArray() || raw.isPrimitive() || Number.class.isAssignableFrom(raw)) throw new DatabaseException("Converting to " + raw.getName() + " is not supported");
        return toBean((Map<String, Object>) plainMap(v, raw), raw);
    }

    private static Map<?, ?> plainMap(Object v, Class<?> target) {
        if (v instanceof Map) return (Map<?, ?>) v;
        if (v instanceof List) {
            Map<String, Object> m = new HashMap<>();
            for (int i = 0; i < ((List<?>) v).size(); i++) m.put(String.valueOf(i), ((List<?>) v).get(i));
            return m;
        }
        throw new DatabaseException("Can't convert object of type " + v.getClass().getName() + " to type " + target.getName());
    }

    private static <T> T expect(Object v, Class<T> want, Class<?> target) {
        if (!want.isInstance(v)) throw new DatabaseException("Failed to convert value of type " + v.getClass().getName() + " to " + target.getSimpleName());
        return want.cast(v);
    }

    private static Object create(Class<?> cls) {
        try {
            Constructor<?> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + cls.getName() + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Failed to create " + cls.getName(), e);
        }
    }

    /** Sets each key through a public setter, else a public field (or any field a public getter names). */
    private static Object toBean(Map<String, Object> values, Class<?> cls) {
        // @PropertyName is not read here either, so a key is matched only against Java setter,
        // getter and field names. The real SDK matches it against the annotation's name.
        Object bean = create(cls);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            String key = e.getKey();
            try {
                Method setter = null;
                boolean hasGetter = false;
                for (Method m : cls.getMethods()) {
                    if (skip(m.getModifiers()) || m.isAnnotationPresent(Exclude.class)) continue;
                    String n = m.getName();
                    if (m.getParameterTypes().length == 1 && n.startsWith("set") && propertyName(n.substring(3)).equals(key)) setter = m;
                    if (m.getParameterTypes().length == 0 && (n.startsWith("get") && propertyName(n.substring(3)).equals(key)
                            || n.startsWith("is") && propertyName(n.substring(2)).equals(key))) hasGetter = true;
                }
                if (setter != null) {
                    setter.invoke(bean, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                    continue;
                }
                Field field = findField(cls, key, hasGetter);
                if (field == null) {
                    if (!cls.isAnnotationPresent(IgnoreExtraProperties.class)) Log.w("Firebase", "No setter/field for " + key + " found on class " + cls.getName());
                    continue;
                }
                field.setAccessible(true);
                Object val = convert(e.getValue(), field.getGenericType());
                if (val != null || !field.getType().isPrimitive()) field.set(bean, val);
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Failed to set " + key + " on " + cls.getName(), ex);
            }
        }
        return bean;
    }

    private static Field findField(Class<?> cls, String name, boolean hasGetter) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (f.getName().equals(name) && !skip(mod) && !f.isAnnotationPresent(Exclude.class)
                        && (Modifier.isPublic(mod) || hasGetter)) return f;
            }
        }
        return null;
    }

    private static Class<?> rawClass(Type t) {
        if (t instanceof Class) return (Class<?>) t;
        if (t instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) t).getRawType();
        if (t instanceof WildcardType) return rawClass(((WildcardType) t).getUpperBounds()[0]);
        if (t instanceof TypeVariable) return rawClass(((TypeVariable<?>) t).getBounds()[0]);
        if (t instanceof GenericArrayType) return Object[].class;
        return Object.class;
    }
}
