/*
 * Stand-in for the host platform's upgrade-service contract (not the platform itself): the host
 * runs it before an upgrade script.
 */
package kd.bos.service.upgrade;

public interface IUpgradeService {

    UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName);
}
