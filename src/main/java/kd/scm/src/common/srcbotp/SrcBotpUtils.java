/*
 * Returns the number of the purlisttpl object an extdata record refers to, or null when that
 * reference is empty.
 */
package kd.scm.src.common.srcbotp;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 寻源单据转换工具
 */
public class SrcBotpUtils {

    /**
     * 寻源方式的默认采购清单模板编码；未设置时为 null
     */
    public static String getDefaultPurlistTplNumber(DynamicObject extdata) {
        DynamicObject purlistTpl = extdata.getDynamicObject("purlisttpl");
        return purlistTpl == null ? null : purlistTpl.getString("number");
    }
}
