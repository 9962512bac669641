/*
 * Helpers for form plugins. getMainEntityType turns a selected entity record into its cached
 * metadata. showEntityFieldForm opens a modal picker that receives a field tree as JSON and
 * reports the pick back to the calling plugin through a close callback.
 */
package kd.mpscmm.msplan.mrp.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 界面控制工具
 */
public class ControlUtil {

    /**
     * 业务实体（bos_entityobject，主键为实体标识）的元数据；未选业务实体时为 null
     */
    public static MainEntityType getMainEntityType(DynamicObject entityObject) {
        // The record's primary key is passed to the metadata cache as the entity number. Only
        // records keyed by that number fit here.
        return entityObject == null ? null : EntityMetadataCache.getDataEntityType(entityObject.getPkValue().toString());
    }

    /**
     * 以模态窗口打开字段选择界面：字段树序列化后放在自定义参数 treeParamKey 中，关闭时以 actionId 回调插件
     */
    public static void showEntityFieldForm(TreeNode nodes, String formId, String treeParamKey, String actionId,
                                           IFormView view, AbstractFormPlugin plugin) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getCustomParams().put(treeParamKey, SerializationUtils.toJsonString(nodes));
        // When the picker closes, the plugin gets its result in the close-callback handler, where
        // actionId tells this picker apart from other forms the plugin opens.
        showParameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }
}
