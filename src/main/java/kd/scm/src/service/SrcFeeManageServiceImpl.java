/*
 * Exposes two service entry points that change the payment status of fee-management records by
 * handing the caller's map straight to FeeManageUtils. Both methods follow the same sequence: log
 * a start line with the key read from the map, run the utility call, fill a two-entry result, log
 * an end line and return. The only shared state is the static logger.
 */
package kd.scm.src.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.pds.common.feemanage.FeeManageUtils;

public class SrcFeeManageServiceImpl implements ISrcFeeManageService {

    private static Log log = LogFactory.getLog(SrcFeeManageServiceImpl.class);

    /**
     * 更新费用管理的付款状态
     *
     * @param dataMap Map<String , Object> {"entryid", ...}
     * @return Map<String , Object> {"succed" , "message"}
     */
    @Override
    public Map<String, Object> updatePaymentStatus(Map<String, Object> dataMap) {
        log.info(String.format("【更新费用管理状态】 -> 微服务接口执行开始 -> %1$s", dataMap.get("entryid")));
        // Sized for exactly the two entries put below.
        Map<String, Object> resultMap = new HashMap<>(2);
        // If this call throws, the exception reaches the caller, so no result map or closing log
        // line is produced.
        FeeManageUtils.updatePaymentStatus(dataMap);
        // Success is reported whenever the utility returns normally; no outcome from it is
        // checked.
        resultMap.put("succed", true);
        resultMap.put("message", "");
        log.info(String.format("【更新费用管理状态】 -> 微服务接口执行结束 -> %1$s", dataMap.get("entryid")));
        return resultMap;
    }

    /**
     * 调整费用管理的付款状态
     *
     * @param dataMap Map<String , Object> {"surplusid", ...}
     * @return Map<String , Object> {"succed" , "message"}
     */
    @Override
    public Map<String, Object> adjustPaymentStatus(Map<String, Object> dataMap) {
        log.info(String.format("【调整费用管理状态】 -> 微服务接口执行开始 -> %1$s", dataMap.get("surplusid")));
        Map<String, Object> resultMap = new HashMap<>(2);
        // Same contract as the update path: an exception here skips the result and the end log.
        FeeManageUtils.adjustPaymentStatus(dataMap);
        resultMap.put("succed", true);
        resultMap.put("message", "");
        log.info(String.format("【调整费用管理状态】 -> 微服务接口执行结束 -> %1$s", dataMap.get("surplusid")));
        return resultMap;
    }

}
