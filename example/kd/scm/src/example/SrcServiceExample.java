package kd.scm.src.example;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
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
        DynamicObject config = fill("pds_flowconfig", "number", "FLOW-3");
        for (String name : new String[] { "立项", "报价", "定标" }) {
            DynamicObject node = save(fill("pds_biznode", "number", name, "name", name));
            set(config.getDynamicObjectCollection("entryentity").addNew(), "node", node);
        }
        save(config);
        save(fill("pds_extdata", "number", "ZB", "name", "招标", "purlisttpl", fill("src_purlisttpl", "number", "TPL-ZB")));
        save(fill("pds_extdata", "number", "XJ", "name", "询价", "purlisttpl", fill("src_purlisttpl", "number", "TPL-XJ")));
        SrcProjectBillServiceImpl service = new SrcProjectBillServiceImpl();
        long projectId = service.createProjectId("ZB", config.getLong("id"));
        System.out.println("J11 createProjectId -> " + load("src_project", projectId));
        service.initProjectById(projectId);
        DynamicObject project = load("src_project", projectId);
        System.out.println("J12 initProjectById -> " + project.get("nodename") + ", " + project.get("flowentry"));
        System.out.println("J1 executeOperate(audit) -> " + new ISrcContractBillServiceImpl().executeOperate(project, "audit"));
        System.out.println("J13 getDefatultPurlisttpl -> ZB: " + service.getDefatultPurlisttpl("ZB") + ", XJ: "
                + service.getDefatultPurlisttpl("XJ"));
    }

    private static void contractJobs() {
        DynamicObject contract = fill("src_contract", "billno", "HT-001");
        DynamicObject first = set(contract.getDynamicObjectCollection("entryentity").addNew(), "qty", 10, "orderqty", 0);
        DynamicObject second = set(contract.getDynamicObjectCollection("entryentity").addNew(), "qty", 5, "orderqty", 4);
        save(contract);
        Map<Long, Object> data = new HashMap<>();
        data.put(first.getLong("id"), "3");
        data.put(second.getLong("id"), "1");
        Map<String, Object> param = new HashMap<>();
        param.put("data", data);
        ISrcContractBillServiceImpl service = new ISrcContractBillServiceImpl();
        System.out.println("J2 updateContractQty -> " + service.updateContractQty(param) + ", "
                + load("src_contract", contract.getLong("id")).get("entryentity"));
        Map<Long, BigDecimal> check = new HashMap<>();
        check.put(first.getLong("id"), new BigDecimal("7"));
        check.put(second.getLong("id"), BigDecimal.ONE);
        System.out.println("J3 qtyexcessList(" + check + ") -> " + service.qtyexcessList(check));
    }

    private static void demandJobs() {
        DynamicObject cny = save(fill("bd_currency", "number", "CNY", "amtprecision", 2));
        DynamicObject withTax = demand("1", cny, "11.30", "13", "0");
        DynamicObject withoutTax = demand("0", cny, "10.00", "13", "10");
        ISrcDemandBillServiceImpl service = new ISrcDemandBillServiceImpl();
        service.calByQty(Arrays.asList(withTax, withoutTax));
        System.out.println("J4 calByQty -> " + sums(withTax) + "; " + sums(withoutTax));
        DynamicObject saved = demand("0", null, "2.50", "6", "0");
        saved.set("currency", cny);
        save(saved);
        service.calTaxAmount(saved.getLong("id"));
        System.out.println("J5 calTaxAmount -> " + sums(load("src_demand", saved.getLong("id"))));
    }

    private static DynamicObject demand(String taxType, DynamicObject curr, String price, String taxRate, String dctRate) {
        DynamicObject bill = fill("src_demand", "billno", "XQ-" + taxType, "taxtype", taxType, "curr", curr);
        for (String qty : new String[] { "3", "2" }) {
            set(bill.getDynamicObjectCollection("entryentity").addNew(), "qty", qty, "price", price, "taxprice", price,
                    "taxrate", taxRate, "dctrate", dctRate);
        }
        return bill;
    }

    private static String sums(DynamicObject bill) {
        return bill.getString("billno") + " sumamount=" + bill.get("sumamount") + " sumtax=" + bill.get("sumtax")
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
        System.out.println("J6 SrcDbInsertService -> " + new SrcDbInsertService().beforeExecuteSqlWithResult("1", "1", "scm", "scm_src.sql"));
        print(route, "select fentryid, fpkid, flocaleid, fitem from t_src_indexentry_l", "fentryid", "fpkid", "flocaleid", "fitem");
        System.out.println("J7 SrcDbUpgradeService -> " + new SrcDbUpgradeService().beforeExecuteSqlWithResult("1", "1", "scm", "scm_src.sql"));
        print(route, "select fentryid, flocaleid, fitem, fnote from t_src_indexentry_l", "fentryid", "flocaleid", "fitem", "fnote");
        System.out.println("J8 SrcDbBigTableUpdateService -> "
                + new SrcDbBigTableUpdateService().beforeExecuteSqlWithResult("1", "1", "scm", "scm_src.sql"));
        print(route, "select fid, flocaleid, fnodename from t_src_project_l", "fid", "flocaleid", "fnodename");
    }

    private static void print(DBRoute route, String sql, String... columns) {
        try (DataSet rows = DB.queryDataSet("example", route, sql)) {
            while (rows.hasNext()) {
                Row row = rows.next();
                StringBuilder line = new StringBuilder("    ");
                for (String column : columns) {
                    line.append(column).append('=').append(row.get(column)).append(' ');
                }
                System.out.println(line);
            }
        }
    }

    private static void feeJobs() {
        DynamicObject fee = fill("pds_feemanage", "billno", "FY-001");
        DynamicObject unpaid = set(fee.getDynamicObjectCollection("entryentity").addNew(), "paystatus", "A");
        DynamicObject paid = set(fee.getDynamicObjectCollection("entryentity").addNew(), "paystatus", "B");
        save(fee);
        SrcFeeManageServiceImpl service = new SrcFeeManageServiceImpl();
        Map<String, Object> update = new HashMap<>();
        update.put("entryid", unpaid.getPkValue());
        System.out.println("J9 updatePaymentStatus -> " + service.updatePaymentStatus(update) + ", "
                + load("pds_feemanage", fee.getLong("id")).get("entryentity"));
        Map<String, Object> adjust = new HashMap<>();
        adjust.put("surplusid", paid.getPkValue());
        System.out.println("J10 adjustPaymentStatus -> " + service.adjustPaymentStatus(adjust) + ", "
                + load("pds_feemanage", fee.getLong("id")).get("entryentity"));
    }

    private static DynamicObject fill(String entityName, Object... keyValues) {
        return set(BusinessDataServiceHelper.newDynamicObject(entityName), keyValues);
    }

    private static DynamicObject set(DynamicObject obj, Object... keyValues) {
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        return obj;
    }

    private static DynamicObject save(DynamicObject obj) {
        SaveServiceHelper.save(new DynamicObject[] { obj });
        return obj;
    }

    private static DynamicObject load(String entityName, long id) {
        return BusinessDataServiceHelper.loadSingle(entityName, new QFilter("id", "=", id).toArray());
    }
}
