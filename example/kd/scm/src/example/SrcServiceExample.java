/*
 * Runs each service once the way a host would: every job builds its own business objects or table
 * rows with the helpers at the end of the class, saves what the service will look up, calls the
 * service and prints the result, reloading the bill where the service writes to storage. No job
 * reads data another job wrote, so the order in main only sets the order of the printed lines. The
 * public helpers object, row, save and load are also imported by the service tests to build their
 * fixtures.
 */
package kd.scm.src.example;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.src.service.ISrcContractBillServiceImpl;
import kd.scm.src.service.ISrcDemandBillServiceImpl;
import kd.scm.src.service.SrcDbBigTableUpdateService;
import kd.scm.src.service.SrcDbInsertService;
import kd.scm.src.service.SrcDbUpgradeService;
import kd.scm.src.service.SrcFeeManageServiceImpl;
import kd.scm.src.service.SrcProjectBillServiceImpl;

/**
 * The start: does the host's part (puts business objects and table rows in, creates each service and
 * calls each job once) and prints what comes back.
 */
public class SrcServiceExample {

    public static void main(String[] args) {
        projectJobs();
        contractJobs();
        demandJobs();
        upgradeJobs();
        feeJobs();
    }

    private static void projectJobs() {
        // The configuration stays unsaved until its three rows exist. Each node is saved first so
        // that its row refers to a stored pds_biznode, and the whole configuration then goes out
        // in one save.
        DynamicObject config = object("pds_flowconfig", "number", "FLOW-3");
        for (String name : new String[] { "立项", "报价", "定标" }) {
            row(config, "entryentity", "node", save(object("pds_biznode", "number", name, "name", name)));
        }
        save(config);
        save(object("pds_extdata", "number", "ZB", "purlisttpl", object("src_purlisttpl", "number", "TPL-ZB")));
        save(object("pds_extdata", "number", "XJ", "purlisttpl", object("src_purlisttpl", "number", "TPL-XJ")));
        SrcProjectBillServiceImpl service = new SrcProjectBillServiceImpl();
        long projectId = service.createProjectId("ZB", config.getLong("id"));
        System.out.println("createProjectId -> " + load("src_project", projectId));
        // initProjectById takes only the id, so the project is reloaded to see the nodename and
        // flowentry it wrote.
        service.initProjectById(projectId);
        DynamicObject project = load("src_project", projectId);
        System.out.println("initProjectById -> " + project.get("nodename") + " " + project.get("flowentry"));
        // The audit works on the in-memory project and nothing saves it here. Per the contract
        // service tests, it moves the processing flow row on and reports the new current node.
        System.out.println("executeOperate -> " + new ISrcContractBillServiceImpl().executeOperate(project, "audit"));
        System.out.println("getDefatultPurlisttpl -> " + service.getDefatultPurlisttpl("ZB") + ", "
                + service.getDefatultPurlisttpl("XJ"));
    }

    private static void contractJobs() {
        DynamicObject contract = object("src_contract", "billno", "HT-001");
        DynamicObject firstRow = row(contract, "entryentity", "qty", 10, "orderqty", 0);
        DynamicObject secondRow = row(contract, "entryentity", "qty", 5, "orderqty", 4);
        save(contract);
        long first = firstRow.getLong("id");
        long second = secondRow.getLong("id");
        // Quantities are given as text. The contract tests expect text to be accepted and added to
        // orderqty, so the rows move from 0 and 4 to 3 and 5.
        Map<Long, Object> data = new HashMap<>();
        data.put(first, "3");
        data.put(second, "1");
        ISrcContractBillServiceImpl service = new ISrcContractBillServiceImpl();
        System.out.println("updateContractQty -> " + service.updateContractQty(Collections.singletonMap("data", data))
                + " " + load("src_contract", contract.getLong("id")).get("entryentity"));
        // Worked against the updated rows: the first has 3 of 10 ordered, and 3 + 7 = 10 does not
        // exceed 10. The second has 5 of 5, and 5 + 1 = 6 does. By the rule the tests pin down,
        // only the second id is expected back.
        Map<Long, BigDecimal> check = new HashMap<>();
        check.put(first, new BigDecimal("7"));
        check.put(second, BigDecimal.ONE);
        System.out.println("qtyexcessList " + check + " -> " + service.qtyexcessList(check));
    }

    private static void demandJobs() {
        DynamicObject cny = save(object("bd_currency", "number", "CNY", "amtprecision", 2));
        // At 13 percent tax, a tax-included 11.30 is 10.00 before tax, so its rows net 30.00 and
        // 20.00. The other bill takes 10 percent off 10.00 per unit, leaving 27.00 and 18.00
        // before tax.
        DynamicObject withTax = demand("1", "11.30", "0");
        DynamicObject withoutTax = demand("0", "10.00", "10");
        withTax.set("curr", cny);
        ISrcDemandBillServiceImpl service = new ISrcDemandBillServiceImpl();
        // Nothing is saved, so the sums are printed from the same in-memory objects.
        service.calByQty(Arrays.asList(withTax, withoutTax));
        System.out.println("calByQty -> " + sums(withTax) + "; " + sums(withoutTax));
        // This bill refers to the currency through the field currency rather than curr. Its id is
        // read only after the nested save.
        DynamicObject saved = demand("0", "2.50", "0");
        saved.set("currency", cny);
        service.calTaxAmount(save(saved).getLong("id"));
        System.out.println("calTaxAmount -> " + sums(load("src_demand", saved.getLong("id"))));
    }

    private static DynamicObject demand(String taxType, String price, String dctRate) {
        DynamicObject bill = object("src_demand", "billno", "XQ-" + taxType + "-" + price, "taxtype", taxType);
        for (String qty : new String[] { "3", "2" }) {
            row(bill, "entryentity", "qty", qty, "price", price, "taxprice", price, "taxrate", "13", "dctrate", dctRate);
        }
        return bill;
    }

    private static String sums(DynamicObject bill) {
        return bill.get("billno") + " sumamount=" + bill.get("sumamount") + " sumtax=" + bill.get("sumtax")
                + " sumtaxamount=" + bill.get("sumtaxamount");
    }

    private static void upgradeJobs() {
        DBRoute route = DBRoute.of("scm");
        DB.executeBatch(route, "insert into t_src_indexentry (fentryid, fitem, fnote) values (?, ?, ?)",
                Arrays.asList(new Object[] { 1L, "价格", "报价得分" }, new Object[] { 2L, "交期", "交货天数" }));
        DB.executeBatch(route, "insert into t_src_project (fid, fnodename) values (?, ?)",
                Arrays.asList(new Object[] { 1L, "报价" }, new Object[] { 2L, "定标" }));
        DB.executeBatch(route, "insert into t_src_project_l (fpkid, fid, flocaleid) values (?, ?, ?)",
                Arrays.asList(new Object[] { "p1", 1L, "zh_CN" }, new Object[] { "p2", 2L, "zh_CN" }));
        // The services share one database and run in this order, so each printout shows its table
        // after all earlier steps. The column names passed are the ones printed.
        upgrade(new SrcDbInsertService(), "t_src_indexentry_l", "fentryid", "fpkid", "flocaleid");
        upgrade(new SrcDbUpgradeService(), "t_src_indexentry_l", "fentryid", "fitem", "fnote");
        upgrade(new SrcDbBigTableUpdateService(), "t_src_project_l", "fid", "flocaleid", "fnodename");
    }

    private static void upgrade(IUpgradeService service, String table, String... columns) {
        boolean success = service.beforeExecuteSqlWithResult("1", "1", "scm", "scm_src.sql").isSuccess();
        System.out.println(service.getClass().getSimpleName() + " -> success=" + success + ", " + table + ":");
        try (DataSet rows = DB.queryDataSet("example", DBRoute.of("scm"), "select * from " + table)) {
            while (rows.hasNext()) {
                Row row = rows.next();
                StringBuilder line = new StringBuilder("   ");
                for (String column : columns) {
                    line.append(' ').append(column).append('=').append(row.get(column));
                }
                System.out.println(line);
            }
        }
    }

    private static void feeJobs() {
        DynamicObject fee = object("pds_feemanage", "billno", "FY-001");
        row(fee, "entryentity", "paystatus", "A");
        row(fee, "entryentity", "paystatus", "B");
        save(fee);
        SrcFeeManageServiceImpl service = new SrcFeeManageServiceImpl();
        Object unpaid = fee.getDynamicObjectCollection("entryentity").get(0).getPkValue();
        Object paid = fee.getDynamicObjectCollection("entryentity").get(1).getPkValue();
        // After this call both rows are B. After the next one the second row is back to A, leaving
        // B then A.
        System.out.println("updatePaymentStatus -> " + service.updatePaymentStatus(Collections.singletonMap("entryid", unpaid))
                + " " + load("pds_feemanage", fee.getLong("id")).get("entryentity"));
        System.out.println("adjustPaymentStatus -> " + service.adjustPaymentStatus(Collections.singletonMap("surplusid", paid))
                + " " + load("pds_feemanage", fee.getLong("id")).get("entryentity"));
    }

    public static DynamicObject object(String entityName, Object... keyValues) {
        return set(BusinessDataServiceHelper.newDynamicObject(entityName), keyValues);
    }

    public static DynamicObject row(DynamicObject bill, String entry, Object... keyValues) {
        return set(bill.getDynamicObjectCollection(entry).addNew(), keyValues);
    }

    /**
     * Pairs are read two at a time. An odd count throws ArrayIndexOutOfBoundsException on the last
     * name, and a name that is not a String throws ClassCastException.
     */
    private static DynamicObject set(DynamicObject obj, Object... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        return obj;
    }

    /**
     * Returns the same instance it saved, so calls nest as in save(object(...)) and the caller
     * keeps working with the object it built.
     */
    public static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[] { obj });
        return obj;
    }

    /**
     * The demand tests expect null when no object has the id.
     */
    public static DynamicObject load(String entityName, Object id) {
        return BusinessDataServiceHelper.loadSingle(entityName, new QFilter("id", "=", id).toArray());
    }
}
