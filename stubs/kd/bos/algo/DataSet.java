/*
 * Stand-in for the host platform's DataSet (not the platform itself): query rows held in memory,
 * read once from the front, column names in lower case.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;

public class DataSet implements AutoCloseable {

    private final List<Map<String, Object>> rows;
    private int next;
    private boolean closed;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return !closed && next < rows.size();
    }

    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new Row(rows.get(next++));
    }

    /** A new DataSet over the rows not read yet; it stays usable after this one is closed. */
    public DataSet copy() {
        return new DataSet(new ArrayList<>(rows.subList(next, rows.size())));
    }

    public int count(String field, boolean distinct) {
        List<Map<String, Object>> left = rows.subList(next, rows.size());
        if (!distinct) {
            return left.size();
        }
        return (int) left.stream().map(row -> row.get(field.toLowerCase())).filter(Objects::nonNull).distinct().count();
    }

    @Override
    public void close() {
        closed = true;
    }
}
