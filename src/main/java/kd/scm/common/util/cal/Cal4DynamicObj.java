/*
 * Fills each entry row's dctamount, amount, taxamount and tax from its quantity, price and
 * percentage rates, then writes the row totals onto the header. calByQty picks the tax mode and
 * scale once per bill and passes them to calRow for every row. The header sums add the already
 * rounded row values.
 */
package kd.scm.common.util.cal;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 根据数量计算单据分录金额与表头合计；税率、折扣率为百分比
 */
public class Cal4DynamicObj {

    /**
     * Scale used when the bill has no curr object; otherwise curr's amtprecision is used.
     */
    private static final int DEFAULT_PRECISION = 2;

    /**
     * taxtype 为 1 时按含税单价计算，否则按单价计算；金额按币别 curr 的金额精度四舍五入
     */
    public static void calByQty(DynamicObject bill, String entryKey) {
        boolean taxIncluded = "1".equals(bill.getString("taxtype"));
        DynamicObject curr = bill.getDynamicObject("curr");
        int precision = curr == null ? DEFAULT_PRECISION : (int) curr.getLong("amtprecision");
        // Sums restart at zero on every call, so a rerun replaces the header totals, and a bill
        // without rows gets zeros.
        BigDecimal sumAmount = BigDecimal.ZERO;
        BigDecimal sumTaxAmount = BigDecimal.ZERO;
        BigDecimal sumTax = BigDecimal.ZERO;
        for (DynamicObject row : bill.getDynamicObjectCollection(entryKey)) {
            calRow(row, taxIncluded, precision);
            sumAmount = sumAmount.add(row.getBigDecimal("amount"));
            sumTaxAmount = sumTaxAmount.add(row.getBigDecimal("taxamount"));
            sumTax = sumTax.add(row.getBigDecimal("tax"));
        }
        bill.set("sumamount", sumAmount);
        bill.set("sumtaxamount", sumTaxAmount);
        bill.set("sumtax", sumTax);
    }

    private static void calRow(DynamicObject row, boolean taxIncluded, int precision) {
        BigDecimal price = row.getBigDecimal(taxIncluded ? "taxprice" : "price");
        BigDecimal gross = price.multiply(row.getBigDecimal("qty"));
        // Rates are percentages, so movePointLeft(2) turns 10 into 0.10. The discount is rounded
        // before it is subtracted. For example, 3 × 3.333 = 9.999, the 10 percent discount 0.9999
        // rounds to 1.00, and the net 8.999 rounds to 9.00.
        BigDecimal dctAmount = round(gross.multiply(row.getBigDecimal("dctrate").movePointLeft(2)), precision);
        BigDecimal net = round(gross.subtract(dctAmount), precision);
        BigDecimal taxRate = row.getBigDecimal("taxrate").movePointLeft(2);
        BigDecimal amount;
        BigDecimal taxAmount;
        // The net is tax-inclusive, so the amount is backed out by dividing: 10.00 / 1.13 = 8.849…
        // rounds to 8.85. Without tax, the tax is rounded on top: 9.00 × 0.13 = 1.17.
        if (taxIncluded) {
            taxAmount = net;
            amount = taxAmount.divide(BigDecimal.ONE.add(taxRate), precision, RoundingMode.HALF_UP);
        } else {
            amount = net;
            taxAmount = amount.add(round(amount.multiply(taxRate), precision));
        }
        row.set("dctamount", dctAmount);
        row.set("amount", amount);
        row.set("taxamount", taxAmount);
        // In both modes the tax is the difference, so amount plus tax equals taxamount exactly.
        row.set("tax", taxAmount.subtract(amount));
    }

    private static BigDecimal round(BigDecimal value, int precision) {
        return value.setScale(precision, RoundingMode.HALF_UP);
    }
}
