/*
 * Declares the contract service: executeOperate runs an operation key on a bill, and qtyexcessList
 * checks quantities keyed by entry id.
 */
package kd.scm.src.service;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 签约单微服务接口
 */
public interface ISrcContractBillService {

    Map<String, Object> executeOperate(DynamicObject srcDataEntity, String operationKey);

    List<Long> qtyexcessList(Map<Long, BigDecimal> parammap);
}
