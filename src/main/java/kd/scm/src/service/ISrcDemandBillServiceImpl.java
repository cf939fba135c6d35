/*
 * Recalculates src_demand bill amounts from entry quantities by delegating to
 * Cal4DynamicObj.calByQty on the entryentity collection. calByQty works on objects the caller
 * already holds and does not save them. calTaxAmount loads one bill by id with the fields it
 * needs, recalculates it and saves it.
 */
package kd.scm.src.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.cal.Cal4DynamicObj;

/**
 * @description:根据数量重新计算单据金额，提供微服务接口
 */
public class ISrcDemandBillServiceImpl implements ISrcDemandBillService {
    @Override
    public void calByQty(List<DynamicObject> objs) {
        for (DynamicObject obj : objs) {
            Cal4DynamicObj.calByQty(obj, "entryentity");
        }
    }

    @Override
    public void calTaxAmount(Long billId) {
        QFilter filter = new QFilter("id", "=", billId);
        String selectFields = "id,sumamount,sumtaxamount"
                + ",entryentity.taxrate,"
                + "entryentity.price,"
                + "entryentity.taxprice,"
                + "entryentity.qty,"
                + "entryentity.dctrate,"
                + "entryentity.dctamount,"
                + "entryentity.taxamount,"
                + "entryentity.amount,"
                + "entryentity.tax,curr"
                + ",currency,taxtype,sumtax";
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("src_demand",
                selectFields, new QFilter[] { filter });
        
        if ( null != dynamicObject ) {
        	// currency is copied into curr before calByQty runs, so curr holds the bill's currency
        	// during calculation and when the bill is saved. A billId that matches no bill leaves
        	// nothing to do.
        	dynamicObject.set("curr", dynamicObject.get("currency"));
            Cal4DynamicObj.calByQty(dynamicObject, "entryentity");
            SaveServiceHelper.save(new DynamicObject[] { dynamicObject });
		}
    }
}
