/*
 * Runs the edit form of a plan program bill. It fills and refreshes several entry tables from
 * configuration queried from the data store: priority rows, demand source rows, supply source rows
 * and a rear bill-type table. It also validates a few fields before save or submit and narrows the
 * F7 base-data pickers. Choosing a demand or supply model flows through propertyChanged to
 * modelChange, which clears the related entries and rebuilds them from enabled
 * mrp_resource_dataconfig records using TableValueSetter batches wrapped in beginInit and endInit.
 * When a bill in status A is shown, copied, unsubmitted or unaudited, loadModelData and
 * reloadRequirePriority re-sync existing rows with the current configuration and ask the user to
 * save again.
 */
package kd.mpscmm.msplan.formplugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.Submit;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mpscmm.common.colsAssist.DemandSelectStrategy;
import kd.mpscmm.common.colsAssist.IColsSelectStrategy;
import kd.mpscmm.common.colsAssist.MetaHelper;
import kd.mpscmm.common.enums.ElementTypeEnum;
import kd.mpscmm.common.util.MetaDataUtil;
import kd.mpscmm.msplan.business.helper.PlanProgramHelper;
import kd.mpscmm.msplan.mrp.common.util.ControlUtil;
import kd.mpscmm.msplan.mrp.common.util.DynamicObjDataUtil;

/**
 * 计划方案编辑界面插件
 */
public class PlanProgramEdit extends AbstractBillPlugIn implements BeforeF7SelectListener {

    /**
     * Entity queried by getResourceDataConfig; each record is matched to a model through its
     * cgnumber field and yields an id plus a source bill.
     */
    private static final String MRP_RESOURCE_DATA_CONFIG = "mrp_resource_dataconfig";
    /**
     * Form id handed to ControlUtil.showEntityFieldForm when a priority row's field name is
     * clicked; TREE_NODES is passed with it as the parameter key for the field tree.
     */
    private static final String FORM_ID = "mrp_colstree_select";
    private static final String TREE_NODES = "p_jsontree";
    private static final String TREE = "tree";
    private static final String TABAP = "tabap";
    /**
     * Key of the header base-data field whose F7 list is narrowed by beforeF7SelectTransfer.
     */
    private static final String RELATIVETRANSFER = "relativetransfer";
    /**
     * Passed as is to MetaDataUtil.getEntityList; the returned lists bound the source bills (this
     * one) and destination bills (SUPPLY_ID) allowed in the transfer picker.
     */
    private static final String DEMAND_ID = "0P89LIWGDWP7";
    private static final String SUPPLY_ID = "0P88ZX8KL8P3";
    /**
     * List form that clickMRPParam opens read-only in a new main tab.
     */
    private static final String MRP_COOPERATE_PARAM = "mrp_cooperate_param";
    private static final String BUTTON_MRP = "buttonmrp";
    /**
     * Header field holding the char set by setDefaultType.
     */
    private static final String TYPE = "type";

    /**
     * 数据初始化后的事件, 一般初始化默认值等
     *
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // A new bill only gets its priority rows and type here; demand and supply entries stay
        // empty until a model is picked and modelChange fires.
        createPlanPriorityEntry();
        setDefaultType();
    }

    /**
     * 创建计划优先级分录
     */
    private void createPlanPriorityEntry() {
        // Without a creating org nothing is cleared or built. With one, pentryentity is emptied
        // before the lookup, so an org with no priority types leaves the entry empty rather than
        // keeping stale rows.
        if (getModel().getValue("createorg") != null) {
            DynamicObject org = (DynamicObject) getModel().getValue("createorg");
            getModel().deleteEntryData("pentryentity");
            DynamicObjectCollection priorityTypeCol = PlanProgramHelper.getPriorityType(org.getPkValue().toString());
            if (priorityTypeCol == null || priorityTypeCol.isEmpty()) {
                return;
            }
            //设置默认业务实体
            DynamicObject resRegistConfig = DynamicObjDataUtil.getDataModelDynamicObjectData(this.getModel(), "demandmodel");
            DynamicObject businessentity = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(resRegistConfig, "businessentity");
            batchCreatePlanEntry(priorityTypeCol, businessentity);
        }
    }

    /**
     * 设置类型默认值
     */
    private void setDefaultType() {
        // Only the exact app id "mrp" yields 'A'; any other app id, including a differently cased
        // one, yields 'B'. The value is passed as a char literal, not a string.
        String appId = this.getView().getFormShowParameter().getAppId();
        if ("mrp".equals(appId)) {
            this.getModel().setValue(TYPE, 'A');
        } else {
            this.getModel().setValue(TYPE, 'B');
        }
    }

    /**
     * 操作执行前事件（校验通过后且参数设置后触发）
     *
     * @param args
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // Cleanup and checks run only for Save and Submit; every other operation passes straight
        // through.
        super.beforeDoOperation(args);
        if (args.getSource() instanceof Save ||
                args.getSource() instanceof Submit) {
            // Each call names an entry and the field whose null value marks a row as blank; blank
            // rows are dropped before the checks so they are never saved.
            removeEmptyEntityEntry("entryentity", "entrydemandsrc");
            removeEmptyEntityEntry("scentryentity", "entrysupplyres");
            removeEmptyEntityEntry("rearentryentity", "entryentitytype");
            //删除不存在的数据
            IDataModel model = this.getModel();
            // Drops plan tags whose base data no longer exists, so the saved bill only references
            // live mpdm_plantag records.
            reMoveIsNotExistValue(model);
            String outDate = (String) model.getValue("outofdate");
            // Outofdate value "2" requires a day value. Cancelling does not stop the following
            // checks, so a second tip about the inventory level can also appear on the same save.
            if ("2".equals(outDate) && model.getValue("day") == null) {
                getView().showTipNotification(ResManager.loadKDString("请填写需求参数页签下指定拖期期间的值。", "PlanProgramEdit_0", "mpscmm-msplan-formplugin"));
                args.setCancel(true);
            }
            String appId = getView().getFormShowParameter().getAppId();
            // The inventory level check applies outside the mrp app, compared case-insensitively
            // here unlike setDefaultType. It also needs the entity to declare hiloinv. If either
            // the reorder-point flag or hiloinv is set, invlevel must be filled.
            if (!"mrp".equalsIgnoreCase(appId)) {
                DataEntityPropertyCollection properties = model.getDataEntityType().getProperties();
                boolean hasHiloinv = properties.containsKey("hiloinv");
                if (hasHiloinv) {
                    boolean isreorderpoint = (Boolean) model.getValue("isreorderpoint");
                    boolean hiloinv = (Boolean) model.getValue("hiloinv");
                    boolean show = isreorderpoint || hiloinv;
                    if (show) {
                        Object invlevel = model.getValue("invlevel");
                        if (invlevel == null) {
                            getView().showTipNotification(ResManager.loadKDString("请填写库存水位。", "PlanProgramEdit_1", "mpscmm-msplan-formplugin"));
                            args.setCancel(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * 删除不存在的数据
     *
     * @param model
     */
    private void reMoveIsNotExistValue(IDataModel model) {
        // Forms without a plantags field skip the pruning entirely.
        if (!hasProperty("plantags")) {
            return;
        }
        MulBasedataDynamicObjectCollection plantags = (MulBasedataDynamicObjectCollection) model.getValue("plantags");
        // Collects the referenced ids, asks mpdm_plantag which of them still exist, and then
        // reuses the same list for the survivors. Example: tags 10, 11, 12 with a query returning
        // 10 and 12 leaves 11 out, so the removeIf below drops tag 11.
        List<Long> list = new ArrayList<>(plantags.size());
        for (DynamicObject dynamicObject : plantags) {
            list.add(dynamicObject.getLong("fbasedataid_id"));
        }
        DynamicObjectCollection query =
                QueryServiceHelper.query("mpdm_plantag", "id", new QFilter[]{new QFilter("id", "in", list)});
        list.clear();
        for (DynamicObject dynamicObject : query) {
            list.add(dynamicObject.getLong("id"));
        }
        plantags.removeIf(next -> !list.contains(next.getLong("fbasedataid_id")));
        // The multi-select control is refreshed so the user sees the pruned tags.
        getView().updateView("plantags");
    }

    /**
     * 删除空白分录行
     *
     * @param entryKey
     * @param property
     */
    private void removeEmptyEntityEntry(String entryKey, String property) {
        // Both the entry and the marker field must be declared on the entity; otherwise nothing is
        // touched.
        if (!hasProperty(entryKey) || !hasProperty(property)) {
            return;
        }
        IDataModel model = this.getModel();
        IFormView view = getView();
        // Indices are gathered first and deleted in one call, so removal never shifts the rows
        // still being scanned. Example: four rows with rows 1 and 3 blank leads to deleteEntryRows
        // with [1, 3].
        List<Integer> list = new ArrayList<>(16);
        for (int i = 0; i < model.getEntryRowCount(entryKey); i++) {
            DynamicObject e = model.getEntryRowEntity(entryKey, i);
            if (e.get(property) == null) {
                list.add(i);
            }
        }
        if (!list.isEmpty()) {
            model.deleteEntryRows(entryKey, list.stream().mapToInt(Integer::intValue).toArray());
            view.updateView(entryKey);
        }
    }

    /**
     * 视图字段值改变事件
     *
     * @param event 获取字段名称
     */
    @Override
    public void propertyChanged(PropertyChangedArgs event) {
        // A null event or a change without a named property is ignored before any per-change
        // handling.
        if (event == null) {
            return;
        }
        super.propertyChanged(event);
        IDataEntityProperty dataEntityProperty = event.getProperty();
        String propertyName = dataEntityProperty == null ?
                null : dataEntityProperty.getName();      //属性值,获取字段名称
        if (StringUtils.isEmpty(propertyName)) {
            return;
        }
        ChangeData[] changeDatas = event.getChangeSet();
        // A change set can hold several rows (for example a batch fill), so each change is handled
        // with its own old value, new value and row index.
        for (ChangeData changeData : changeDatas) {
            propertyChanged(changeData, propertyName);
        }
    }

    /**
     * 字段改变事件
     *
     * @param changeData
     * @param propertyName
     */
    private void propertyChanged(ChangeData changeData, String propertyName) {
        Object oldObject = changeData.getOldValue();  //旧值
        Object newObject = changeData.getNewValue();   //新值
        int rowIndex = changeData.getRowIndex();   //分录行索引
        // Values whose text matches ignoring case count as unchanged and are skipped, so "abc" to
        // "ABC" does nothing. A change to or from null always proceeds.
        if ((oldObject != null && newObject != null) &&
                oldObject.toString().equalsIgnoreCase(newObject.toString())) {
            return;
        }
        // Model fields rebuild entries, the demand org clears that row's dependent fields, and
        // outofdate "2" marks day as required; beforeDoOperation enforces the same day rule on
        // save.
        if (StringUtils.equalsIgnoreCase(propertyName, "demandmodel") ||
                StringUtils.equalsIgnoreCase(propertyName, "supplymodel")) {
            modelChange(propertyName, newObject);
        } else if (StringUtils.equalsIgnoreCase(propertyName,
                "entrydemandorg")) {
            demandOrgChange(newObject, rowIndex);
        } else if ("outofdate".equalsIgnoreCase(propertyName)) {
            String outDate = (String) getModel().getValue("outofdate");
            if ("2".equals(outDate) && getControl("day") != null) {
                DecimalEdit decimal = getControl("day");
                decimal.setMustInput(true);
            }
        }
    }

    /**
     * 单据显示后事件
     *
     * @param e
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel model = this.getModel();
        // Only a bill already holding a primary key above zero and in status A is re-synced when
        // its data is bound.
        String status = DynamicObjDataUtil.getDataModelStringData(model, "status");
        Long id = DynamicObjDataUtil.getDynamicObjectPK(model.getDataEntity());
        if (StringUtils.equalsIgnoreCase("A", status) && id > 0) {
            //重新加载模型
            loadModelData();
            reloadRequirePriority();
        }
    }

    @Override
    public void afterCopyData(EventObject e) {
        // A copy is always re-synced with the current model configuration; the priority reload
        // itself still checks for status A.
        super.afterCopyData(e);
        //重新加载模型
        loadModelData();
        reloadRequirePriority();
    }

    /**
     * 操作执行后事件
     *
     * @param e
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String key = e.getOperateKey();
        OperationResult result = e.getOperationResult();
        // Re-sync happens only when unsubmit or unaudit succeeded; reloadRequirePriority re-reads
        // the status afterward.
        if ((StringUtils.equalsIgnoreCase(key, "unsubmit") ||
                StringUtils.equalsIgnoreCase(key, "unaudit")) &&
                result != null && result.isSuccess()) {
            loadModelData();
            reloadRequirePriority();
        }
    }

    /**
     * 加载模型
     */
    private void loadModelData() {
        // For each model, getResDataFilter excludes configs already matched by complete rows.
        // dealWithResData repairs rows whose register matches a remaining config and removes used
        // or dead configs from the result. Whatever is left is added as new rows. The flag records
        // any change so a single tip asks the user to save again.
        DynamicObject demandModel = DynamicObjDataUtil.getDataModelDynamicObjectData(this.getModel(), "demandmodel");
        DynamicObject supplyModel = DynamicObjDataUtil.getDataModelDynamicObjectData(this.getModel(), "supplymodel");
        DynamicObjectCollection resDataConfigs = null;
        boolean flag = false;
        if (demandModel != null) {
            resDataConfigs = getResourceDataConfig(demandModel == null ? 0L :
                            demandModel.getPkValue(), getResDataFilter("entryentity"));
            flag = dealWithResData(resDataConfigs, "entryentity");
        }
        // Leftover configs are those not matched to an existing row and whose source bill still
        // exists; they become new demand rows.
        if (resDataConfigs != null && !resDataConfigs.isEmpty()) {
            batchCreateEntrys("entryentity", "", "entrydemandsrc",
                    "resourceregister", resDataConfigs);
            flag = true;
        }
        DynamicObjectCollection supResDataConfigs = null;
        if (supplyModel != null) {
            supResDataConfigs = getResourceDataConfig(supplyModel == null ? 0L :
                            supplyModel.getPkValue(), getResDataFilter("scentryentity"));
            // The "|| flag" keeps a true result from the demand side.
            flag = dealWithResData(supResDataConfigs, "scentryentity") || flag;
        }
        // Supply leftovers also feed the rear entry with any source bill types not yet listed
        // there.
        if (supResDataConfigs != null && !supResDataConfigs.isEmpty()) {
            batchCreateEntrys("scentryentity", "rearentryentity",
                    "entrysupplyres", "resourceregisters", supResDataConfigs);
            flag = true;
        }
        if (flag) {
            getView().showTipNotification(ResManager.loadKDString("需求参数、供应参数已重新加载模型，请重新保存数据。",
                    "PlanProgramEdit_2", "mpscmm-msplan-formplugin"));
        }
    }

    /**
     * Builds one condition per complete row: "id differs OR source bill differs", all ANDed, so a
     * config is excluded only when both its id and source bill equal a row's values. Example: rows
     * (bill X, config 5) and (bill Y, config 7) exclude config 5 with X and config 7 with Y, but
     * keep config 5 with bill Z. Rows missing either value add nothing.
     */
    private QFilter getResDataFilter(String entryKey) {
        if (StringUtils.isBlank(entryKey)) {
            return null;
        }
        // Any key other than entryentity is treated as the supply entry.
        String fieldKey = StringUtils.equalsIgnoreCase("entryentity", entryKey) ?
                "entrydemandsrc" : "entrysupplyres";
        String dataFieldKey = StringUtils.equalsIgnoreCase("entryentity", entryKey) ?
                "resourceregister" : "resourceregisters";
        DynamicObjectCollection entrys = this.getModel().getEntryEntity(entryKey);
        QFilter qFilter = null;
        for (DynamicObject entry : entrys) {
            DynamicObject srcBill = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, fieldKey);
            DynamicObject dataRes = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, dataFieldKey);
            if (srcBill == null || dataRes == null) {
                continue;
            }
            QFilter newQFilter =
                    new QFilter("id", "!=", dataRes.getPkValue()).or(new QFilter("billfieldtransfer.srcbill", "!=", srcBill.getPkValue()));
            if (qFilter == null) {
                qFilter = newQFilter;
            } else {
                // The return value of and() is not kept, so the combined filter depends on and()
                // extending the first filter itself.
                qFilter.and(newQFilter);
            }
        }
        // Null when the key is blank or no row is complete, which makes getResourceDataConfig
        // query without an extra filter.
        return qFilter;
    }

    /**
     * 处理分录的资源数据
     *
     * @param resDataConfigs
     * @param entryKey
     */
    protected boolean dealWithResData(DynamicObjectCollection resDataConfigs, String entryKey) {
        String fieldKey = "";
        String dataFieldKey = "";
        String billType = "";
        boolean flag = false;
        if (StringUtils.equalsIgnoreCase("entryentity", entryKey)) {
            fieldKey = "entrydemandsrc";
            dataFieldKey = "resourceregister";
        } else {
            fieldKey = "entrysupplyres";
            dataFieldKey = "resourceregisters";
            billType = "entryentitytype";
        }
        int size = getModel().getEntryRowCount(entryKey);
        for (int i = 0; i < size; i++) {
            DynamicObject entry = getModel().getEntryRowEntity(entryKey, i);
            DynamicObject resourceRegister = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(entry, dataFieldKey);
            // A row without a register gets 0 and can only match a config whose id is 0.
            Long resId = resourceRegister == null ? 0L : resourceRegister.getLong("id");
            Iterator<DynamicObject> iterable = resDataConfigs.iterator();
            while (iterable.hasNext()) {
                DynamicObject data = iterable.next();
                Object srcbill = data.get("srcbill");
                if (!PlanProgramHelper.entityObjectIsExist(srcbill)) {
                    iterable.remove();
                    continue;
                }
                Long newResId = data.getLong("id");
                // Long.equals compares the boxed values, so distinct Long objects with the same id
                // still match.
                if (!resId.equals(newResId)) {
                    continue;
                }
                getModel().setValue(fieldKey, srcbill, i);
                // Only the supply entry sets billType, so only supply rows also receive the bill
                // type column.
                if (StringUtils.isNotBlank(billType)) {
                    getModel().setValue(billType, srcbill, i);
                }
                flag = true;
                iterable.remove();
                break;
            }
        }
        return flag;
    }

    /**
     * 需求组织改变时清空相关字段
     *
     * @param newObject
     * @param rowIndex
     */
    private void demandOrgChange(Object newObject, int rowIndex) {
        // A negative row index means the change is not tied to an entry row, so nothing is
        // cleared.
        if (rowIndex < 0) {
            return;
        }
        //清空库存策略和供应净额
        getModel().setValue("entryinvstrategy", null, rowIndex);
        if (hasProperty("entrysupplynet")) {
            getModel().setValue("entrysupplynet", null, rowIndex);
        }
        //计划范围
        if (hasProperty("entryplanscope")) {
            getModel().setValue("entryplanscope", null, rowIndex);
        }
    }

    /**
     * 模型发生变化时
     *
     * @param propertyName
     * @param newObject
     */
    private void modelChange(String propertyName, Object newObject) {
        String entryKey = "";
        String rearEntryKey = "";
        // Demand changes rewrite every priority row's business entity even when the model is
        // cleared. Supply changes also involve the rear bill-type entry.
        if (StringUtils.equalsIgnoreCase("demandmodel", propertyName)) {
            entryKey = "entryentity";
            writePlanDemandEntity(newObject);
        } else {
            entryKey = "scentryentity";
            rearEntryKey = "rearentryentity";
        }
        //非动态对象
        if (!(newObject instanceof DynamicObject)) {
            deleteEntryDate(entryKey, rearEntryKey);
        } else {
            DynamicObject resRegistConfig = (DynamicObject) newObject;
            createEntry(propertyName, entryKey, rearEntryKey, resRegistConfig);
        }
    }

    /**
     * Demand passes a blank rear key, so only its main entry is cleared.
     */
    private void deleteEntryDate(String entryKey, String rearEntryKey) {
        if (StringUtils.isNotBlank(entryKey) && hasProperty(entryKey)) {
            getModel().deleteEntryData(entryKey);
        }
        if (StringUtils.isNotBlank(rearEntryKey)) {
            delRearEntry(rearEntryKey);
        }
    }

    /**
     * Looks the key up in the bound entity's metadata, which lets every optional field or entry be
     * skipped when the entity does not declare it.
     */
    private boolean hasProperty(String prop) {
        IDataModel model = this.getModel();
        MainEntityType dataEntityType = model.getDataEntityType();
        IDataEntityProperty property = dataEntityType.findProperty(prop);
        return property != null;
    }

    protected void delRearEntry(String rearEntryKey) {
        if (hasProperty(rearEntryKey)) {
            getModel().deleteEntryData(rearEntryKey);
        }
    }

    /**
     * Selects enabled ("1") configs whose cgnumber equals the model id, optionally narrowed by the
     * exclusion filter. The source bill is aliased to srcbill, the name read by dealWithResData
     * and initVs.
     */
    private DynamicObjectCollection getResourceDataConfig(Object resRegistId, QFilter qFilter) {
        QFilter qFilterId = new QFilter("cgnumber", "=", resRegistId);
        QFilter qFilterEnable = new QFilter("enable", "=", "1");
        String selectProPerty = "id,billfieldtransfer.srcbill srcbill";
        QFilter[] qFilters;
        if (qFilter == null) {
            qFilters = new QFilter[]{qFilterId, qFilterEnable};
        } else {
            qFilters = new QFilter[]{qFilterId, qFilterEnable, qFilter};
        }
        return QueryServiceHelper.query(MRP_RESOURCE_DATA_CONFIG,
                selectProPerty, qFilters);
    }

    /**
     * A null config queries with id 0. An empty result leaves the entries cleared with no new
     * rows.
     */
    private void createEntry(String propertyName, String entryKey, String rearEntryKey, DynamicObject resRegistConfig) {
        deleteEntryDate(entryKey, rearEntryKey);
        String fieldKey = StringUtils.equalsIgnoreCase("demandmodel", propertyName) ?
                "entrydemandsrc" : "entrysupplyres";
        String dataFieldKey = StringUtils.equalsIgnoreCase("demandmodel", propertyName) ?
                "resourceregister" : "resourceregisters";
        DynamicObjectCollection resDataConfigs = getResourceDataConfig(resRegistConfig == null ? 0L :
                resRegistConfig.getPkValue(), null);
        if (resDataConfigs == null || resDataConfigs.isEmpty()) {
            return;
        }
        batchCreateEntrys(entryKey, rearEntryKey, fieldKey, dataFieldKey, resDataConfigs);
    }

    /**
     * Field order must match each row array: seq, source field, register for the main entry; seq,
     * entryentitytype, resulttype for the rear entry. Seq is the config index plus one, so skipped
     * configs leave gaps; configs [A, dead B, C] give seq 1 and 3. Rear rows are added only for
     * bills not yet in the rear entry or earlier in this batch.
     */
    private void initVs(TableValueSetter vs, TableValueSetter vsRear,
                        String fieldKey, String dataFieldKey, DynamicObjectCollection resDataConfigs) {
        vs.addField("seq");
        vs.addField(fieldKey);
        vs.addField(dataFieldKey);
        vsRear.addField("seq");
        vsRear.addField("entryentitytype");
        vsRear.addField("resulttype");
        Set<Object> bills = getRearEntryBillEntity();
        for (int i = 0; i < resDataConfigs.size(); i++) {
            DynamicObject resDataConfig = resDataConfigs.get(i);
            Object srcbill = resDataConfig.get("srcbill");
            if (srcbill == null || !PlanProgramHelper.entityObjectIsExist(srcbill)) {
                continue;
            }
            vs.addRow(new Object[]{i + 1, srcbill, resDataConfig.get("id")});
            if (bills.add(srcbill)) {
                // The im_inv_realbalance bill gets an empty resulttype; every other new bill type
                // gets "0,1,2".
                if (!"im_inv_realbalance".equals(srcbill)) {
                    vsRear.addRow(new Object[]{i + 1, srcbill, "0,1,2"});
                } else {
                    vsRear.addRow(new Object[]{i + 1, srcbill, ""});
                }
            }
        }
    }

    /**
     * Collects the primary keys of the bill types already in the rear entry; when the entity has
     * no rear entry the set is empty and every bill in the batch is new.
     */
    private Set<Object> getRearEntryBillEntity() {
        Set<Object> bills = new HashSet<>(0);
        if (hasRearEntryEntity()) {
            DynamicObjectCollection entrys = getModel().getEntryEntity("rearentryentity");
            bills = new HashSet<>(entrys.size());
            for (DynamicObject entry : entrys) {
                DynamicObject src = entry.getDynamicObject("entryentitytype");
                if (src != null) {
                    bills.add(src.getPkValue());
                }
            }
        }
        return bills;
    }

    protected boolean hasRearEntryEntity() {
        return hasProperty("rearentryentity");
    }

    /**
     * Both setters are always filled, but the rear one is written only when a rear key is given
     * and declared. The inserts happen between beginInit and endInit, and the views are refreshed
     * only after endInit.
     */
    private void batchCreateEntrys(String entryKey, String rearEntryKey,
                                   String fieldKey, String dataFieldKey,
                                   DynamicObjectCollection resDataConfigs) {
        IFormView fv = this.getView();
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.beginInit();
        TableValueSetter vs = new TableValueSetter();
        TableValueSetter vsRear = new TableValueSetter();
        initVs(vs, vsRear, fieldKey, dataFieldKey, resDataConfigs);
        model.batchCreateNewEntryRow(entryKey, vs);
        boolean hasRear = hasProperty(rearEntryKey);
        if (StringUtils.isNotBlank(rearEntryKey) && hasRear) {
            createRearEntry(rearEntryKey, vsRear);
        }
        model.endInit();
        fv.updateView(entryKey);
        if (StringUtils.isNotBlank(rearEntryKey) && hasRear) {
            fv.updateView(rearEntryKey);
        }
    }

    protected void createRearEntry(String rearEntryKey, TableValueSetter vsRear) {
        if (hasProperty(rearEntryKey)) {
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            model.batchCreateNewEntryRow(rearEntryKey, vsRear);
        }
    }

    /**
     * 写入需求业务实体
     *
     * @param newObject
     */
    protected void writeDemandEntity(Object newObject) {
    }

    /**
     * 写入需求业务实体
     *
     * @param newObject
     */
    private void writePlanDemandEntity(Object newObject) {
        // Each priority row gets the new business entity, and its picked field, logo and condition
        // are cleared, because those were chosen against the previous entity's fields.
        DynamicObject resRegistConfig = newObject instanceof DynamicObject ?
                (DynamicObject) newObject : null;
        DynamicObject businessentity = DynamicObjDataUtil.getDynamicObjectDynamicObjectData(resRegistConfig, "businessentity");
        int count = getModel().getEntryRowCount("pentryentity");
        for (int i = 0; i < count; i++) {
            getModel().setValue("pentrydemandentity", businessentity, i);
            getModel().setValue("pentrydemandlogo", null, i);
            getModel().setValue("pentrydemandname", null, i);
            getModel().setValue("pentryfruncondition_tag", null, i);
            getModel().setValue("pentryfrunconditiondesc", null, i);
        }
    }

    /**
     * Rows are numbered 1..n in the order getPriorityType returns them. Each stores the type id in
     * pentrytypename, which reloadRequirePriority later compares position by position.
     */
    private void batchCreatePlanEntry(DynamicObjectCollection priorityTypeCol, DynamicObject businessentity) {
        IFormView fv = this.getView();
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.beginInit();
        TableValueSetter vs = new TableValueSetter();
        vs.addField("seq");
        vs.addField("pentrytypename");
        vs.addField("pentryelementname");
        vs.addField("pentryelementtype");
        vs.addField("pentrydemandentity");
        for (int i = 0; i < priorityTypeCol.size(); i++) {
            DynamicObject priorityType = priorityTypeCol.get(i);
            vs.addRow(new Object[]{i + 1, priorityType.get("id"), priorityType.get("elementname"), priorityType.get("elementtype"), businessentity == null ? null : businessentity.getPkValue()});
        }
        model.batchCreateNewEntryRow("pentryentity", vs);
        model.endInit();
        fv.updateView("pentryentity");
    }

    /**
     * 注册监听事件
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        // F7 listeners are attached only to controls present on the form; all of them route into
        // beforeF7Select, which branches on the property name.
        super.registerListener(e);
        this.addClickListeners(new String[]{"entrydemandname"});
        this.addClickListeners(new String[]{"entryfrunconditiondesc"});
        this.addClickListeners(new String[]{BUTTON_MRP});
        this.addClickListeners(new String[]{"pentrydemandname"});
        this.addClickListeners(new String[]{"pentryfrunconditiondesc"});
        BasedataEdit demandOrg = getControl("entrydemandorg");
        if (demandOrg != null) {
            demandOrg.addBeforeF7SelectListener(this);
        }
        BasedataEdit invStr = getControl("entryinvstrategy");
        if (invStr != null) {
            invStr.addBeforeF7SelectListener(this);
        }
        BasedataEdit supNet = getControl("entrysupplynet");
        if (supNet != null) {
            supNet.addBeforeF7SelectListener(this);
        }
        BasedataEdit relativetransfer = getControl(RELATIVETRANSFER);
        if (relativetransfer != null) {
            relativetransfer.addBeforeF7SelectListener(this);
        }
        BasedataEdit planScope = getControl("entryplanscope");
        if (planScope != null) {
            planScope.addBeforeF7SelectListener(this);
        }
        BasedataEdit entryproorpurorg = getControl("entryproorpurorg");
        if(entryproorpurorg != null) {
        	entryproorpurorg.addBeforeF7SelectListener(this);
        }
    }

    protected void clickFieldSelect(String key) {
    }

    /**
     * 计划字段点击事件
     *
     * @param key
     */
    private void clickPlanFieldSelect(String key) {
        // Works on the focused priority row; with no focused row nothing opens. The row's element
        // type picks which properties appear in the tree, and the choice comes back through
        // closedCallBack under this key.
        int row = getModel().getEntryCurrentRowIndex("pentryentity");
        if (row >= 0) {
            DynamicObject entity = DynamicObjDataUtil.getDataModelDynamicObjectData(this.getModel(), "pentrydemandentity", row);
            String elementType = DynamicObjDataUtil.getDataModelStringData(this.getModel(), "pentryelementtype", row);
            MainEntityType mainEntityType = ControlUtil.getMainEntityType(entity);
            if (mainEntityType != null) {
                TreeNode nodes = getRequireBillCols(elementType, mainEntityType);
                ControlUtil.showEntityFieldForm(nodes, FORM_ID, TREE_NODES, key, this.getView(), this);
            } else {
                getView().showTipNotification(ResManager.loadKDString("业务实体为空，请先填写需求参数-需求模型字段。",
                        "PlanProgramEdit_3", "mpscmm-msplan-formplugin"));
            }
        }
    }

    protected void clickFunction(String key) {
    }

    /**
     * 点击计划的公式字段
     *
     * @param key
     */
    private void clickPlanFunction(String key) {
        // The row's stored condition JSON is passed as the formula, so the condition form opens
        // with the current expression. The tree is built with a blank element type, so it uses the
        // plain demand strategy.
        int row = getModel().getEntryCurrentRowIndex("pentryentity");
        if (row >= 0) {   //计划分录存在时
            String conditionJson = DynamicObjDataUtil.getDataModelStringData(this.getModel(), "pentryfruncondition_tag", row);
            DynamicObject entity = DynamicObjDataUtil.getDataModelDynamicObjectData(this.getModel(), "pentrydemandentity", row);
            MainEntityType mainType = ControlUtil.getMainEntityType(entity);
            if (mainType != null) {
                TreeNode billTreeNode = getRequireBillCols("", mainType);
                String fldNodes = SerializationUtils.toJsonString(billTreeNode);
                showConditionForm(conditionJson, mainType.getName(), false, fldNodes, key);
            } else {
                getView().showTipNotification(ResManager.loadKDString("业务实体为空，请先填写需求参数-需求模型字段。",
                        "PlanProgramEdit_3", "mpscmm-msplan-formplugin"));
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control c = (Control) evt.getSource();
        // The key is lower-cased and the comparisons also ignore case; only the two priority-row
        // fields and the MRP button react.
        String key = c.getKey().toLowerCase();
        if (StringUtils.equalsIgnoreCase(key, "pentrydemandname")) {   //计划字段
            clickPlanFieldSelect(key);
        } else if (StringUtils.equalsIgnoreCase(key, "pentryfrunconditiondesc")) {
            clickPlanFunction(key);
        } else if (StringUtils.equalsIgnoreCase(key, BUTTON_MRP)) {
            clickMRPParam();
        }
    }

    /**
     * 跳转mrp协同参数界面
     */
    private void clickMRPParam() {
        // The list opens in view status in a new main tab when a view is available.
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm(MRP_COOPERATE_PARAM, true, 0, false);
        listShowParameter.setStatus(OperationStatus.VIEW);
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        IFormView fv = this.getView();
        if (fv != null) {
            fv.showForm(listShowParameter);
        }
    }

    private void showConditionForm(String conditionJson, String entityNumber, boolean onlyHeadFields,
                                   String fieldNodes, String sourceCtrlKey) {
        // Opens botp_condition modally. The close callback carries sourceCtrlKey as its action id,
        // which closedCallBack uses to route the result.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_condition");
        showParameter.getCustomParams().put("formula", conditionJson);
        showParameter.getCustomParams().put("entitynumber", entityNumber);
        showParameter.getCustomParams().put("onlyheadfield", String.valueOf(onlyHeadFields));
        showParameter.getCustomParams().put("treenodes", fieldNodes);
        showParameter.setCloseCallBack(new CloseCallBack(this, sourceCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    /**
     * 获取需求单据 字段树
     *
     * @param elementType
     * @param mainEntityType
     * @return
     */
    private TreeNode getRequireBillCols(String elementType, MainEntityType mainEntityType) {
        // A blank element type, or one matching none of QTY, DATE or ENTITY, keeps the default
        // demand strategy. The three known types swap in a strategy that keeps only quantity, date
        // or base-data properties.
        IColsSelectStrategy strategy = new DemandSelectStrategy();
        if (StringUtils.isBlank(elementType)) {
            return new MetaHelper(strategy, mainEntityType)
                    .buildTree("");
        }
        if (StringUtils.equalsIgnoreCase(ElementTypeEnum.QTY.getValue(), elementType)) {
            strategy = new QtyColStrategy();
        } else if (StringUtils.equalsIgnoreCase(ElementTypeEnum.DATE.getValue(), elementType)) {
            strategy = new DateColStrategy();
        } else if (StringUtils.equalsIgnoreCase(ElementTypeEnum.ENTITY.getValue(), elementType)) {
            strategy = new EntityColStrategy();
        }
        return new MetaHelper(strategy, mainEntityType)
                .buildTree("");
    }

    /**
     * 字段弹窗回调
     *
     * @param returnData 返回的数据(从弹窗界面获取回来的值)
     * @param key
     */
    private void closedCallBackByField(Object returnData, String key) {
        // The popup returns a JSON array; only its first node is used, with text stored as the
        // field name and id as the logo. An empty or null array changes nothing.
        JSONArray array = JSON.parseArray(returnData.toString());
        if (array == null || array.isEmpty()) {
            return;
        }
        Map map = array.getJSONObject(0);
        Object text = map.get("text");
        Object id = map.get("id");
        if (StringUtils.equalsIgnoreCase(key, "pentrydemandname")) {
            int row = getModel().getEntryCurrentRowIndex("pentryentity");
            if (row >= 0) {
                getModel().setValue("pentrydemandname", text, row);
                getModel().setValue("pentrydemandlogo", id, row);
            }
        }
    }

    /**
     * The raw JSON is kept in the tag field and its readable expression in the description. The
     * condition is parsed before the row check, so it is parsed even when no row is focused.
     */
    private void closedCallBackByFunction(Object returnData, String key) {
        String json = String.valueOf(returnData);   //公式
        if (StringUtils.equalsIgnoreCase(key, "pentryfrunconditiondesc")) {
            int row = getModel().getEntryCurrentRowIndex("pentryentity");
            CRCondition condition = SerializationUtils.fromJsonString(json, CRCondition.class);
            if (row >= 0) {
                getModel().setValue("pentryfruncondition_tag", json, row);
                getModel().setValue("pentryfrunconditiondesc", condition.getExprDesc(), row);
            }
        }
    }

    /**
     * 弹窗回调
     *
     * @param e
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        Object returnData = e.getReturnData();  //获取弹窗内容,从弹窗界面获取的值
        // Without return data no field is written.
        if (returnData == null) {
            return;
        }
        if (StringUtils.equalsIgnoreCase(actionId, "pentrydemandname")) {
            closedCallBackByField(returnData, actionId);
        } else if (StringUtils.equalsIgnoreCase(actionId, "pentryfrunconditiondesc")) {
            closedCallBackByFunction(returnData, actionId);
        }
    }

    /**
     * 重新加载需求优先级
     */
    private void reloadRequirePriority() {
        // Only bills in status A get their priority rows rebuilt.
        if (!"A".equals(getModel().getValue("status"))) {
            return;
        }
        int entryRowCount = getModel().getEntryRowCount("pentryentity");
        // An empty entry is rebuilt and given the demand model's business entity.
        if (entryRowCount == 0) {
            createPlanPriorityEntry();
            //重新加载需求业务实体
            writePlanDemandEntity(getModel().getValue("demandmodel"));
        } else {
            // Rows with no type are left out of idList, which shifts the position-by-position
            // comparison below.
            List<String> idList = new ArrayList<>(entryRowCount);
            for (int i = 0; i < entryRowCount; i++) {
                DynamicObject value = (DynamicObject) getModel().getValue("pentrytypename", i);
                if (value != null) {
                    idList.add(value.getPkValue().toString());
                }
            }
            DynamicObject org = (DynamicObject) getModel().getValue("createorg");
            DynamicObjectCollection priorityTypeCol =
                    PlanProgramHelper.getPriorityType(org.getPkValue().toString());
            boolean flag = false;
            // A rebuild happens when the counts differ, when the org now has no types, or when any
            // position differs. Example: rows [3, 5] against types [3, 5, 8] differ in size; rows
            // [5, 3] against [3, 5] differ at position 0.
            if (idList.size() != priorityTypeCol.size() || priorityTypeCol.isEmpty()) {
                flag = true;
            } else {
                for (int i = 0; i < priorityTypeCol.size(); i++) {
                    if (!priorityTypeCol.get(i).getString("id").equals(idList.get(i))) {
                        flag = true;
                        break;
                    }
                }
            }
            if (flag) {
                // Rebuilding drops any fields and conditions already picked on the priority rows;
                // writePlanDemandEntity then clears them again for the current model.
                createPlanPriorityEntry();
                //重新加载需求业务实体
                writePlanDemandEntity(getModel().getValue("demandmodel"));
                getView().showTipNotification(ResManager.loadKDString("需求优先级映射已重新加载，请重新保存数据。",
                        "PlanProgramEdit_4", "mpscmm-msplan-formplugin"));
            }
        }
    }

    /**
     * The demand org picker uses "not in", hiding orgs already chosen on org entry rows, so one
     * org is not picked twice. The entryproorpurorg picker uses "in" to allow only those orgs.
     */
    private void beforeF7SelectOrg(List<QFilter> qFilterList) {
        beforeF7SelectOrg(qFilterList, "not in");
    }

    private void beforeF7SelectOrg(List<QFilter> qFilterList, String compareType) {
        List<Object> ids = new ArrayList<>();
        DynamicObjectCollection orgEntrys = this.getModel().getEntryEntity("orgentryentity");
        for (DynamicObject entry : orgEntrys) {
            DynamicObject org = DynamicObjDataUtil.
                    getDynamicObjectDynamicObjectData(entry, "entrydemandorg");
            if (org != null) {
                ids.add(org.getPkValue());
            }
        }
        QFilter qFilter = new QFilter("id", compareType, ids);
        qFilterList.add(qFilter);
    }

    /**
     * The inventory strategy, supply net and plan scope pickers need the same row's demand org.
     * The tip shows a one-based row number, so row index 0 reads as row 1.
     */
    private void beforeF7SelectNetOrInv(BeforeF7SelectEvent event, int rowIndex) {
        DynamicObject org = DynamicObjDataUtil.getDataModelDynamicObjectData(getModel(), "entrydemandorg", rowIndex);
        if(org == null) {
            getView().showTipNotification(String.format(ResManager.loadKDString("组织参数分录第%s行，请先填写需求组织。",
                    "PlanProgramEdit_8", "mpscmm-msplan-formplugin"),rowIndex+1));
            event.setCancel(true);
        }
    }

    /**
     * Limits transfer rules to those whose source bill is in the demand list and whose destination
     * bill is in the supply list.
     */
    private void beforeF7SelectTransfer(List<QFilter> qFilterList) {
        List<String> srclist = MetaDataUtil.getEntityList(DEMAND_ID);
        List<String> destlist = MetaDataUtil.getEntityList(SUPPLY_ID);
        QFilter srcFilter = new QFilter("srcbill.id", "in", srclist);
        QFilter destFilter = new QFilter("destbill.id", "in", destlist);
        qFilterList.add(srcFilter);
        qFilterList.add(destFilter);
    }

    /**
     * 基础资料查询条件过滤
     *
     * @param event
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Filters apply only when the picker opens a list with a filter parameter; setQFilters
        // then sets the collected list. The inventory strategy and supply net branches add no
        // filter and can only cancel.
        int rowIndex = event.getRow();
        String key = event.getProperty().getName();
        FormShowParameter fsp = event.getFormShowParameter();
        if (fsp == null) {
            return;
        }
        ListShowParameter lsp = fsp instanceof ListShowParameter ? (ListShowParameter) fsp : null;
        ListFilterParameter lfp = lsp == null ? null : lsp.getListFilterParameter();
        List<QFilter> qFilterList = new ArrayList<>();
        if (StringUtils.equalsIgnoreCase(key, "entrydemandorg")) {
            beforeF7SelectOrg(qFilterList);
        } else if (StringUtils.equalsIgnoreCase("entryinvstrategy", key) ||
                StringUtils.equalsIgnoreCase("entrysupplynet", key)) {
            beforeF7SelectNetOrInv(event, rowIndex);
        } else if (StringUtils.equalsIgnoreCase(RELATIVETRANSFER, key)) {
            beforeF7SelectTransfer(qFilterList);
        } else if (StringUtils.equalsIgnoreCase("entryplanscope", key)) {
            beforeF7SelectPlanScope(event, rowIndex, qFilterList);
        } else if(StringUtils.equalsIgnoreCase("entryproorpurorg", key)) {
        	beforeF7SelectOrg(qFilterList, "in");
        }
        if (!qFilterList.isEmpty() && lfp != null) {
            lfp.setQFilters(qFilterList);
            lsp.setListFilterParameter(lfp);
            event.setFormShowParameter(lsp);
        }
    }

    /**
     * After the org check passes, the first msplan_planscope_whs record for that org with
     * effectuate_type "A" and plan scope type "A" (limit 1) gives the only allowed plan scope id.
     * With no record the filter uses 0.
     */
    private void beforeF7SelectPlanScope(BeforeF7SelectEvent event, int rowIndex, List<QFilter> qFilterList) {
        beforeF7SelectNetOrInv(event, rowIndex);
        if(!event.isCancel()) {
            Long id = 0L;
            DynamicObject org = DynamicObjDataUtil.getDataModelDynamicObjectData(getModel(), "entrydemandorg", rowIndex);
            QFilter qFilterOrg = new QFilter("createorg", "=", org.getPkValue());
            QFilter qFilter =  new QFilter("effectuate_type", "=", "A");
            QFilter qFilterType = new QFilter("planscope.type", "=", "A");
            try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getSimpleName(),
                    "msplan_planscope_whs", "planscope"
                    , new QFilter[]{qFilterOrg, qFilter, qFilterType}, null, 1)) {
                if (dataSet.hasNext()) {
                    id = dataSet.next().getLong(0);
                }
            }
            qFilterList.add(new QFilter("id", "=", id));
        }
    }
    
    /**
     * Keeps only quantity properties in the field tree and returns an empty set for every
     * base-data field.
     */
    private static class QtyColStrategy extends DemandSelectStrategy {
        @Override
        public boolean filterPro(IDataEntityProperty pro) {
            return (pro instanceof QtyProp);
        }

        @Override
        public Set<String> getNeedColsOfBaseData(String baseDataNo, BasedataProp basedataProp) {
            return Collections.emptySet();
        }
    }

    /**
     * Keeps only date and date-time properties, with an empty set for every base-data field.
     */
    private static class DateColStrategy extends DemandSelectStrategy {
        @Override
        public boolean filterPro(IDataEntityProperty pro) {
            return (pro instanceof DateProp || pro instanceof DateTimeProp);
        }

        @Override
        public Set<String> getNeedColsOfBaseData(String baseDataNo, BasedataProp basedataProp) {
            return Collections.emptySet();
        }
    }

    /**
     * Keeps only base-data properties themselves, again with an empty set for every base-data
     * field.
     */
    private static class EntityColStrategy extends DemandSelectStrategy {
        @Override
        public boolean filterPro(IDataEntityProperty pro) {
            return pro instanceof BasedataProp;
        }

        @Override
        public Set<String> getNeedColsOfBaseData(String baseDataNo, BasedataProp basedataProp) {
            return Collections.emptySet();
        }
    }
}
