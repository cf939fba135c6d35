/*
 * Stand-in for the host platform's SQL layer (not the platform itself): hands statements to the
 * database that DBRoute names, over JDBC. Like the host's layer it accepts "insert t (...)"
 * without "into", adding the "into" before the database sees it.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.exception.KDBizException;

public class DB {

    private static final Pattern INSERT_WITHOUT_INTO = Pattern.compile("^(\\s*insert)\\s+(?!into\\s)",
            Pattern.CASE_INSENSITIVE);

    public static DataSet queryDataSet(String algoKey, DBRoute dbRoute, String sql) {
        try (Connection conn = dbRoute.getConnection(); Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery(sql)) {
            ResultSetMetaData meta = rs.getMetaData();
            List<Map<String, Object>> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                }
                rows.add(row);
            }
            return new DataSet(rows);
        } catch (SQLException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    public static int[] executeBatch(DBRoute dbRoute, String sql, List<Object[]> paramsList) {
        String withInto = INSERT_WITHOUT_INTO.matcher(sql).replaceFirst("$1 into ");
        try (Connection conn = dbRoute.getConnection(); PreparedStatement ps = conn.prepareStatement(withInto)) {
            for (Object[] params : paramsList) {
                for (int i = 0; i < params.length; i++) {
                    ps.setObject(i + 1, params[i]);
                }
                ps.addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException e) {
            throw new KDBizException(e.getMessage());
        }
    }
}
