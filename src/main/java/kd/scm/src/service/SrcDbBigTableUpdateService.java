/*
 * Upgrade step that copies fnodename from each row of t_src_project onto the zh_CN row with the
 * same fid in t_src_project_l. beforeExecuteSqlWithResult runs upgrade on the scm route. upgrade
 * reads the whole source table, turns each row into parameters for one prepared UPDATE and sends
 * them in batches through DB.executeBatch.
 */
package kd.scm.src.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * @Description 将源表字段数据同步到多语言表
 */

public class SrcDbBigTableUpdateService implements IUpgradeService {

    /**
     * Copies fnodename from t_src_project into the zh_CN rows of t_src_project_l.
     */
    private static final Log logger = LogFactory.getLog(SrcDbBigTableUpdateService.class);

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // The level is set to warning up front; only the success flag and error info depend on the
        // outcome.
        result.setEl("warning");
        StringBuilder pProcessInfo = new StringBuilder();

        try {
            result.setLog("start upgrade mallgoods");

            // upgrade accepts any number of fields, and each one becomes a column in both the
            // select and the set clause.
            List<String> filedList = new ArrayList<String>(1);
            filedList.add("fnodename");

            // The dbKey passed in is not used here; this call always targets the scm route.
            this.upgrade("scm", filedList,  "fid",
                    "t_src_project", "t_src_project_l", pProcessInfo);

            result.setSuccess(true);
        }
        catch (Exception e) {
            // The exception message is stored as error info and success false is reported; nothing
            // is thrown, unlike the other upgrade services.
            result.setErrorInfo(pProcessInfo.append(e.getMessage()).toString());
            result.setSuccess(false);
        }
        return result;
    }


    /**
     * For fnodename keyed on fid, the statements become select fid, fnodename from t_src_project
     * and update t_src_project_l set fid = ?, fnodename = ? where fid = ? and flocaleid = 'zh_CN'.
     * Only UPDATE is issued, so source ids that have no zh_CN target row change nothing. Returns
     * true whenever no exception escapes.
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

                // Parameters follow placeholder order: the id for the set clause, each field
                // value, then the id again for the where clause. Each row therefore yields
                // fieldList.size() plus 2 values, 3 here.
                List<Object> paramsList = new ArrayList<Object>(filedList.size() + 2);
                paramsList.add(row.get(idFiledName));
                for(String filed: filedList){
                    paramsList.add(row.get(filed));
                }
                paramsList.add(row.get(idFiledName));
                allParamsList.add(paramsList.toArray());

                // A batch is flushed once the list exceeds pageSize, that is at 2001 rows. With
                // 4500 source rows, batches of 2001, 2001 and a final 498 are sent.
                if (allParamsList.size() > pageSize) {
                    updateBatch(dbKey, updateSql.toString(), allParamsList);
                    allParamsList.clear();
                }
            }

            if (allParamsList.size() > 0) {
                updateBatch(dbKey, updateSql.toString(), allParamsList);
            }
        }finally {
            // The source DataSet is closed even when a batch fails; the exception still propagates
            // to the caller.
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
