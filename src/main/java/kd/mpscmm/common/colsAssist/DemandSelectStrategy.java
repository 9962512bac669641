/*
 * Field strategy for demand bills: MetaHelper leaves out only properties named id or seq and
 * expands every base-data field into number and name.
 */
package kd.mpscmm.common.colsAssist;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;

/**
 * 需求单据字段选择策略：保留除主键、行号外的所有字段，基础资料展开编码和名称
 */
public class DemandSelectStrategy implements IColsSelectStrategy {

    @Override
    public boolean filterPro(IDataEntityProperty pro) {
        // Only the two names are excluded, so entries and all other fields pass.
        return !"id".equals(pro.getName()) && !"seq".equals(pro.getName());
    }

    @Override
    public Set<String> getNeedColsOfBaseData(String baseDataNo, BasedataProp basedataProp) {
        // A new insertion-ordered set per call, so number's node always comes before name's.
        return new LinkedHashSet<>(Arrays.asList("number", "name"));
    }
}
