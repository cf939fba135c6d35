/*
 * Upgrade step that gives every key in ten source tables a zh_CN row in its matching _l table. For
 * each table pair, upgrade first collects the ids that already have a zh_CN row. It then walks the
 * source ids and inserts the id, a fresh string key from ID.genStringIds and zh_CN for each id not
 * yet present, in batches. The pairs run in sequence on the scm route; the first failure stops the
 * rest and is rethrown as KDBizException.
 */
package kd.scm.src.service;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * @Description 初始化翻译表数据
 */

public class SrcDbInsertService implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(SrcDbInsertService.class);

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName)
    {
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        StringBuilder pProcessInfo = new StringBuilder();
        try{
            result.setLog("start upgrade mallgoods");
            // upgrade does not use billname. Only the id column and the two table names shape its
            // SQL.
            this.upgrade("scm", "src_index",  "fentryid",
                    "t_src_indexentry", "t_src_indexentry_l",  pProcessInfo);
            this.upgrade("scm", "src_scheme",  "fentryid",
                    "t_src_schemeindex", "t_src_schemeindex_l",   pProcessInfo);
            this.upgrade("scm", "src_schemerulef7",  "fdetailid",
                    "t_src_schemerule", "t_src_schemerule_l",   pProcessInfo);
            this.upgrade("scm", "src_expert",  "fentryid",
                    "t_src_expertaptitude", "t_src_expertaptitude_l",   pProcessInfo);
            this.upgrade("scm", "src_bizscheme",  "fentryid",
                    "t_src_bizschemeentry", "t_src_bizschemeentry_l",   pProcessInfo);
            this.upgrade("scm", "src_index",  "fid",
                    "t_src_index", "t_src_index_l", pProcessInfo);
            this.upgrade("scm", "src_expertgrade",  "fid",
                    "t_src_grade", "t_src_grade_l",   pProcessInfo);
            this.upgrade("scm", "src_openscheme",  "fid",
                    "t_src_openscheme", "t_src_openscheme_l",   pProcessInfo);
            this.upgrade("scm", "src_bizscheme",  "fid",
                    "t_src_bizscheme", "t_src_bizscheme_l",   pProcessInfo);
            this.upgrade("scm", "src_bizitem",  "fid",
                    "t_src_bizitem", "t_src_bizitem_l",   pProcessInfo);
            result.setSuccess(true);
            return result;
        } catch (Exception e) {
            // upgrade never appends to pProcessInfo, so the error info, which is also the
            // KDBizException message, reduces to the exception message.
            result.setErrorInfo(pProcessInfo.append(e.getMessage()).toString());
            result.setSuccess(false);
            throw new KDBizException(result.getErrorInfo());
        }
    }


    /**
     * Example: with id column fid, source t_src_grade and target t_src_grade_l, it selects fid
     * from t_src_grade, and also fid from t_src_grade_l where flocaleid is zh_CN. It then inserts
     * rows only for source ids missing from that second result. Rerunning it is harmless, because
     * ids inserted earlier are skipped. Returns true whenever no exception escapes.
     */
    public boolean upgrade(String dbKey,String billname, String idFiledName, String srcTableName, String tarTablename, StringBuilder pProcessInfo) {
        int pageSize = 2000;

        //拼查询源表主键的sql
        StringBuilder selectSql = new StringBuilder();
        selectSql.append("select ").append(idFiledName);
        selectSql.append(" from  ").append(srcTableName);

        //拼插入的sql
        StringBuilder insertSql = new StringBuilder();
        // Three placeholders, in column order id, FPKID, FLOCALEID, matching the three values
        // added for each row below.
        insertSql.append("insert ").append(tarTablename).append(" ( ").append(idFiledName);
        insertSql.append(", FPKID ")
                 .append(",FLOCALEID ");
        insertSql.append(" )");
        insertSql.append(" values ( ?,?,? ");
        insertSql.append(" )");


        String selectFromTarSql = "select " + idFiledName + " from  " + tarTablename
                + " where flocaleid = 'zh_CN'";

        DataSet tarDs = null;
        // try-with-resources closes the query's own DataSet; only the copy is read afterwards.
        try(DataSet tmp = getDataSet(dbKey, selectFromTarSql)){
            tarDs = tmp.copy();
        }

        //目标表中已存在的主键
        DataSet tarCountDs = tarDs.copy();
        Set<Long> tarIds = new HashSet<Long>(tarCountDs.count(idFiledName, true));
        tarCountDs.close();
        while(tarDs.hasNext()){
            Row row = tarDs.next();
            long id = row.getLong(idFiledName);
            tarIds.add(id);
        }
        tarDs.close();

        DataSet srcDs = getDataSet(dbKey, selectSql.toString());
        try{
            DataSet srcCountDs = srcDs.copy();
            int count = srcCountDs.count(idFiledName, true);
            srcCountDs.close();
            // One string id is generated per counted source row. i advances only when a row is
            // inserted, so rows already present in the target use up no generated id.
            String[] ids = ID.genStringIds(count);

            List<Object[]> allParamsList = new ArrayList<Object[]>(2048);
            int i = 0;
            while (srcDs.hasNext()) {
                Row row = srcDs.next();

                List<Object> paramsList = new ArrayList<Object>(3);
                long id = (Long)row.get(idFiledName);
                // Example: source ids 1, 2 and 3, with target zh_CN rows only for 2, give inserts
                // for 1 and 3 that use ids[0] and ids[1].
                if(!tarIds.contains(id)){
                    paramsList.add(id);
                    paramsList.add(ids[i++]);
                    paramsList.add("zh_CN");
                    allParamsList.add(paramsList.toArray());

                    // A batch is sent once the list reaches 2001 rows, and whatever remains is
                    // sent after the loop.
                    if (allParamsList.size() > pageSize) {
                        insertBatch(dbKey, insertSql.toString(), allParamsList);
                        allParamsList.clear();
                    }
                }
            }

            if (allParamsList.size() > 0) {
                insertBatch(dbKey, insertSql.toString(), allParamsList);
            }
        }finally {
            // The source DataSet is closed even when an insert batch fails; the exception then
            // reaches beforeExecuteSqlWithResult and stops the remaining pairs.
            if(srcDs != null){
                srcDs.close();
            }
        }

        return true;
    }

    private void insertBatch(String dbKey, String insertSql, List<Object[]> paramsList) {
        DBRoute dbRoute = DBRoute.of(dbKey);
        DB.executeBatch(dbRoute, insertSql, paramsList);

    }

    private DataSet getDataSet(String dbKey, String sql) {
        DBRoute dbRoute = DBRoute.of(dbKey);
        return DB.queryDataSet(RequestContext.get().getTraceId(), dbRoute, sql);
    }
}
