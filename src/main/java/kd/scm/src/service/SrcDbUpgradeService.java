/*
 * Upgrade step that copies translatable text columns from ten source tables into the zh_CN rows of
 * their _l tables, the same pairs that SrcDbInsertService fills. beforeExecuteSqlWithResult names,
 * for each pair, the key column and the text columns to carry over. upgrade turns these into one
 * SELECT on the source and one prepared UPDATE on the target, sent in batches on the scm route.
 * Pairs run one after another, and the first exception stops the rest and is rethrown as
 * KDBizException. Source rows that have no zh_CN target row are not created here.
 */
package kd.scm.src.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * @Description 将源表字段数据同步到多语言表
 */

public class SrcDbUpgradeService implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(SrcDbUpgradeService.class);

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName)
    {
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        StringBuilder pProcessInfo = new StringBuilder();
        try{
            result.setLog("start upgrade mallgoods");
            // Each list's size sets how many set-clause columns and parameters the statement gets.
            // Two here, so each source row sends four values: id, fitem, fnote, id.
            List<String> filedList = new ArrayList<String>(2);
            filedList.add("fitem");
            filedList.add("fnote");
            this.upgrade("scm", filedList,  "fentryid",
                    "t_src_indexentry", "t_src_indexentry_l",  pProcessInfo);


            // Four columns, so each source row yields six parameters: the id, the four values,
            // then the id again.
            List<String> filedList1 = new ArrayList<String>(4);
            filedList1.add("findexdimension");
            filedList1.add("findex");
            filedList1.add("findexrule");
            filedList1.add("fnote");

            this.upgrade("scm", filedList1,  "fentryid",
                    "t_src_schemeindex", "t_src_schemeindex_l",   pProcessInfo);

            List<String> filedList2 = new ArrayList<String>(2);
            filedList2.add("fitem");
            filedList2.add("fnote");

            this.upgrade("scm", filedList2,  "fdetailid",
                    "t_src_schemerule", "t_src_schemerule_l",   pProcessInfo);

            List<String> filedList5 = new ArrayList<String>(2);
            filedList5.add("faptitudename");
            filedList5.add("fissueorg");

            this.upgrade("scm", filedList5,  "fentryid",
                    "t_src_expertaptitude", "t_src_expertaptitude_l",   pProcessInfo);


            List<String> filedList6 = new ArrayList<String>(2);
            filedList6.add("frequest");
            filedList6.add("fremark");

            this.upgrade("scm", filedList6,  "fentryid",
                            "t_src_bizschemeentry", "t_src_bizschemeentry_l",   pProcessInfo);

            List<String> filedList9 = new ArrayList<String>(2);
            filedList9.add("findexdimension");
            filedList9.add("findexrule");

            // Entry tables key on fentryid or fdetailid and header tables on fid. The key column
            // must exist under the same name in both the source and the target table.
            this.upgrade("scm", filedList9,  "fid",
                    "t_src_index", "t_src_index_l", pProcessInfo);

            List<String> filedList10 = new ArrayList<String>(1);
            filedList10.add("fdescription");

            this.upgrade("scm", filedList10,  "fid",
                    "t_src_grade", "t_src_grade_l",   pProcessInfo);

            List<String> filedList12 = new ArrayList<String>(1);
            filedList12.add("fremark");

            this.upgrade("scm", filedList12,  "fid",
                            "t_src_openscheme", "t_src_openscheme_l",   pProcessInfo);

            List<String> filedList15 = new ArrayList<String>(1);
            filedList15.add("fremark");

            this.upgrade("scm", filedList15,  "fid",
                            "t_src_bizscheme", "t_src_bizscheme_l",   pProcessInfo);

            List<String> filedList16 = new ArrayList<String>(1);
            filedList16.add("fremark");

            this.upgrade("scm", filedList16,  "fid",
                            "t_src_bizitem", "t_src_bizitem_l",   pProcessInfo);

            result.setSuccess(true);
            return result;
        } catch (Exception e) {
            // upgrade never writes to pProcessInfo, so the error info and the KDBizException
            // message come down to the exception message.
            result.setErrorInfo(pProcessInfo.append(e.getMessage()).toString());
            result.setSuccess(false);
            throw new KDBizException(result.getErrorInfo());
        }
    }


    /**
     * For t_src_schemerule with fitem and fnote keyed on fdetailid, the statements become select
     * fdetailid, fitem, fnote from t_src_schemerule and update t_src_schemerule_l set fdetailid =
     * ?, fitem = ?, fnote = ? where fdetailid = ? and flocaleid = 'zh_CN'. Returns true whenever
     * no exception escapes.
     */
    public boolean upgrade(String dbKey,List<String> filedList, String idFiledName, String srcTableName, String tarTablename, StringBuilder pProcessInfo) {
        int pageSize = 2000;

        //拼查询源表的sql
        StringBuilder selectSql = new StringBuilder();
        selectSql.append("select ").append(idFiledName);
        for(String filed: filedList){
            selectSql.append(", ").append(filed);
        }
        selectSql.append(" from  ").append(srcTableName);

        //拼更新的sql
        StringBuilder updateSql = new StringBuilder();
        updateSql.append("update ").append(tarTablename).append(" set ").append(idFiledName).append(" = ? ");
        for(String filed: filedList){
            updateSql.append(", ").append(filed).append(" = ? ");
        }
        updateSql.append(" where  ").append(idFiledName).append(" = ? ").append("and flocaleid = 'zh_CN'");
        DataSet srcDs = getDataSet(dbKey, selectSql.toString());
        try{
            List<Object[]> allParamsList = new ArrayList<Object[]>(2048);
            while (srcDs.hasNext()) {
                Row row = srcDs.next();

                // Values follow placeholder order, with the id first for the set clause and again
                // last for the where clause.
                List<Object> paramsList = new ArrayList<Object>(filedList.size() + 2);
                paramsList.add(row.get(idFiledName));
                for(String filed: filedList){
                    paramsList.add(row.get(filed));
                }
                paramsList.add(row.get(idFiledName));
                allParamsList.add(paramsList.toArray());

                // A batch is flushed once the list passes pageSize, that is at 2001 rows. For
                // example, 2500 source rows go out as 2001 and then 499.
                if (allParamsList.size() > pageSize) {
                    updateBatch(dbKey, updateSql.toString(), allParamsList);
                    allParamsList.clear();
                }
            }

            if (allParamsList.size() > 0) {
                updateBatch(dbKey, updateSql.toString(), allParamsList);
            }
        }finally {
            // The DataSet is closed even when a batch throws, and the exception then ends the
            // whole upgrade through beforeExecuteSqlWithResult.
            if(srcDs != null){
                srcDs.close();
            }
        }

        return true;
    }

    private void updateBatch(String dbKey, String updateSql, List<Object[]> paramsList) {
        DBRoute dbRoute = DBRoute.of(dbKey);
        DB.executeBatch(dbRoute, updateSql, paramsList);

    }

    private DataSet getDataSet(String dbKey, String sql) {
        DBRoute dbRoute = DBRoute.of(dbKey);
        return DB.queryDataSet(RequestContext.get().getTraceId(), dbRoute, sql);
    }
}
