/*
 * List plugin for plan scope base data. Only the "new" operation is checked, after the parent's
 * handling. When the plan scope parameter row is missing or its enableplanscope flag is false, the
 * operation is cancelled and a tip is shown.
 */
package kd.mpscmm.msplan.formplugin.planscope;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mpscmm.msplan.formplugin.PlanViewControlBaseDataListPlugin;

public class PlanScopeBaseListPlugin extends PlanViewControlBaseDataListPlugin {

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();

        if ("new".equals(operateKey)) {
            // 计划范围参数-启用
            QFilter id = new QFilter("id","!=",0L);
            // The switch is read from a msplan_planscopeinit row with a nonzero id. This is the
            // same check the material relation form runs before an import.
            DynamicObject one = QueryServiceHelper.queryOne("msplan_planscopeinit",  "enableplanscope", id.toArray());
            boolean enableplanscope = one != null && one.getBoolean("enableplanscope");

            if (!enableplanscope){
                String message =
                        ResManager.loadKDString("计划范围参数未启用。", "MatPlanScopesListPlugin_0", "mpscmm-msplan-formplugin");
                this.getView().showTipNotification(message);
                args.setCancel(true);
            }
        }
    }

}
