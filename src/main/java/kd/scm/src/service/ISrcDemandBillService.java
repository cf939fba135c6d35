/*
 * Declares the demand amount calculations, on given bills in memory or on a saved bill by id.
 */
package kd.scm.src.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 需求单微服务接口
 */
public interface ISrcDemandBillService {

    void calByQty(List<DynamicObject> objs);

    void calTaxAmount(Long billId);
}
