// Stand-in for the host platform's kd.bos.orm.query.QFilter: a condition "property cp value" with conditions joined to it by
// and/or, which change this filter and return it. The store evaluates it against a record, left to right.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import kd.bos.standin.DataStore;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();
    private final List<Boolean> nestIsAnd = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(true);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(false);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * Evaluates the filter on a record whose values by property path the function gives.
     */
    public boolean test(Function<String, Object> values) {
        boolean result = holds(values.apply(property));
        for (int i = 0; i < nests.size(); i++) {
            result = nestIsAnd.get(i) ? result && nests.get(i).test(values) : result || nests.get(i).test(values);
        }
        return result;
    }

    public void collectProperties(Collection<String> paths) {
        paths.add(property);
        for (QFilter nest : nests) {
            nest.collectProperties(paths);
        }
    }

    private boolean holds(Object actual) {
        switch (cp) {
            case "=":
                // Here a null field equals a null value and differs from any other value, so = and
                // != match rows that SQL, where a comparison with NULL is never true, leaves out.
                return DataStore.compare(actual, value) == 0;
            case "!=":
            case "<>":
                return DataStore.compare(actual, value) != 0;
            case ">":
                return actual != null && DataStore.compare(actual, value) > 0;
            case ">=":
                return actual != null && DataStore.compare(actual, value) >= 0;
            case "<":
                return actual != null && DataStore.compare(actual, value) < 0;
            case "<=":
                return actual != null && DataStore.compare(actual, value) <= 0;
            case "in":
            case "not in":
                boolean found = false;
                for (Object item : values()) {
                    found = found || DataStore.compare(actual, item) == 0;
                }
                return found == "in".equals(cp);
            // Only these comparisons are evaluated; others, such as like, throw here, though the
            // platform's QFilter accepts them.
            default:
                throw new IllegalArgumentException("Unsupported compare " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
    }
}
