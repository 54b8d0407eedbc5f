/*
 * Stand-in for Realm Java's io.realm.RealmQuery: conditions on the fields of one model class, read
 * by reflection from the objects of the in-memory store. Each condition method adds to this query
 * and returns it; findAll and findAllSorted return live results that keep the conditions they had.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmModel> {
    private enum Operator { EQUAL, LESS }

    private static final class Condition {
        final Field field;
        final Operator operator;
        final Object value;

        Condition(Field field, Operator operator, Object value) {
            this.field = field;
            this.operator = operator;
            this.value = value;
        }
    }

    final Realm realm;
    final Class<E> clazz;
    private final List<Condition> conditions;
    private final Comparator<Object> order;

    RealmQuery(Realm realm, Class<E> clazz) {
        this(realm, clazz, new ArrayList<Condition>(), null);
    }

    private RealmQuery(Realm realm, Class<E> clazz, List<Condition> conditions, Comparator<Object> order) {
        this.realm = realm;
        this.clazz = clazz;
        this.conditions = conditions;
        this.order = order;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, Operator.EQUAL, value, String.class);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, Operator.EQUAL, value, Number.class);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, Operator.EQUAL, value, Number.class);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, Operator.EQUAL, value, Boolean.class);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return add(fieldName, Operator.LESS, value, Number.class);
    }

    public RealmResults<E> findAll() {
        realm.checkIfValid();
        return new RealmResults<>(copy(null));
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return findAllSorted(new String[]{fieldName}, new Sort[]{sortOrder});
    }

    /** Sorted by the first field, ties by the next; null sorts before any value. */
    public RealmResults<E> findAllSorted(String[] fieldNames, Sort[] sortOrders) {
        realm.checkIfValid();
        if (fieldNames == null || sortOrders == null || fieldNames.length == 0 || fieldNames.length != sortOrders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        Comparator<Object> comparator = null;
        for (int i = 0; i < fieldNames.length; i++) {
            Comparator<Object> next = byField(ObjectStore.field(clazz, fieldNames[i]), sortOrders[i]);
            comparator = comparator == null ? next : comparator.thenComparing(next);
        }
        return new RealmResults<>(copy(comparator));
    }

    /** The first object found, or null. */
    public E findFirst() {
        realm.checkIfValid();
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        realm.checkIfValid();
        return evaluate().size();
    }

    /** The highest value of a numeric field (Long for integer fields, Double for others), or null when nothing matches. */
    public Number max(String fieldName) {
        realm.checkIfValid();
        Field field = ObjectStore.field(clazz, fieldName);
        Class<?> type = box(field.getType());
        if (!Number.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a number");
        }
        boolean integral = type == Long.class || type == Integer.class || type == Short.class || type == Byte.class;
        Number max = null;
        for (E row : evaluate()) {
            Number value = (Number) ObjectStore.read(row, field);
            if (value != null && (max == null || compareNumbers(value, max) > 0)) {
                max = value;
            }
        }
        if (max == null) {
            return null;
        }
        return integral ? (Number) max.longValue() : (Number) max.doubleValue();
    }

    /** The matching objects of the store, in store order or sorted, bound to this query's Realm instance. */
    @SuppressWarnings("unchecked")
    List<E> evaluate() {
        List<E> rows = new ArrayList<>();
        for (RealmObject object : realm.store.objects(clazz)) {
            if (matches(object)) {
                // The store keeps one shared object per row, so a match is rebound to the Realm
                // instance running this query, and an object another open instance handed out
                // earlier now becomes invalid when this one closes. In Realm Java, each instance
                // returns its own managed proxy object, which stays tied to that instance.
                object.realm = realm;
                rows.add((E) object);
            }
        }
        if (order != null) {
            Collections.sort(rows, order);
        }
        return rows;
    }

    private RealmQuery<E> copy(Comparator<Object> comparator) {
        return new RealmQuery<>(realm, clazz, new ArrayList<>(conditions), comparator);
    }

    private RealmQuery<E> add(String fieldName, Operator operator, Object value, Class<?> valueType) {
        realm.checkIfValid();
        Field field = ObjectStore.field(clazz, fieldName);
        if (!valueType.isAssignableFrom(box(field.getType()))) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of " + clazz.getSimpleName() + " is a "
                    + field.getType().getSimpleName() + ", not a " + valueType.getSimpleName());
        }
        conditions.add(new Condition(field, operator, value));
        return this;
    }

    private boolean matches(Object object) {
        for (Condition condition : conditions) {
            Object value = ObjectStore.read(object, condition.field);
            if (condition.operator == Operator.EQUAL) {
                if (value == null || condition.value == null) {
                    if (value != condition.value) {
                        return false;
                    }
                } else if (value instanceof Number) {
                    if (compareNumbers((Number) value, (Number) condition.value) != 0) {
                        return false;
                    }
                } else if (!value.equals(condition.value)) {
                    return false;
                }
            } else if (value == null || compareNumbers((Number) value, (Number) condition.value) >= 0) {
                return false;
            }
        }
        return true;
    }

    private static int compareNumbers(Number a, Number b) {
        if (isIntegral(a) && isIntegral(b)) {
            return Long.compare(a.longValue(), b.longValue());
        }
        return Double.compare(a.doubleValue(), b.doubleValue());
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    private static Comparator<Object> byField(final Field field, final Sort sortOrder) {
        return new Comparator<Object>() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public int compare(Object a, Object b) {
                Object x = ObjectStore.read(a, field);
                Object y = ObjectStore.read(b, field);
                int result;
                if (x == null || y == null) {
                    result = x == null ? (y == null ? 0 : -1) : 1;
                } else if (x instanceof Number) {
                    result = compareNumbers((Number) x, (Number) y);
                } else if (x instanceof Comparable) {
                    result = ((Comparable) x).compareTo(y);
                } else {
                    throw new IllegalArgumentException("Field '" + field.getName() + "' cannot be sorted");
                }
                return sortOrder == Sort.DESCENDING ? -result : result;
            }
        };
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == long.class) return Long.class;
        if (type == int.class) return Integer.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == boolean.class) return Boolean.class;
        return Character.class;
    }
}
