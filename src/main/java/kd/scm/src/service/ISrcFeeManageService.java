/*
 * Declares two fee entry payment status updates, each taking a parameter map and returning a
 * result map.
 */
package kd.scm.src.service;

import java.util.Map;

/**
 * 费用管理微服务接口
 */
public interface ISrcFeeManageService {

    Map<String, Object> updatePaymentStatus(Map<String, Object> dataMap);

    Map<String, Object> adjustPaymentStatus(Map<String, Object> dataMap);
}
