package kd.mpscmm.msplan.formplugin.batchupd;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 批量修改服务基类：批量修改界面把选中单据的id、实体标识、要修改的字段（property.getString("field")）和新值交给它
 */
public abstract class BatchUpdateService {

    /**
     * @return "success" 为修改成功的单据id列表，"error" 为单据id到失败信息的映射
     */
    public abstract Map<String, Object> batchUpdate(List<Long> dataIds, String entityNumber, DynamicObject property, Object newValue);
}
