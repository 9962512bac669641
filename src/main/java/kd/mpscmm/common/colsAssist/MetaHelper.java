/*
 * Builds a tree of an entity's fields for picking. Header fields go under a root, then each entry
 * gets a node holding its own fields, and each base-data field gets children for the columns the
 * strategy asks for. The strategy decides both which properties enter and which base-data columns
 * are expanded. Entry nodes left with no fields are not added.
 */
package kd.mpscmm.common.colsAssist;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;

/**
 * 构建实体的字段树：单据头字段，以及每个分录一个节点挂其分录字段；只保留策略选中的字段
 */
public class MetaHelper {

    /**
     * Decides which fields enter the tree and which base-data columns are expanded.
     */
    private final IColsSelectStrategy strategy;
    private final MainEntityType mainEntityType;

    public MetaHelper(IColsSelectStrategy strategy, MainEntityType mainEntityType) {
        this.strategy = strategy;
        this.mainEntityType = mainEntityType;
    }

    /**
     * 节点id为字段路径（分录字段为“分录.字段”，基础资料属性为“字段.属性”），根节点为实体
     */
    public TreeNode buildTree(String parentId) {
        // Id and text of the root are the entity name; parentId becomes its parent id.
        TreeNode root = new TreeNode(parentId, mainEntityType.getName(), mainEntityType.getName());
        // Header fields take no prefix; entry properties are skipped there and handled by the loop
        // below.
        addFields(root, "", mainEntityType);
        for (IDataEntityProperty property : mainEntityType.getProperties()) {
            if (property instanceof EntryProp) {
                // The entry node's id is the bare entry name, so its fields get ids such as
                // "entryentity.material".
                TreeNode entryNode = new TreeNode(root.getId(), property.getName(), property.getDisplayName().toString());
                addFields(entryNode, property.getName() + ".", ((EntryProp) property).getItemType());
                if (!entryNode.getChildren().isEmpty()) {
                    root.addChild(entryNode);
                }
            }
        }
        return root;
    }

    private void addFields(TreeNode parent, String prefix, DynamicObjectType type) {
        for (IDataEntityProperty property : type.getProperties()) {
            // Entries are skipped here, so an entry nested in an entry gets no node.
            if (property instanceof EntryProp || !strategy.filterPro(property)) {
                continue;
            }
            TreeNode node = new TreeNode(parent.getId(), prefix + property.getName(), property.getDisplayName().toString());
            parent.addChild(node);
            if (property instanceof BasedataProp) {
                BasedataProp basedataProp = (BasedataProp) property;
                // The base entity's metadata is looked up to find the display names of the
                // columns.
                MainEntityType baseType = EntityMetadataCache.getDataEntityType(basedataProp.getBaseEntityId());
                for (String col : strategy.getNeedColsOfBaseData(basedataProp.getBaseEntityId(), basedataProp)) {
                    IDataEntityProperty colProperty = baseType.findProperty(col);
                    // A column missing from the base entity falls back to its key as the text.
                    String text = colProperty == null ? col : colProperty.getDisplayName().toString();
                    // For example, node "entryentity.material" with column number gets id
                    // "entryentity.material.number" and a text of the two display names joined by
                    // a dot.
                    node.addChild(new TreeNode(node.getId(), node.getId() + "." + col, node.getText() + "." + text));
                }
            }
        }
    }
}
