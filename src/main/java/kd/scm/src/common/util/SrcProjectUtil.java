/*
 * Creates sourcing bills tied to a source type and a flow configuration, and builds a project's
 * flow rows from its configuration. initProjectById needs a saved project with a srctype. It
 * reloads project and configuration by id, rebuilds the rows, sets the current node through
 * SrcBidCompTplUtil and saves.
 */
package kd.scm.src.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 寻源项目工具
 */
public class SrcProjectUtil {

    /**
     * 新建单据：寻源方式取编码为 sourceTypeNumber 的 pds_extdata，流程配置取 srctypeId，isSave 时保存
     */
    public static long createNewBillId(String entityName, String sourceTypeNumber, long srctypeId, boolean isSave) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(entityName);
        // The id is set before any save, so the caller gets it even when isSave is false and
        // nothing is stored.
        long id = ID.genLongId();
        bill.set("id", id);
        // A number with no pds_extdata record leaves sourcetype null.
        bill.set("sourcetype", BusinessDataServiceHelper.loadSingle("pds_extdata", "id,number,name",
                new QFilter("number", "=", sourceTypeNumber).toArray()));
        bill.set("srctype", loadById("pds_flowconfig", srctypeId));
        bill.set("billstatus", "A");
        if (isSave) {
            SaveServiceHelper.save(new DynamicObject[] { bill });
        }
        return id;
    }

    /**
     * 按流程配置生成项目流程分录，首节点为处理中，并更新当前节点
     */
    public static void initProjectById(long projectId) {
        DynamicObject project = loadById("src_project", projectId);
        DynamicObject flowConfig = loadById("pds_flowconfig", project.getDynamicObject("srctype").getPkValue());
        DynamicObjectCollection flowEntry = project.getDynamicObjectCollection("flowentry");
        // Clearing first means a rerun rebuilds the flow instead of appending a second copy.
        flowEntry.clear();
        for (DynamicObject configRow : flowConfig.getDynamicObjectCollection("entryentity")) {
            DynamicObject row = flowEntry.addNew();
            row.set("node", configRow.get("node"));
            // Right after the first addNew the size is 1, so only that row starts in B and the
            // rest in A. A configuration without rows leaves no current node.
            row.set("bizstatus", flowEntry.size() == 1 ? "B" : "A");
        }
        SrcBidCompTplUtil.updateCurrentNode(project);
        SaveServiceHelper.save(new DynamicObject[] { project });
    }

    private static DynamicObject loadById(String entityName, Object id) {
        return BusinessDataServiceHelper.loadSingle(entityName, new QFilter("id", "=", id).toArray());
    }
}
