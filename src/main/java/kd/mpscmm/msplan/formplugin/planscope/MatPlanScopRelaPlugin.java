/*
 * Edit form for a record that links a material to a plan scope. It takes the create org from the
 * parent view, limits the F7 lookups of its fields by the create org or by an upstream field, and
 * clears fields that depend on a changed one. A material change reads the material attribute from
 * the create org's audited, enabled material plan rows. Replacing an earlier material asks for
 * confirmation, and confirmCallBack then deletes the entry rows or restores the old material. The
 * two steps share the ids through the page cache keys oldMaterial and newMaterial. Imports are
 * cancelled unless the plan scope parameter is enabled.
 */
package kd.mpscmm.msplan.formplugin.planscope;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * desc:物料与计划范围关系表编辑插件
 *
 */
public class MatPlanScopRelaPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    /**
     * Field keys used by propertyChanged to switch the required flag of the reorder, max and min
     * inputs by plan type.
     */
    private static final String PLANTYPE = "plantype";
    private static final String REORDER = "reorder";
    private static final String ECOBATCH = "ecobatch";
    private static final String MAX = "max";
    private static final String MIN = "min";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // The parent view passes the create org id as a decimal string in its page cache under
        // "createOrg". With no parent view or a blank value, the field keeps its default. A
        // non-numeric value makes Long.parseLong throw NumberFormatException.
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            String createOrg = parentView.getPageCache().get("createOrg");
           if (StringUtils.isNotBlank(createOrg)){
               this.getModel().setValue("createorg",Long.parseLong(createOrg));
           }
        }
    }

    /**
     * Adds this plugin as the before-F7 listener on each lookup field. beforeF7Select then picks
     * its branch by the property name of the field being opened.
     */
    @Override
    public void registerListener(EventObject e) {

        super.registerListener(e);
        //注册事件，建档人
        BasedataEdit basedataEdit = this.getView().getControl("operator");
        basedataEdit.addBeforeF7SelectListener(this);

        //注册事件,仓库
        BasedataEdit basedataEditWh = this.getView().getControl("supplier_warehouse");
        basedataEditWh.addBeforeF7SelectListener(this);

        //注册事件,货位
        BasedataEdit basedataEditLc = this.getView().getControl("supplier_shipping");
        basedataEditLc.addBeforeF7SelectListener(this);

        //注册事件,入库仓库
        BasedataEdit basedataEditInWh = this.getView().getControl("in_storage_warehouse");
        basedataEditInWh.addBeforeF7SelectListener(this);

        //注册事件，货位
        BasedataEdit basedataEditInLc = this.getView().getControl("in_storage_shipping");
        basedataEditInLc.addBeforeF7SelectListener(this);

        // 注册事件，物料
        BasedataEdit material = this.getView().getControl("material");
        material.addBeforeF7SelectListener(this);

        // 注册事件，供货组织
        BasedataEdit supplierOrg = this.getView().getControl("supplier_org");
        supplierOrg.addBeforeF7SelectListener(this);
        
        //注册事件,计划范围
        BasedataEdit planscope = this.getView().getControl("planscope");
        planscope.addBeforeF7SelectListener(this);
       
        BasedataEdit control = this.getView().getControl("supplynetwork");
        control.addBeforeF7SelectListener(this);
    }

    /**
     * First clears the fields that depend on the changed one, then handles a material change, an
     * in-storage warehouse change and a plan type change in that order. The material branch can
     * return early, which skips the later blocks.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();

        // The in-storage warehouse lookup is filtered by plan scope, and the in-storage org and
        // location follow from that warehouse, so all three are reset.
        if ("planscope".equals(name)){
            this.getModel().setValue("in_storage_org",null);
            this.getModel().setValue("in_storage_warehouse",null);
            this.getModel().setValue("in_storage_shipping",null);
        }

        // The supplier warehouse lookup is filtered by supply org, and the supplier location by
        // warehouse, so both go stale together.
        if ("supplier_org".equals(name)){
            this.getModel().setValue("supplier_warehouse",null);
            this.getModel().setValue("supplier_shipping",null);
        }

        // The in-storage org is derived again from the new warehouse further down, and the
        // location list depends on the warehouse.
        if ("in_storage_warehouse".equals(name)){
            this.getModel().setValue("in_storage_org",null);
            this.getModel().setValue("in_storage_shipping",null);
        }

        if ("supplier_warehouse".equals(name)){
            this.getModel().setValue("supplier_shipping",null);
        }

        // The cached ids are read before the change loop overwrites them, so the restore check
        // compares against what the previous change or the Cancel swap stored.
        DynamicObject materialObj =(DynamicObject) this.getModel().getValue("material");
        String newM = getPageCache().get("newMaterial");
        String oldM = getPageCache().get("oldMaterial");



        if (materialObj != null && "material".equals(name)){
            String materialId = String.valueOf(materialObj.getLong("id"));
            // A restore. After the Cancel branch in confirmCallBack swaps the cached ids and
            // restores the material, the restored id equals the cached newMaterial. Example: old
            // 100, new 200; after the swap old=200 and new=100, the material is set to 100, and
            // its attribute is read again without a confirm.
            boolean restored = oldM  != null && (Objects.equals(materialId, newM) || oldM.equals(newM));

            ChangeData[] changeSet = e.getChangeSet();
            String oldValuematerialid = "";
            String newValuematerialid = "";

            // Records the old and new material ids of the change in the page cache. A null side is
            // stored as null, and oldValuematerialid stays "" when there was no earlier material.
            for (ChangeData changeData : changeSet) {
                //获取实体属性值
                DynamicObject oldValue = (DynamicObject) changeData.getOldValue();
                DynamicObject newValue = (DynamicObject) changeData.getNewValue();



                // Old and new values with the same string form count as no real change. The whole
                // method returns here, so neither the attribute lookup nor the plan type handling
                // runs.
                if (oldValue != null && newValue != null && newValue.toString().equalsIgnoreCase(oldValue.toString())){
                    return;
                } else if (oldValue == null){
                    getPageCache().put("oldMaterial",null);
                }else{
                    oldValuematerialid = String.valueOf(oldValue.getLong("id"));
                    getPageCache().put("oldMaterial",oldValuematerialid);
                }

                if (newValue == null){
                    getPageCache().put("newMaterial",null);
                }else {
                    newValuematerialid = String.valueOf(newValue.getLong("id"));
                    getPageCache().put("newMaterial", newValuematerialid);
                }
            }


            // The attribute is cleared first so that the null check after the loop shows whether
            // any matching plan row set it.
            this.getModel().setValue("materialattr",null);

            // The create org must be filled: a null value throws here when its id is read.
            DynamicObject createOrgValue = (DynamicObject) this.getModel().getValue("createorg");
            long createOrg = createOrgValue.getLong("id");
            // The query takes enabled, audited (status C) material plan rows visible to the create
            // org. The loop then also requires the row's own createorg to equal it exactly.
            QFilter qFilterOrg = BaseDataServiceHelper.getBaseDataFilter("mpdm_materialplan",createOrg);
            QFilter qFilterEnable = new QFilter("enable","=","1");
            QFilter qFilterStatus = new QFilter("status","=","C");
            DynamicObjectCollection materialPlan = QueryServiceHelper.query("mpdm_materialplan",
                    "createorg,masterid,materialattr,ctrlstrategy", new QFilter[] { qFilterEnable.and(qFilterStatus).and(qFilterOrg) });
            //设置物料属性值
            //获取物料的id
            long  selectedMaterialId  = materialObj.getLong("id");
            // The first row whose org and master material match sets the attribute and ends the
            // method. No later row is looked at, and the plan type block is skipped.
            for (DynamicObject dynamicObject : materialPlan) {
                //物料计划的组织
                long dCreateOrg = dynamicObject.getLong("createorg");
                //物料计划的物料id
                long planMaterialId = dynamicObject.getLong("masterid");
                //物料计划的物料属性
                long materialattr = dynamicObject.getLong("materialattr");

                //物料计划的组织和可用的，计划范围行的物料id和被选中的
                if (dCreateOrg ==createOrg && Objects.equals(planMaterialId, selectedMaterialId)){

                    this.getModel().setValue("materialattr",materialattr);

                    // Prompt only when an earlier material is being replaced. On a first selection
                    // oldValuematerialid stays "" and no confirm is shown; nor is one on a restore.
                    if (selectedMaterialId != 0 && !Objects.equals(oldValuematerialid, "") && !restored) {
                        // The callback id "confirm" is the one confirmCallBack checks for.
                        ConfirmCallBackListener listener = new ConfirmCallBackListener("confirm", this);
                        String title = ResManager.loadKDString("修改“物料编码”会清空分录值，确定操作吗？",
                                "MatPlanScopRelaPlugin_10", "mpscmm-msplan-formplugin");
                        this.getView().showConfirm(title, MessageBoxOptions.OKCancel, listener);

                    }

                    return;
                }

            }

            // No matching plan row left the attribute null, so an error is shown and the material
            // is cleared. The record therefore never keeps a material without an attribute.
            if (this.getModel().getValue("materialattr") == null){
                this.getView().showErrorNotification(String.format(ResManager.loadKDString(
                        "“创建组织”下未维护“已审核”、“可用”的“物料计划信息”，不允许新增“物料与计划范围关系表”。",
                        "MatPlanScopRelaPlugin_8", "mpscmm-msplan-formplugin")));
                this.getModel().setValue("material",null);
            }
        }

        // The in-storage org comes from the first plan scope warehouse row whose warehouse equals
        // the selected warehouse's masterid, taken as that row's invorg.
        if ("in_storage_warehouse".equals(name)){
            DynamicObject inStorageWarehouse = (DynamicObject) this.getModel().getValue("in_storage_warehouse");
            if (inStorageWarehouse != null){
                long masterid = inStorageWarehouse .getLong("masterid");
                //计划范围-仓库表
                QFilter qFilter = new QFilter("warehouse", "=", masterid);

                DynamicObject planscopeWhs = QueryServiceHelper.queryOne("msplan_planscope_whs",
                        "invorg", new QFilter[] { qFilter });
                long invorg = planscopeWhs.getLong("invorg");
                this.getModel().setValue("in_storage_org",invorg);
            }

        }
        // plantype is read on every change, but the required flags change only when plantype
        // itself changed. With "A", reorder is required and max/min are not. With "E", max and min
        // are required and reorder is not. With any other value, none of them is required.
        String planType = (String)this.getModel().getValue(PLANTYPE);
        if (PLANTYPE.equals(name)){
            // 计划策略为A的时候再订货点必录
            if ("A".equals(planType)){
                FieldEdit reorder = this.getView().getControl(REORDER);
                reorder.setMustInput(true);
            }else {
                FieldEdit reorder = this.getView().getControl(REORDER);
                reorder.setMustInput(false);
            }

            // 计划策略为E的时候最大值、最小值必录
            if ("E".equals(planType)){
                FieldEdit max = this.getView().getControl(MAX);
                max.setMustInput(true);
                FieldEdit min = this.getView().getControl(MIN);
                min.setMustInput(true);
            }else {
                FieldEdit max = this.getView().getControl(MAX);
                max.setMustInput(false);
                FieldEdit min = this.getView().getControl(MIN);
                min.setMustInput(false);
            }
        }
    }

    /**
     * Reads the enableplanscope flag of a msplan_planscopeinit row with a nonzero id. A missing
     * row or a false flag cancels the import with a message.
     */
    @Override
    public void beforeImportData(BeforeImportDataEventArgs e) {
        super.beforeImportData(e);
        // 计划范围参数-启用
        QFilter id = new QFilter("id","!=",0L);
        DynamicObject one = QueryServiceHelper.queryOne("msplan_planscopeinit",  "enableplanscope", id.toArray());
        boolean enableplanscope = one != null && one.getBoolean("enableplanscope");

        if (!enableplanscope){
            String message =
                    ResManager.loadKDString("计划范围参数未启用。", "MatPlanScopesListPlugin_0", "mpscmm-msplan-formplugin");
            e.setCancel(true);
            e.setCancelMessage(message);
        }
    }

    /**
     * Handles only the "confirm" box raised by a material replacement. Results other than Yes and
     * Cancel change nothing.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        String callBackId = e.getCallBackId();

        if ("confirm".equals(callBackId)){

            MessageBoxResult result = e.getResult();

            // Yes clears the entry rows for the new material. Cancel swaps the cached old and new
            // ids before restoring the old material, so that propertyChanged takes the change this
            // restore causes as a restore and does not ask again.
            if ("Yes".equals(result.toString())){

                // Deletes every row of entrymatplanscop. The newly chosen material and its
                // attribute stay on the form.
                this.getModel().deleteEntryData("entrymatplanscop");

            }else if ("Cancel".equals(result.toString())){
                String oldM = getPageCache().get("oldMaterial");
                String newM = getPageCache().get("newMaterial");
                getPageCache().put("oldMaterial",newM);
                getPageCache().put("newMaterial",oldM);
                // Example: old 100, new 200. The cache becomes old=200, new=100, and the material
                // is set back by the id string "100". The resulting propertyChanged sees it as a
                // restore, so no second confirm appears.
                this.getModel().setValue("material", oldM);
            }
        }
    }

    /**
     * Each branch adds a filter or cancels for one field key. Registered fields without a branch
     * here, such as material, open without an extra filter.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String fieldKey = e.getProperty().getName();

        // 建档人
        if (StringUtils.equals(fieldKey, "operator")) {
            // 设置过滤条件
            QFilter qCreateorg = buildFilter();
            // Operator is single-select and limited to the ids built by buildFilter from the
            // create org's demand groups.
            ListShowParameter formShowParameter = (ListShowParameter) e.getFormShowParameter();
            formShowParameter.setMultiSelect(false);
            e.addCustomQFilter(qCreateorg);
        }
        //计划范围
        if (StringUtils.equals(fieldKey, "planscope")) {
            // Plan scope candidates are the plan scopes that appear on enabled plan scope
            // warehouse rows and whose createorg equals the form's create org. If there are no
            // such rows, the "in" set is empty. This filter goes straight into the list filter
            // parameter instead of addCustomQFilter.
            DynamicObject createOrg = (DynamicObject)this.getModel().getValue("createorg");
            Long createOrgId = createOrg.getLong("id");
            // 计划范围-仓库
            QFilter qFilterEnabled = new QFilter("enable", "=", "1");
            DynamicObjectCollection query = QueryServiceHelper.query("msplan_planscope_whs", "planscope.id", new QFilter[]{qFilterEnabled});
            Set<Long> queryFilterList = new HashSet<>();
            for (DynamicObject queryOne : query) {
                queryFilterList.add(queryOne.getLong("planscope.id"));
            }
            //如果当前组织存在于当前可用的计划范围仓库中
            QFilter planScopeFilter = new QFilter("id", "in", queryFilterList);
            QFilter createOrgFilter = new QFilter("createorg.id", "=", createOrgId);
            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
            showParameter.getListFilterParameter().getQFilters().add(planScopeFilter.and(createOrgFilter));
        }
        //供货组织
        if (StringUtils.equals(fieldKey, "supplier_org")) {
            DynamicObject createOrg = (DynamicObject) this.getModel().getValue("createorg");
            Long createOrgId = createOrg.getLong("id");
            // Asks the org service for the create org's relations of the given view types in the
            // "toorg" direction. The orgId of each entry in the returned "data" list becomes a
            // candidate supply org.
            OrgRelationParam orgRelationParam = new OrgRelationParam();
            orgRelationParam.setOrgId(createOrgId);
            orgRelationParam.setFromViewType("04");
            orgRelationParam.setToViewType("05");
            orgRelationParam.setDirectViewType("toorg");

            Map<String, Object> result = OrgUnitServiceHelper.getOrgRelation(orgRelationParam);

            List<Map<String, Object>> orgRelations = (List<Map<String, Object>>) result.get("data");
            List<Long> toRelationList = new ArrayList<>(orgRelations.size());
            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
            showParameter.setMultiSelect(false);

            for (Map<String, Object> orgRelation : orgRelations) {
                Long orgId = (Long) orgRelation.get("orgId");
                toRelationList.add(orgId);
            }
            // With no related org, the method returns without adding any id filter, so the supply
            // org list is not narrowed.
            if (toRelationList.size() == 0) {
                return;
            }
            // 存在库存组织
            boolean exists = QueryServiceHelper.exists("bos_org",
                    new QFilter[]{new QFilter("fisinventory", "=", true).and("id", "=", createOrgId)});
            // The create org itself is also offered when bos_org marks it as an inventory org
            // (fisinventory true).
            if (exists) {
                toRelationList.add(createOrgId);
            }
            QFilter idFilter = new QFilter("id", "in", toRelationList);

            e.addCustomQFilter(idFilter);
        }
        //供货仓库
        if (StringUtils.equals(fieldKey, "supplier_warehouse")) {
            //判断用户是否先使用了供货组织
            DynamicObject supplierOrg = (DynamicObject) this.getModel().getValue("supplier_org");
            // The warehouse list depends on the supply org, so opening it first shows a notice and
            // cancels the lookup.
            if (supplierOrg == null){
                this.getView().showErrorNotification(String.format(ResManager.loadKDString(
                        "请先选择“供货组织”。", "MatPlanScopRelaPlugin_5", "mpscmm-msplan-formplugin")));
                e.setCancel(true);
            }else {

                //库存组织ID
                Long supplierOrgId = supplierOrg.getLong("masterid");
                // Candidate warehouses come from the supply org's (by masterid) warehouse setup
                // rows that have initstatus B, startstatus B and enable 1. No rows gives an empty
                // "in" list.
                QFilter qFilter = new QFilter("initstatus", "=", "B");
                QFilter status = new QFilter("startstatus", "=", "B");
                QFilter enable = new QFilter("enable", "=", "1");
                QFilter org = new QFilter("org", "=", supplierOrgId);
                DynamicObjectCollection query = QueryServiceHelper.query("im_warehousesetup", "warehouse.id",
                        new QFilter[]{qFilter.and(status).and(enable).and(org)});
                List<Long> imWareHouseSetuplist = new ArrayList<>();
                for (DynamicObject dynamicObject : query) {
                    imWareHouseSetuplist.add(dynamicObject.getLong("warehouse.id"));
                }
                QFilter warehouseFilter = new QFilter("id", "in", imWareHouseSetuplist);
                e.addCustomQFilter(warehouseFilter);
            }
        }
        //供货货位
        if (StringUtils.equals(fieldKey, "supplier_shipping")) {
            DynamicObject supplierWarehouse = (DynamicObject) this.getModel().getValue("supplier_warehouse");
            // The location list is built from the chosen supplier warehouse, so the lookup is
            // cancelled until one is picked.
            if (supplierWarehouse == null){
                this.getView().showErrorNotification(String.format(ResManager.loadKDString(
                        "请先选择“供货仓库”。", "MatPlanScopRelaPlugin_6", "mpscmm-msplan-formplugin")));
                e.setCancel(true);
            }else {
                //获取基础资料ID
                // The warehouse masterid selects the bd_warehouse row, and its location entries
                // become the selectable locations.
                Long warehouseId = supplierWarehouse.getLong("masterid");
                //通过“供货仓库”获取到“仓库”，取值逻辑：ID匹配“供货仓库”字段值主键得到顶层数据
                QFilter idFilter = new QFilter("id", "=", warehouseId);
                DynamicObjectCollection query = QueryServiceHelper.query("bd_warehouse", "entryentity.location", new QFilter[]{idFilter});
                List<Long> bdWareHouselist = new ArrayList<>();
                for (DynamicObject dynamicObject : query) {
                    bdWareHouselist.add(dynamicObject.getLong("entryentity.location"));
                }
                QFilter locationFilter = new QFilter("id", "in", bdWareHouselist);
                e.addCustomQFilter(locationFilter);
            }
        }
        //入库货位
        if (StringUtils.equals(fieldKey, "in_storage_shipping")) {
            DynamicObject inStorageWarehouse = (DynamicObject) this.getModel().getValue("in_storage_warehouse");
            // Cancelled with a notice until an in-storage warehouse is chosen, because the
            // locations are read from it.
            if (inStorageWarehouse == null) {
                this.getView()
                        .showErrorNotification(String.format(ResManager.loadKDString("请先选择“入库仓库”。", "MatPlanScopRelaPlugin_7", "mpscmm-msplan-formplugin")));
                e.setCancel(true);
            } else {
                // 获取基础资料ID
                // Same as the supplier location lookup, but keyed by the in-storage warehouse.
                Long warehouseId = inStorageWarehouse.getLong("masterid");
                //通过“入库仓库”获取到“仓库”，取值逻辑：ID匹配“入库仓库”字段值主键得到顶层数据
                QFilter idFilter = new QFilter("id", "=", warehouseId);
                DynamicObjectCollection query = QueryServiceHelper.query("bd_warehouse", "entryentity.location", new QFilter[]{idFilter});
                List<Long> bdWareHouselist = new ArrayList<>();
                for (DynamicObject dynamicObject : query) {
                    bdWareHouselist.add(dynamicObject.getLong("entryentity.location"));
                }
                QFilter locationFilter = new QFilter("id", "in", bdWareHouselist);
                e.addCustomQFilter(locationFilter);
            }
        }

        //入库仓库
        if (StringUtils.equals(fieldKey, "in_storage_warehouse")) {
            //获取创建组织
            DynamicObject createOrgObj = (DynamicObject) this.getModel().getValue("createorg");
            // Offers only the warehouses listed in the plan scope warehouse table for the create
            // org masterid and the chosen plan scope masterid. Without a plan scope, the lookup is
            // cancelled.
            long masterid = createOrgObj.getLong("masterid");
            //获取计划范围
            DynamicObject planscopeValue = (DynamicObject) this.getModel().getValue("planscope");
            if (planscopeValue!=null){
                long planscope = planscopeValue.getLong("masterid");
                //计划范围-仓库表
                DynamicObjectCollection query = QueryServiceHelper.query("msplan_planscope_whs", "warehouse.id",
                        new QFilter[]{new QFilter("createorg", "=", masterid).and("planscope","=",planscope)});
                List<Long> msplanPlanscopeWhslist = new ArrayList<>();
                for (DynamicObject dynamicObject : query) {
                    msplanPlanscopeWhslist.add(dynamicObject.getLong("warehouse.id"));
                }
                QFilter qFilter = new QFilter("id", "in", msplanPlanscopeWhslist);
                e.addCustomQFilter(qFilter);
            }else {
                this.getView().showErrorNotification(String.format(ResManager.loadKDString("请先填写“计划范围”。", "MatPlanScopRelaPlugin_11", "mpscmm-msplan-formplugin")));
                e.setCancel(true);
            }

        }

        //供应网络
        if (StringUtils.equals(fieldKey, "supplynetwork")) {
            // Supply networks are limited to those of the same create org id. With no create org,
            // no filter is added.
            DynamicObject createorg = (DynamicObject) this.getModel().getValue("createorg");
            if (createorg != null) {
                long id = createorg.getLong("id");
                QFilter qFilter = new QFilter("createorg","=", id);
                e.addCustomQFilter(qFilter);
            }

        }
    }

    /**
     * Collects the operator ids from the entry rows of enabled demand groups visible to the create
     * org (by masterid) whose business area is MRP. Each id is read as a string and parsed to a
     * long. No matching rows gives an "in" filter over an empty list.
     */
    private QFilter buildFilter() {
        List<Long> operator = new ArrayList<>();
        //获取创建组织填入的值
        DynamicObject createorg = (DynamicObject) this.getModel().getValue("createorg");
        long masterid = createorg.getLong("masterid");
        //获取组织的id传参
        QFilter qFilterOrg = BaseDataServiceHelper.getBaseDataFilter("mpdm_demandgroup",masterid);
        //取需求分组中业务领域为MRP且可用的分录上的建档人
        DynamicObjectCollection query = QueryServiceHelper.query("mpdm_demandgroup",
                "entryentity.operator.id",
                new QFilter[] { new QFilter("entryentity.businessarea", "=", "MRP").and("enable", "=", "1")
                        .and(qFilterOrg) });
        for (DynamicObject dynamicObject : query) {
            operator.add(Long.parseLong(dynamicObject.getString("entryentity.operator.id")));
        }
        return new QFilter("id", "in", operator);
    }
}
