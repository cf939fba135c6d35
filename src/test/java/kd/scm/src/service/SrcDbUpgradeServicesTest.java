/*
 * Checks the three database upgrade services against rows written straight into scm tables. Each
 * test seeds a base table and its _l table, runs one service through beforeExecuteSqlWithResult
 * and reads a column back. Reads are limited to the two ids this test instance generated, so rows
 * from other tests or from the example do not affect the results.
 */
package kd.scm.src.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.service.upgrade.IUpgradeService;

class SrcDbUpgradeServicesTest {

    /**
     * Fresh ids per instance keep each test's rows apart from rows already in the tables.
     */
    private final long first = ID.genLongId();
    private final long second = ID.genLongId();

    private static void insert(String sql, Object[]... rows) {
        DB.executeBatch(DBRoute.of("scm"), sql, Arrays.asList(rows));
    }

    /** The values of column, row by row, of the rows of the two ids in the table, ordered by id and locale. */
    private List<Object> values(String column, String table, String idColumn) {
        List<Object> values = new ArrayList<>();
        // Ordering by id and then locale makes the list stable: for one id, en_US sorts before
        // zh_CN.
        try (DataSet rows = DB.queryDataSet("test", DBRoute.of("scm"), "select " + column + " from " + table + " where "
                + idColumn + " in (" + first + ", " + second + ") order by " + idColumn + ", flocaleid")) {
            while (rows.hasNext()) {
                values.add(rows.next().get(column));
            }
        }
        return values;
    }

    private static boolean run(IUpgradeService service) {
        return service.beforeExecuteSqlWithResult("1", "1", "scm", "scm_src.sql").isSuccess();
    }

    @Test
    void insertServiceAddsTheMissingZhCnRowsOnce() {
        // The second grade row has no zh_CN row in t_src_grade_l yet.
        insert("insert into t_src_grade (fid) values (?)", new Object[] { first }, new Object[] { second });
        insert("insert into t_src_grade_l (fpkid, fid, flocaleid) values (?, ?, ?)", new Object[] { "g" + first, first, "zh_CN" });

        assertTrue(run(new SrcDbInsertService()));
        // The second run must add nothing. Two rows remain, the seeded fpkid stays first, and both
        // are zh_CN.
        assertTrue(run(new SrcDbInsertService()));

        List<Object> pkIds = values("fpkid", "t_src_grade_l", "fid");
        assertEquals(2, pkIds.size());
        assertEquals("g" + first, pkIds.get(0));
        assertEquals(Arrays.asList("zh_CN", "zh_CN"), values("flocaleid", "t_src_grade_l", "fid"));
    }

    @Test
    void upgradeServiceFillsOnlyTheZhCnRows() {
        insert("insert into t_src_indexentry (fentryid, fitem, fnote) values (?, ?, ?)",
                new Object[] { first, "价格", "得分" }, new Object[] { second, "交期", "天数" });
        // The first id has an en_US and a zh_CN row, and the second only a zh_CN row. The zh_CN
        // rows start with no item.
        insert("insert into t_src_indexentry_l (fpkid, fentryid, flocaleid, fitem) values (?, ?, ?, ?)",
                new Object[] { "e" + first, first, "en_US", "price" }, new Object[] { "z" + first, first, "zh_CN", null },
                new Object[] { "z" + second, second, "zh_CN", null });

        assertTrue(run(new SrcDbUpgradeService()));

        // The en_US row keeps "price" and has no note, while both zh_CN rows take the item and
        // note of their index entry.
        assertEquals(Arrays.asList("price", "价格", "交期"), values("fitem", "t_src_indexentry_l", "fentryid"));
        assertEquals(Arrays.asList(null, "得分", "天数"), values("fnote", "t_src_indexentry_l", "fentryid"));
    }

    @Test
    void bigTableServiceCopiesTheNodeName() {
        insert("insert into t_src_project (fid, fnodename) values (?, ?)", new Object[] { first, "报价" },
                new Object[] { second, "定标" });
        insert("insert into t_src_project_l (fpkid, fid, flocaleid) values (?, ?, ?)", new Object[] { "p" + first, first, "zh_CN" },
                new Object[] { "p" + second, second, "zh_CN" });

        assertTrue(run(new SrcDbBigTableUpdateService()));

        // Each zh_CN row takes its project's node name.
        assertEquals(Arrays.asList("报价", "定标"), values("fnodename", "t_src_project_l", "fid"));
    }

    @Test
    void aFailingDatabaseStopsTheUpgradeOrReportsFailure() {
        // With db.url set to an empty in-memory H2 database, the upgrade and insert services are
        // expected to throw KDBizException. The big-table service is expected to return success
        // false instead.
        System.setProperty("db.url", "jdbc:h2:mem:empty");
        try {
            assertThrows(KDBizException.class, () -> run(new SrcDbUpgradeService()));
            assertThrows(KDBizException.class, () -> run(new SrcDbInsertService()));
            assertFalse(run(new SrcDbBigTableUpdateService()));
        } finally {
            // Cleared in finally, so later tests run without this setting even when an assertion
            // fails.
            System.clearProperty("db.url");
        }
    }
}
