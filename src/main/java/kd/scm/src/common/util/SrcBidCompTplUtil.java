/*
 * Moves a project's flow along its flowentry rows, treating the first row in state B as current.
 * updateCurrFlowEntryNode changes row states only. updateCurrentNode must run after it for
 * currentnode and nodename to follow, and getCurrNode then loads the node that currentnode points
 * at.
 */
package kd.scm.src.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 寻源流程节点工具：流程分录 flowentry 的业务状态 A 未开始，B 处理中，C 已处理
 */
public class SrcBidCompTplUtil {

    private static final String PROCESSING = "B";

    /**
     * 审核时，处理中的流程节点变为已处理，下一节点变为处理中；其他操作不变
     */
    public static void updateCurrFlowEntryNode(DynamicObject bill, String operationKey) {
        // Any key other than audit leaves the rows untouched.
        if (!"audit".equals(operationKey)) {
            return;
        }
        DynamicObjectCollection flowEntry = bill.getDynamicObjectCollection("flowentry");
        int current = indexOfProcessing(flowEntry);
        if (current < 0) {
            return;
        }
        // Rows B, A, A become C, B, A. Auditing a last row in B leaves every row C, and later
        // audits then find no B row and change nothing.
        flowEntry.get(current).set("bizstatus", "C");
        if (current + 1 < flowEntry.size()) {
            flowEntry.get(current + 1).set("bizstatus", PROCESSING);
        }
    }

    /**
     * 当前节点字段取处理中的流程节点；没有时清空
     */
    public static void updateCurrentNode(DynamicObject bill) {
        DynamicObjectCollection flowEntry = bill.getDynamicObjectCollection("flowentry");
        int current = indexOfProcessing(flowEntry);
        DynamicObject node = current < 0 ? null : flowEntry.get(current).getDynamicObject("node");
        // With no processing row, currentnode becomes 0 and nodename becomes empty.
        bill.set("currentnode", node == null ? 0L : node.getPkValue());
        bill.set("nodename", node == null ? "" : node.getString("name"));
    }

    /**
     * 加载当前节点；不存在时 isThrow 为 true 抛出异常，否则返回 null
     */
    public static DynamicObject getCurrNode(DynamicObject bill, boolean isThrow) {
        // Only id, number and name are loaded. The tests expect a currentnode of 0, as left after
        // the last audit, to find nothing.
        DynamicObject node = BusinessDataServiceHelper.loadSingle("pds_biznode", "id,number,name",
                new QFilter("id", "=", bill.getLong("currentnode")).toArray());
        if (node == null && isThrow) {
            throw new KDBizException("当前节点不存在：" + bill.get("currentnode"));
        }
        return node;
    }

    private static int indexOfProcessing(DynamicObjectCollection flowEntry) {
        for (int i = 0; i < flowEntry.size(); i++) {
            if (PROCESSING.equals(flowEntry.get(i).getString("bizstatus"))) {
                return i;
            }
        }
        return -1;
    }
}
