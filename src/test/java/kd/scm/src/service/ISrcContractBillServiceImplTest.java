/*
 * Checks the contract service on bills built with the example's helpers. executeOperate should
 * advance a project's flow only on audit. updateContractQty should add quantities and store
 * nothing on bad input. qtyexcessList should report requested entries whose total would pass their
 * quantity.
 */
package kd.scm.src.service;

import static kd.scm.src.example.SrcServiceExample.load;
import static kd.scm.src.example.SrcServiceExample.object;
import static kd.scm.src.example.SrcServiceExample.row;
import static kd.scm.src.example.SrcServiceExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.scm.src.common.util.SrcBidCompTplUtil;

class ISrcContractBillServiceImplTest {

    private final ISrcContractBillServiceImpl service = new ISrcContractBillServiceImpl();

    /**
     * Builds an unsaved project in a freshly initialised state: currentnode is the first node,
     * that node's row is B and every later row is A. At least one node is needed, since nodes[0]
     * is read.
     */
    private DynamicObject project(DynamicObject... nodes) {
        DynamicObject project = object("src_project", "billno", "P-1", "currentnode", nodes[0].getPkValue());
        for (DynamicObject node : nodes) {
            row(project, "flowentry", "node", node, "bizstatus", node == nodes[0] ? "B" : "A");
        }
        return project;
    }

    private DynamicObject node(String name) {
        return save(object("pds_biznode", "number", name, "name", name));
    }

    @Test
    void auditAdvancesTheFlowAndOtherKeysLeaveIt() {
        DynamicObject second = node("报价");
        DynamicObject project = project(node("立项"), second, node("定标"));
        DynamicObject first = project.getDynamicObjectCollection("flowentry").get(0).getDynamicObject("node");

        // A save key leaves the flow as it is and still reports the first node.
        assertEquals(first.getPkValue(), service.executeOperate(project, "save").get("currNodeId"));
        Map<String, Object> result = service.executeOperate(project, "audit");

        // After audit, the second node is current, returned both as an id and as a loaded node,
        // and the first row is done (C).
        assertEquals(second.getPkValue(), result.get("currNodeId"));
        assertEquals("报价", ((DynamicObject) result.get("currNode")).getString("name"));
        assertEquals("C", project.getDynamicObjectCollection("flowentry").get(0).getString("bizstatus"));
    }

    @Test
    void auditOfTheLastNodeLeavesNoCurrentNode() {
        DynamicObject project = project(node("定标"));

        Map<String, Object> result = service.executeOperate(project, "audit");

        // The empty current node is reported as id 0 with no node object, and nodename is cleared.
        // getCurrNode with isThrow set then throws because id 0 loads nothing.
        assertEquals(0L, result.get("currNodeId"));
        assertNull(result.get("currNode"));
        assertEquals("", project.getString("nodename"));
        assertThrows(KDBizException.class, () -> SrcBidCompTplUtil.getCurrNode(project, true));
    }

    @Test
    void updateContractQtyAddsOrderedQuantitiesAndSaves() {
        DynamicObject contract = object("src_contract", "billno", "HT-1");
        DynamicObject first = row(contract, "entryentity", "qty", 10, "orderqty", 2);
        DynamicObject second = row(contract, "entryentity", "qty", 10, "orderqty", 0);
        save(contract);
        // Text and BigDecimal quantities are both accepted and added to orderqty: 2 + 3 = 5 and 0
        // + 1.5 = 1.5. The bill is reloaded to check that the values were stored.
        Map<Long, Object> data = new HashMap<>();
        data.put(first.getLong("id"), "3");
        data.put(second.getLong("id"), new BigDecimal("1.5"));

        Map<String, Object> result = service.updateContractQty(Collections.singletonMap("data", data));

        assertEquals(Boolean.TRUE, result.get("success"));
        DynamicObject saved = load("src_contract", contract.getPkValue());
        assertEquals(new BigDecimal("5"), saved.getDynamicObjectCollection("entryentity").get(0).getBigDecimal("orderqty"));
        assertEquals(new BigDecimal("1.5"), saved.getDynamicObjectCollection("entryentity").get(1).getBigDecimal("orderqty"));
    }

    @Test
    void updateContractQtyReportsEmptyDataAndBadQuantities() {
        DynamicObject contract = object("src_contract", "billno", "HT-2");
        DynamicObject entry = row(contract, "entryentity", "qty", 10, "orderqty", 2);
        save(contract);

        // An empty data map is rejected with the message "illeagal parameter!", and a non-numeric
        // quantity is rejected with some message.
        Map<String, Object> empty = service.updateContractQty(Collections.singletonMap("data", new HashMap<Long, Object>()));
        Map<String, Object> bad = service.updateContractQty(
                Collections.singletonMap("data", Collections.singletonMap(entry.getLong("id"), "abc")));

        assertEquals(Boolean.FALSE, empty.get("success"));
        assertEquals("illeagal parameter!", empty.get("message"));
        assertEquals(Boolean.FALSE, bad.get("success"));
        assertNotNull(bad.get("message"));
        // The row still holds 2, so a rejected call stores nothing.
        assertEquals(new BigDecimal("2"), load("src_contract", contract.getPkValue())
                .getDynamicObjectCollection("entryentity").get(0).getBigDecimal("orderqty"));
    }

    @Test
    void qtyexcessListReturnsOnlyOverdrawnEntries() {
        DynamicObject contract = object("src_contract", "billno", "HT-3");
        DynamicObject fits = row(contract, "entryentity", "qty", 10, "orderqty", 4);
        DynamicObject overdrawn = row(contract, "entryentity", "qty", 10, "orderqty", 8);
        row(contract, "entryentity", "qty", 1, "orderqty", 5);
        save(contract);
        // Only requested ids are checked. 4 + 6 = 10 equals the row's 10 and is not listed, while
        // 8 + 3 = 11 exceeds it and is. The third row is left out even though its 5 already passes
        // its 1.
        Map<Long, BigDecimal> request = new HashMap<>();
        request.put(fits.getLong("id"), new BigDecimal("6"));
        request.put(overdrawn.getLong("id"), new BigDecimal("3"));

        assertEquals(Arrays.asList(overdrawn.getPkValue()), service.qtyexcessList(request));
    }
}
