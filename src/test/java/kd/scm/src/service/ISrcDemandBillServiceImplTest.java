/*
 * Checks calByQty on unsaved bills in both tax modes, and calTaxAmount on a saved bill and on an
 * id without one. Expected values carry the scale rounding should produce, because BigDecimal
 * equality compares scale too.
 */
package kd.scm.src.service;

import static kd.scm.src.example.SrcServiceExample.load;
import static kd.scm.src.example.SrcServiceExample.object;
import static kd.scm.src.example.SrcServiceExample.row;
import static kd.scm.src.example.SrcServiceExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;

class ISrcDemandBillServiceImplTest {

    private final ISrcDemandBillServiceImpl service = new ISrcDemandBillServiceImpl();

    private static void assertAmounts(DynamicObject obj, String amount, String tax, String taxAmount, String prefix) {
        assertEquals(new BigDecimal(amount), obj.getBigDecimal(prefix + "amount"));
        assertEquals(new BigDecimal(tax), obj.getBigDecimal(prefix + "tax"));
        assertEquals(new BigDecimal(taxAmount), obj.getBigDecimal(prefix + "taxamount"));
    }

    @Test
    void calByQtyFillsBothTaxTypesInMemoryRoundedHalfUp() {
        // No currency is set, so two decimals are expected. 10 / 1.13 gives 8.85 with tax 1.15,
        // and 2 × 5.65 = 11.30 gives 10.00 and 1.30, for sums of 18.85, 2.45 and 21.30. The 3 ×
        // 3.333 row gives 9.00 and 1.17.
        DynamicObject withTax = object("src_demand", "taxtype", "1");
        DynamicObject taxRow = row(withTax, "entryentity", "qty", 1, "taxprice", "10", "taxrate", 13, "dctrate", 0);
        row(withTax, "entryentity", "qty", 2, "taxprice", "5.65", "taxrate", 13, "dctrate", 0);
        DynamicObject withoutTax = object("src_demand", "taxtype", "0");
        DynamicObject priceRow = row(withoutTax, "entryentity", "qty", 3, "price", "3.333", "taxrate", 13, "dctrate", 10);

        service.calByQty(Arrays.asList(withTax, withoutTax));

        assertAmounts(taxRow, "8.85", "1.15", "10.00", "");
        assertAmounts(withTax, "18.85", "2.45", "21.30", "sum");
        assertEquals(new BigDecimal("1.00"), priceRow.getBigDecimal("dctamount"));
        assertAmounts(priceRow, "9.00", "1.17", "10.17", "");
        assertAmounts(withoutTax, "9.00", "1.17", "10.17", "sum");
        // Still no primary key, so calByQty saved nothing.
        assertNull(withTax.getPkValue());
    }

    @Test
    void calTaxAmountRecalculatesTheSavedBillInItsCurrencyPrecision() {
        // Precision 1 sets the expected scale. 2.55 rounds half up to 2.6 with no tax, and 2 × 1
        // at 10 percent gives 2.0 plus 0.2, so the sums are 4.6, 0.2 and 4.8.
        DynamicObject currency = save(object("bd_currency", "number", "X1", "amtprecision", 1));
        DynamicObject bill = object("src_demand", "taxtype", "0", "currency", currency);
        row(bill, "entryentity", "qty", 1, "price", "2.55", "taxrate", 0, "dctrate", 0);
        row(bill, "entryentity", "qty", 2, "price", "1", "taxrate", 10, "dctrate", 0);
        save(bill);

        service.calTaxAmount(bill.getLong("id"));
        // An id with no bill must neither throw nor create a bill, which the null load checks.
        service.calTaxAmount(-1L);

        assertAmounts(load("src_demand", bill.getPkValue()), "4.6", "0.2", "4.8", "sum");
        assertNull(load("src_demand", -1L));
    }
}
