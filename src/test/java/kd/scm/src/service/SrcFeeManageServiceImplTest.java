/*
 * Checks both payment status calls on a two-row fee bill that the instance fields build fresh for
 * each test. Each test sets the starting statuses, saves, calls the service with one row's id, and
 * compares the stored statuses read back in row order.
 */
package kd.scm.src.service;

import static kd.scm.src.example.SrcServiceExample.load;
import static kd.scm.src.example.SrcServiceExample.object;
import static kd.scm.src.example.SrcServiceExample.row;
import static kd.scm.src.example.SrcServiceExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class SrcFeeManageServiceImplTest {

    private final SrcFeeManageServiceImpl service = new SrcFeeManageServiceImpl();
    private final DynamicObject bill = object("pds_feemanage", "billno", "FY-1");
    private final DynamicObject first = row(bill, "entryentity", "paystatus", "A");
    private final DynamicObject second = row(bill, "entryentity", "paystatus", "B");

    /**
     * Joins each stored row's paystatus in order; for example, BA means the first row is paid and
     * the second is not.
     */
    private String payStatuses() {
        StringBuilder statuses = new StringBuilder();
        load("pds_feemanage", bill.getPkValue()).getDynamicObjectCollection("entryentity")
                .forEach(row -> statuses.append(row.getString("paystatus")));
        return statuses.toString();
    }

    @Test
    void updatePaymentStatusMarksOnlyThatEntryPaid() {
        // Both rows start as A, so BA shows that only the named row changed.
        second.set("paystatus", "A");
        save(bill);

        Map<String, Object> result = service.updatePaymentStatus(Collections.singletonMap("entryid", first.getPkValue()));

        assertEquals(true, result.get("succed"));
        assertEquals("BA", payStatuses());
    }

    @Test
    void adjustPaymentStatusSetsThatEntryBackToUnpaid() {
        first.set("paystatus", "B");
        save(bill);

        // The id is passed as text, so a string id must match the row's numeric key.
        service.adjustPaymentStatus(Collections.singletonMap("surplusid", String.valueOf(second.getPkValue())));

        assertEquals("BA", payStatuses());
    }
}
