package kd.mpscmm.common.colsAssist;

import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;

/**
 * 字段树的字段选择策略
 */
public interface IColsSelectStrategy {

    /**
     * 字段是否进入字段树
     */
    boolean filterPro(IDataEntityProperty pro);

    /**
     * 基础资料字段下需要展开的基础资料字段
     */
    Set<String> getNeedColsOfBaseData(String baseDataNo, BasedataProp basedataProp);
}
