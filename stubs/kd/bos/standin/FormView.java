// Stand-in for the host platform's form runtime: an open form (bill, list or report) with its plug-ins attached as the host
// attaches them, and the user's actions on it (values, operations, pickers, clicks, answers to confirm boxes and shown
// forms, import, query). What the plug-ins show (tips, errors, confirm boxes, forms, refreshed views) is kept for reading.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.Submit;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class FormView implements IFormView {

    /**
     * The signed-in user's org: the value of a field whose metadata says default=@org.
     */
    public static Object userOrgId;

    /**
     * Status moves of the status operations: from, then to.
     */
    private static final Map<String, String> STATUS_MOVES = new HashMap<>();

    static {
        STATUS_MOVES.put("submit", "AB");
        STATUS_MOVES.put("unsubmit", "BA");
        STATUS_MOVES.put("audit", "BC");
        STATUS_MOVES.put("unaudit", "CA");
    }

    public final List<String> tips = new ArrayList<>();
    public final List<String> errors = new ArrayList<>();
    public final List<String> confirms = new ArrayList<>();
    public final List<String> updatedViews = new ArrayList<>();
    public final List<FormShowParameter> shownForms = new ArrayList<>();

    private final FormShowParameter showParameter = new FormShowParameter();
    private final IFormView parentView;
    private final List<AbstractFormPlugin> plugins;
    private final PageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new HashMap<>();
    private final AbstractFormDataModel model;
    private ConfirmCallBackListener confirmListener;

    private FormView(String formId, String appId, IFormView parentView, boolean bill, AbstractFormPlugin[] plugins) {
        showParameter.setFormId(formId);
        showParameter.setAppId(appId);
        this.parentView = parentView;
        this.plugins = Arrays.asList(plugins);
        this.model = !bill ? null : new AbstractFormDataModel(EntityMetadataCache.getDataEntityType(formId), args -> {
            for (AbstractFormPlugin plugin : this.plugins) {
                plugin.propertyChanged(args);
            }
        }) {
        };
        for (AbstractFormPlugin plugin : plugins) {
            plugin.setView(this);
        }
    }

    private void fire(String event) {
        EventObject e = new EventObject(this);
        for (AbstractFormPlugin plugin : plugins) {
            if ("registerListener".equals(event)) {
                plugin.registerListener(e);
            } else if ("afterCreateNewData".equals(event)) {
                plugin.afterCreateNewData(e);
            } else if ("afterCopyData".equals(event)) {
                plugin.afterCopyData(e);
            } else {
                plugin.afterBindData(e);
            }
        }
    }

    private static FormView openBill(String formId, String appId, IFormView parentView, OperationStatus status,
                                     AbstractFormPlugin[] plugins) {
        FormView view = new FormView(formId, appId, parentView, true, plugins);
        view.showParameter.setStatus(status);
        view.fire("registerListener");
        return view;
    }

    /**
     * A new bill: fields take their metadata defaults, then afterCreateNewData and afterBindData run.
     */
    public static FormView openNew(String formId, String appId, IFormView parentView, AbstractFormPlugin... plugins) {
        FormView view = openBill(formId, appId, parentView, OperationStatus.ADDNEW, plugins);
        MainEntityType type = view.model.getDataEntityType();
        DynamicObject data = new DynamicObject(type);
        for (IDataEntityProperty property : type.getProperties()) {
            String defValue = ((DynamicProperty) property).getDefValue();
            if (defValue != null) {
                data.set(property.getName(), DataStore.toValue(property, "@org".equals(defValue) ? userOrgId : defValue));
            }
        }
        view.model.setDataEntity(data);
        view.fire("afterCreateNewData");
        view.fire("afterBindData");
        return view;
    }

    /**
     * A saved bill read from the store, then afterBindData.
     */
    public static FormView openSaved(String formId, Object pk, String appId, AbstractFormPlugin... plugins) {
        FormView view = openBill(formId, appId, null, OperationStatus.EDIT, plugins);
        view.model.setDataEntity(DataStore.find(formId, pk));
        view.fire("afterBindData");
        return view;
    }

    /**
     * A copy of a saved bill: no primary keys, status A; then afterCopyData and afterBindData.
     */
    public static FormView openCopy(String formId, Object pk, String appId, AbstractFormPlugin... plugins) {
        FormView view = openBill(formId, appId, null, OperationStatus.ADDNEW, plugins);
        DynamicObject data = DataStore.find(formId, pk);
        data.set("id", 0L);
        for (IDataEntityProperty property : data.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp) {
                for (DynamicObject row : data.getDynamicObjectCollection(property.getName())) {
                    row.set("id", 0L);
                }
            }
        }
        data.set(view.statusField(), "A");
        view.model.setDataEntity(data);
        view.fire("afterCopyData");
        view.fire("afterBindData");
        return view;
    }

    /**
     * A list of the entity's records, running list plug-ins.
     */
    public static FormView openList(String formId, AbstractFormPlugin... plugins) {
        FormView view = new FormView(formId, null, null, false, plugins);
        view.fire("registerListener");
        return view;
    }

    /**
     * A report whose list control "reportlistap" holds the given columns.
     */
    public static FormView openReport(String formId, List<AbstractReportColumn> columns, AbstractFormPlugin... plugins) {
        FormView view = new FormView(formId, null, null, false, plugins);
        ReportList list = new ReportList("reportlistap");
        list.getColumns().addAll(columns);
        view.controls.put(list.getKey(), list);
        view.fire("registerListener");
        return view;
    }

    private String statusField() {
        return model.getDataEntityType().findProperty("billstatus") != null ? "billstatus" : "status";
    }

    @Override
    public AbstractFormDataModel getModel() {
        return model;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public PageCache getPageCache() {
        return pageCache;
    }

    /**
     * The control of a field of the form (a BasedataEdit for base data, a DecimalEdit for decimals), a control the form
     * holds, or null.
     */
    @Override
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        IDataEntityProperty property = model == null ? null : model.getDataEntityType().findProperty(key);
        if (control == null && property != null && !(property instanceof EntryProp)) {
            boolean mustInput = ((DynamicProperty) property).isMustInput();
            control = property instanceof BasedataProp ? new BasedataEdit(key, mustInput)
                    : property instanceof DecimalProp ? new DecimalEdit(key, mustInput) : new FieldEdit(key, mustInput);
            controls.put(key, control);
        }
        return (T) control;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        errors.add(message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        confirms.add(message);
        confirmListener = listener;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    @Override
    public void updateView(String key) {
        updatedViews.add(key);
    }

    /**
     * The user's answer to the last confirm box: OK comes back as Yes.
     */
    public void answerConfirm(boolean ok) {
        ConfirmCallBackListener listener = confirmListener;
        confirmListener = null;
        listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(this, listener.getCallBackId(),
                ok ? MessageBoxResult.Yes : MessageBoxResult.Cancel));
    }

    /**
     * The last shown form closes, returning this data to the plug-in that showed it.
     */
    public void closeShownForm(Object returnData) {
        FormShowParameter shown = shownForms.get(shownForms.size() - 1);
        shown.getCloseCallBack().getPlugin().closedCallBack(
                new ClosedCallBackEvent(this, shown.getCloseCallBack().getActionId(), returnData));
    }

    public void click(String key) {
        Control control = controls.containsKey(key) ? controls.get(key) : new Control(key);
        for (AbstractFormPlugin plugin : plugins) {
            if (plugin.listensToClick(key)) {
                plugin.click(new EventObject(control));
            }
        }
    }

    /**
     * Runs an operation as the toolbar does: beforeDoOperation (with Save or Submit for those two), the work unless a
     * plug-in cancelled it (save writes the bill to the store; submit, unsubmit, audit and unaudit move its status and
     * write it), then afterDoOperation. Gives the result, or null when cancelled.
     */
    public OperationResult invokeOperation(String key) {
        FormOperate operate = "save".equals(key) ? new Save() : "submit".equals(key) ? new Submit() : new FormOperate(key);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            return null;
        }
        OperationResult result = new OperationResult();
        String move = STATUS_MOVES.get(key);
        if (model != null && move != null) {
            DynamicObject data = model.getDataEntity();
            if (!String.valueOf(move.charAt(0)).equals(data.getString(statusField()))) {
                result.addErrorInfo(data.getPkValue(), "单据状态不允许" + key + "。");
            } else {
                data.set(statusField(), String.valueOf(move.charAt(1)));
                result = DataStore.save(new DynamicObject[]{data});
                if (!result.isSuccess()) {
                    data.set(statusField(), String.valueOf(move.charAt(0)));
                }
            }
        } else if (model != null && "save".equals(key)) {
            result = DataStore.save(new DynamicObject[]{model.getDataEntity()});
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(key, result);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.afterDoOperation(after);
        }
        return result;
    }

    /**
     * Opens the picker of a base-data field (row: the entry row, -1 for a header field): its BasedataEdit listeners run,
     * then the picker offers the records of the referenced entity that the event's filters select. Null when cancelled.
     */
    public List<DynamicObject> openF7(String name, int row) {
        BasedataEdit edit = getControl(name);
        BasedataProp property = (BasedataProp) model.getDataEntityType().findProperty(name);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(property.getBaseEntityId());
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, property, row, parameter);
        for (BeforeF7SelectListener listener : edit.getBeforeF7SelectListeners()) {
            listener.beforeF7Select(event);
        }
        if (event.isCancel()) {
            return null;
        }
        List<QFilter> filters = new ArrayList<>(((ListShowParameter) event.getFormShowParameter()).getListFilterParameter().getQFilters());
        filters.addAll(event.getCustomQFilters());
        return Arrays.asList(DataStore.load(property.getBaseEntityId(), filters.toArray(new QFilter[0])));
    }

    public BeforeImportDataEventArgs importData() {
        BeforeImportDataEventArgs event = new BeforeImportDataEventArgs();
        for (AbstractFormPlugin plugin : plugins) {
            plugin.beforeImportData(event);
        }
        return event;
    }

    /**
     * The user runs the report's query: beforeQuery on the report plug-ins.
     */
    public void query() {
        ReportQueryParam param = new ReportQueryParam();
        for (AbstractFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractReportFormPlugin) {
                ((AbstractReportFormPlugin) plugin).beforeQuery(param);
            }
        }
    }
}
