package kd.mpscmm.msplan.formplugin;

import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 计划视图控制的基础资料列表插件基类
 */
public class PlanViewControlBaseDataListPlugin extends AbstractListPlugin {
}
