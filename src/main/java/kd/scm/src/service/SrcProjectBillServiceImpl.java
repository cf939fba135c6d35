/*
 * Wraps project-bill utilities for remote callers. It creates a new id for a "src_project" bill
 * and initialises a project by id. It also resolves a source type number to a pds_extdata record
 * to read its default purchase list template number.
 */
package kd.scm.src.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.src.common.srcbotp.SrcBotpUtils;
import kd.scm.src.common.util.SrcProjectUtil;

public class SrcProjectBillServiceImpl implements ISrcProjectBillService {
	
	private static final long serialVersionUID = 1L;
	
	@Override
	public long createProjectId(String sourceTypeNumber, long srctypeId) {
		return SrcProjectUtil.createNewBillId("src_project", sourceTypeNumber, srctypeId, true);
	}
	@Override
	public void initProjectById(long projectId) {
		SrcProjectUtil.initProjectById(projectId);
	}
	
	@Override
	public String getDefatultPurlisttpl(String sourceTypeNumber) {
		// Matches pds_extdata records whose number equals the given source type number.
		QFilter filter=new QFilter("number","=",sourceTypeNumber);
		DynamicObject obj = BusinessDataServiceHelper.loadSingle("pds_extdata", filter.toArray());
		// When no record matches, this throws instead of returning null, and the message includes
		// the unmatched number.
		if(obj==null)
				throw new RuntimeException("not find sourceTypeNumber:"+sourceTypeNumber);
		return SrcBotpUtils.getDefaultPurlistTplNumber(obj);
	}
	
}
