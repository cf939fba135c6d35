/*
 * Checks SrcProjectBillServiceImpl against objects built through SrcServiceExample: creating a
 * project for a source type and flow, laying out that flow's nodes on the project, and finding a
 * source type's default template. JUnit builds a new instance for each test, so the constructor
 * saves fresh nodes, a flow config and ext data before every test method runs.
 */
package kd.scm.src.service;

import static kd.scm.src.example.SrcServiceExample.load;
import static kd.scm.src.example.SrcServiceExample.object;
import static kd.scm.src.example.SrcServiceExample.row;
import static kd.scm.src.example.SrcServiceExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;

class SrcProjectBillServiceImplTest {

    private final SrcProjectBillServiceImpl service = new SrcProjectBillServiceImpl();
    /**
     * A new number on each instance keeps this test's ext data apart from records that other tests
     * saved under fixed numbers.
     */
    private final String sourceType = "ST" + ID.genLongId();
    private final DynamicObject flowConfig = object("pds_flowconfig", "number", "FLOW");
    /**
     * Three nodes, so the flow tests can tell the first, the second and a later node apart.
     */
    private final DynamicObject[] nodes = new DynamicObject[3];

    SrcProjectBillServiceImplTest() {
        for (int i = 0; i < nodes.length; i++) {
            // Nodes are saved before they are referenced, so each row of the flow config points at
            // an object that already has an id.
            nodes[i] = save(object("pds_biznode", "number", "N" + i, "name", "节点" + i));
            // Rows go in index order, and the flowentry and currentnode assertions below expect
            // that same order.
            row(flowConfig, "entryentity", "node", nodes[i]);
        }
        save(flowConfig);
        // This source type names template TPL-1, for the positive lookup.
        save(object("pds_extdata", "number", sourceType, "purlisttpl", object("src_purlisttpl", "number", "TPL-1")));
        // A second source type with no purlisttpl, for the case that expects null.
        save(object("pds_extdata", "number", sourceType + "-B"));
    }

    @Test
    void createProjectIdSavesAProjectOfThatSourceTypeAndFlow() {
        // The returned id is read back from the store, so the assertions check what was saved and
        // not an object held in memory.
        DynamicObject project = load("src_project", service.createProjectId(sourceType, flowConfig.getLong("id")));

        assertEquals(sourceType, project.getDynamicObject("sourcetype").getString("number"));
        assertEquals(flowConfig.getPkValue(), project.getDynamicObject("srctype").getPkValue());
        assertEquals("A", project.getString("billstatus"));
    }

    @Test
    void initProjectByIdLaysOutTheFlowThatAuditThenAdvances() {
        long projectId = service.createProjectId(sourceType, flowConfig.getLong("id"));

        service.initProjectById(projectId);

        DynamicObject project = load("src_project", projectId);
        DynamicObjectCollection flow = project.getDynamicObjectCollection("flowentry");
        assertEquals(3, flow.size());
        // The three statuses are joined into one string so that a single assertion checks each
        // value and its position: the first node gives B and the other two give A.
        assertEquals("BAA", flow.get(0).getString("bizstatus") + flow.get(1).getString("bizstatus") + flow.get(2).getString("bizstatus"));
        assertEquals(nodes[0].getPkValue(), project.get("currentnode"));
        // Auditing through the contract service should move the current node from the first node
        // to the second.
        assertEquals(nodes[1].getPkValue(), new ISrcContractBillServiceImpl().executeOperate(project, "audit").get("currNodeId"));
    }

    @Test
    void getDefatultPurlisttplNamesTheTemplateOrFails() {
        assertEquals("TPL-1", service.getDefatultPurlisttpl(sourceType));
        assertNull(service.getDefatultPurlisttpl(sourceType + "-B"));
        // A number with no ext data record throws, and the message carries that number.
        RuntimeException e = assertThrows(RuntimeException.class, () -> service.getDefatultPurlisttpl("none"));
        assertEquals("not find sourceTypeNumber:none", e.getMessage());
    }
}
