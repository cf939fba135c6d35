/*
 * Declares project creation by source type and flow configuration, flow setup by id, and the
 * default purlisttpl lookup.
 */
package kd.scm.src.service;

/**
 * 寻源项目微服务接口
 */
public interface ISrcProjectBillService {

	long createProjectId(String sourceTypeNumber, long srctypeId);

	void initProjectById(long projectId);

	String getDefatultPurlisttpl(String sourceTypeNumber);
}
