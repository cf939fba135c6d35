/*
 * Sets the paystatus of one fee entry row, found by its row id, to B through updatePaymentStatus
 * or to A through adjustPaymentStatus; the two differ only in the map key read. setPayStatus loads
 * every pds_feemanage bill holding a row with that id, changes only the matching rows and saves
 * the loaded bills.
 */
package kd.scm.pds.common.feemanage;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 费用管理工具：分录付款状态 paystatus A 未付款，B 已付款
 */
public class FeeManageUtils {

    /**
     * 分录 entryid 更新为已付款
     */
    public static void updatePaymentStatus(Map<String, Object> dataMap) {
        setPayStatus(dataMap.get("entryid"), "B");
    }

    /**
     * 分录 surplusid 调整回未付款
     */
    public static void adjustPaymentStatus(Map<String, Object> dataMap) {
        setPayStatus(dataMap.get("surplusid"), "A");
    }

    private static void setPayStatus(Object entryId, String payStatus) {
        DynamicObject[] bills = BusinessDataServiceHelper.load("pds_feemanage", "id,entryentity.id,entryentity.paystatus",
                new QFilter("entryentity.id", "=", entryId).toArray());
        for (DynamicObject bill : bills) {
            for (DynamicObject row : bill.getDynamicObjectCollection("entryentity")) {
                // Comparing string forms lets the id arrive either as a number or as its text.
                if (String.valueOf(row.getPkValue()).equals(String.valueOf(entryId))) {
                    row.set("paystatus", payStatus);
                }
            }
        }
        SaveServiceHelper.save(bills);
    }
}
