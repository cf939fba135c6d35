/*
 * Backs the contract-signing service calls on src_contract bills. executeOperate moves a bill to
 * its next flow node through SrcBidCompTplUtil and returns that node. updateContractQty checks a
 * map of entry id to ordered quantity and hands it to updateQty. updateQty adds each quantity to
 * the matching entry's orderqty, saves the affected bills and reports the outcome in a result map.
 * qtyexcessList only reads: it returns the entry ids whose qty would be exceeded by the already
 * ordered quantity plus the requested quantity.
 */
package kd.scm.src.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.src.common.util.SrcBidCompTplUtil;

/**
 * @Description 签约生成合同回写
 */

public class ISrcContractBillServiceImpl implements ISrcContractBillService {



    private static final long serialVersionUID = 1L;
    private static Log log = LogFactory.getLog(ISrcContractBillServiceImpl.class);

    /**
     * The two SrcBidCompTplUtil update calls run first and currentnode is read after them, so the
     * returned values reflect whatever those calls changed on srcDataEntity.
     */
    @Override
    public Map<String, Object> executeOperate(DynamicObject srcDataEntity, String operationKey) {
        log.info(String.format("【签约生成合同回写】 -> 微服务接口执行开始 -> %1$s", srcDataEntity.getString("billno")));
        // 更新当前流程节点
        SrcBidCompTplUtil.updateCurrFlowEntryNode(srcDataEntity, operationKey);
        // 更新当前节点字段
        SrcBidCompTplUtil.updateCurrentNode(srcDataEntity);
        // 加载当前节点
        DynamicObject currNode = SrcBidCompTplUtil.getCurrNode(srcDataEntity, false);
        // 获取当前流程节点
        Object currNodeId = srcDataEntity.get("currentnode");
        // 新建Map
        Map<String, Object> result = new HashMap<>(8);
        // The result holds exactly two keys: currNode, the loaded node object, and currNodeId, the
        // raw currentnode value.
        result.put("currNode", currNode);
        result.put("currNodeId", currNodeId);
        log.info(String.format("【签约生成合同回写】 -> 微服务接口执行结束 -> %1$s", srcDataEntity.getString("billno")));
        return result;
    }




    /**
     * 更新合同分录已下单量接口
     * */
    public Map<String, Object> updateContractQty(Map<String, Object> map) {
        Map<String, Object> resultMap = new HashMap<>();
        // A request that is empty and one without a data key get the same failure reply: success
        // FALSE and the message illeagal parameter!.
        if (!map.isEmpty() && map.containsKey("data")){
        	
        	log.info("更新签约单分录数量参数：" +map);
            // The cast is unchecked. Entries must be keyed by Long entry ids, because updateQty
            // looks them up with Long keys read from the database, and keys of another type would
            // never match.
            @SuppressWarnings("unchecked")
            // 所需参数取出：key：合同分录主键，Value：订单数量
            Map<Long, Object> dataMap = (Map<Long, Object>) map.get("data");
            if (!dataMap.isEmpty()){
                // updateQty fills resultMap itself and its boolean is ignored here. A reply with
                // neither key means no contract entry matched the given ids.
                updateQty(dataMap, resultMap);
            } else {
                resultMap.put("message", "illeagal parameter!");
                resultMap.put("success", Boolean.FALSE);
            }
        } else {
            resultMap.put("message", "illeagal parameter!");
            resultMap.put("success", Boolean.FALSE);
        }
        return resultMap;
    }

    /**
     * Works in two passes. A DataSet query maps the requested entry ids to their parent
     * src_contract ids, then only those bills are loaded, updated and saved together. Any
     * exception, including a non-numeric quantity, is caught and logged, reported through map as
     * success FALSE with its message, and the method returns false.
     */
    private boolean updateQty(Map<Long, Object> dataMap, Map<String, Object> map){
        try{
            //根据入参中的分录主键集合，获取单据包含的分录对应单据主键和分录主键
            Set<Long> availablePks = new HashSet<>();
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(RequestContext.get().getTraceId(), "src_contract", "id,entryentity.id entryid",
                    new QFilter("entryentity.id", "in", dataMap.keySet()).toArray(), "id")) {
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    //单据主键
                    Long id = row.getLong("id");
                    //分录主键
                    Long entryId = row.getLong("entryid");
                    if (dataMap.containsKey(entryId)){
                        // A bill enters the set once, however many of its entries match.
                        availablePks.add(id);
                    }
                }
            }
            //获取有待更新的签约单
            if (!availablePks.isEmpty()){
                DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("src_contract",
                        "entryentity.orderqty,entryentity.qty",
                        new QFilter[]{new QFilter("id", "in", availablePks)});
                // Whole bills are loaded, so their entries that are not in the request appear here
                // too; their lookup returns null and they are left unchanged.
                for (DynamicObject dy : dynamicObjects) {
                    DynamicObjectCollection entryentity = dy.getDynamicObjectCollection("entryentity");
                    for (DynamicObject row : entryentity) {
                        Long entryPk = row.getLong("id");
                        //对应的合同分录存在
                        Object dataObj = dataMap.get(entryPk);
                        // Values are parsed from toString into BigDecimal, so numbers and numeric
                        // strings both work. For example, orderqty 5 with a request value of 3
                        // becomes 8. qty is not checked here; qtyexcessList makes that comparison
                        // separately.
                        if (dataObj!=null){
                            //已下单量 = 已下单量 + 本次下单量
                            row.set("orderqty", row.getBigDecimal("orderqty").add(new BigDecimal(dataObj.toString())));
                        }
                    }
                }
                //保存回写的签约单
                SaveServiceHelper.save(dynamicObjects);
                // Success is set only when at least one bill matched. When nothing matched, the
                // method still returns true but map gains no keys.
                map.put("success", Boolean.TRUE);
                map.put("message", ResManager.loadKDString("签约单数量已更新。", "ISrcContractBillServiceImpl_2", "scm-src-mservice"));
            }
            return true;
        } catch (Exception e) {
            map.put("success", Boolean.FALSE);
            map.put("message", e.getMessage());
            log.error(ExceptionUtil.getStackTrace(e));
        }
        return false;
    }

    /**
     * @Description 订单关联数量校验接口
     * @param MAP<Long,BigDecimal>[【key：签约单分录主键，value：当前数量】]
     * @return List<Long>
     */
	@Override
	public List<Long> qtyexcessList(Map<Long, BigDecimal> parammap) {
		log.info("订单关联数量校验请求参数："+parammap);
		ArrayList<Long> resultIds = new ArrayList<>();
		Set<Long> keySet = parammap.keySet();
		QFilter filter = new QFilter("entryentity.id","in",keySet);
		// Any bill with at least one requested entry is loaded whole, so its other entries are
		// skipped by the null check below.
		DynamicObject[] contracts = BusinessDataServiceHelper.load("src_contract", "entryentity.id,entryentity.qty,entryentity.orderqty", filter.toArray());
		for (DynamicObject contract : contracts) {//获取签约单
			DynamicObjectCollection entryentity = contract.getDynamicObjectCollection("entryentity");
			for(DynamicObject entry : entryentity) {//获取签约单分录
				//签约单分录数量
				BigDecimal qty = entry.getBigDecimal("qty");
				//已下单量
				BigDecimal orderqty = entry.getBigDecimal("orderqty");
				//未在请求参数中的分录不校验
				BigDecimal currentQty = parammap.get(entry.getPkValue());
				if (currentQty == null) {
					continue;
				}
				//校验：已下单量+当前数量
				if (qty.compareTo(orderqty.add(currentQty)) < 0) {
					// An entry is reported when qty is below orderqty plus the current quantity.
					// For example, qty 100 and orderqty 80 with current 30 gives 110, so the id is
					// listed; current 20 gives exactly 100 and passes.
					resultIds.add((Long) entry.getPkValue());
				}
			}
		}
		// An empty list means every matched entry fits. Ids that match no contract entry are never
		// reported.
		return resultIds;
	}
}
