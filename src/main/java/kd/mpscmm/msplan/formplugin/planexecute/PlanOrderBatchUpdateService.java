/*
 * Changes one field to one new value across many plan orders. It validates each order and
 * recomputes the fields that depend on the changed one, then saves all accepted orders together.
 * batchUpdate loads the orders with whatever extra columns the chosen field needs and keeps only
 * those in status "A". It groups them by their production or purchase org so that each org's work
 * calendar is fetched once. A switch on the field name then validates the value and runs the
 * dealDataAfter helpers, which chain from preparation date to start date, end date and available
 * date. Orders that pass go through one "save" operation, and every failure message ends up in the
 * returned "error" map.
 */
package kd.mpscmm.msplan.formplugin.planexecute;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.mpscmm.common.entity.planorder.WorkDayResult;
import kd.mpscmm.common.enums.MaterialAttrEnum;
import kd.mpscmm.msplan.formplugin.batchupd.BatchUpdateService;
import kd.mpscmm.msplan.mrp.business.helper.PlanOrderHelper;

/**
 * 计划建议批量修改：校验并处理修改后的关联字段
 */
public class PlanOrderBatchUpdateService extends BatchUpdateService {

    /**
     * Only parseDate writes to this log, when a calendar date string cannot be parsed.
     */
    private static final Log logger = LogFactory.getLog(PlanOrderBatchUpdateService.class);
    /**
     * 物料基本精度
     */
    public final static String UNIT_PRECISION = "precision";

    /**
     * 单位基准精度类型
     */
    public final static String UNIT_PRECISIONTYPE = "precisionaccount";

    /**
     * SimpleDateFormat keeps parsing state, so each thread gets its own copy. Calendar date
     * strings from the index-to-date map are parsed with this pattern, and a string that does not
     * fit makes parseDate return null.
     */
    private static final ThreadLocal<SimpleDateFormat> DATETIME = ThreadLocal.withInitial(() -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));

    /**
     * Returns a map with "error" (order id to message) and "success" (ids the save reported as
     * saved). An id that loads no row, or that fails no check but is not saved, may appear in
     * neither. Failures found before the save keep the order out of the save, so its in-memory
     * changes are dropped.
     */
    @Override
    public Map<String, Object> batchUpdate(List<Long> dataIds, String entityNumber, DynamicObject property, Object newValue) {

        Map<String, Object> result = new HashMap<>();

        String dbField = property.getString("field");

        //保存信息
        Map<Long, String> errorMap = Maps.newHashMapWithExpectedSize(100);
        // The error map and success list are put into the result before they are filled, and later
        // additions show through these same references.
        result.put("error", errorMap);

        List<Long> successIds = new ArrayList<>(dataIds.size());
        result.put("success", successIds);

        // 保存组织和组织对应的计划建议
        Map<Long, List<DynamicObject>> orgDataMap = new HashMap<>(100);

        DynamicObjectType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        // The field key must be a property of the entity's metadata. Without it, nothing is loaded
        // and the method returns at once.
        DynamicProperty pro = dataEntityType.getProperty(dbField);
        // 判断字段值是否存在
        if (pro == null) {
            // Every requested id gets the same message, whether or not a row exists for it.
            for (Long dataId : dataIds) {
                errorMap.put(dataId, ResManager.loadKDString("计划建议批量修改失败：选择的字段不存在。", "PlanOrderBatchUpdateService_27", "mpscmm-msplan-formplugin"));
            }
            return result;
        }
        // 重新组装需要查询的字段
        String selectFields = PlanOrderHelper.getPlanOrderSelectFields();
        // Adds the edited field and the columns its recalculation reads to the helper's standard
        // select list, so the load below fetches them.
        String newSelectFields = getNewSelectFields(selectFields, dbField, dataEntityType);

        //校验要修改的数据
        DynamicObject[] datas = BusinessDataServiceHelper.load(entityNumber, newSelectFields, new QFilter[]{new QFilter("id", "in", dataIds)});

        // Orders are validated in two passes: this one filters by status and groups by org, and
        // the next one applies the field change.
        for (DynamicObject data : datas) {
            // 判断单据状态必须是暂存时才能进行批量修改(状态：A)
            String billstatus = data.getString("billstatus");
            // Only bills in status "A" may be changed. Any other status records an error, and the
            // order is never grouped or saved.
            if (!"A".equals(billstatus)) {
                errorMap.put(data.getLong("id"), ResManager.loadKDString("计划建议批量修改失败：单据状态要为暂存状态，才允许批量修改。", "PlanOrderBatchUpdateService_30", "mpscmm-msplan-formplugin"));
                continue;
            }
            DynamicObject org = data.getDynamicObject("proorpurorg");

            Long orgId = org.getLong("id");

            // Grouping by org lets the org's calendar be loaded once for all of its orders rather
            // than once per order.
            orgDataMap.computeIfAbsent(orgId, k -> new ArrayList<>()).add(data);

        }

        // 需要更新的计划建议
        List<DynamicObject> updateOrders = new ArrayList<>();

        // 按组织循环处理
        for (Map.Entry<Long, List<DynamicObject>> orgDatas : orgDataMap.entrySet()) {

            // The calendar bounds taken from workDate below are inclusive limits for new start and
            // end dates.
            Long orgId = orgDatas.getKey();
            List<DynamicObject> orderDatas = orgDatas.getValue();

            // 当前组织的工作日历
            WorkDayResult workDate = PlanOrderHelper.getWorkDate(orgId);

            // 日历开始日期
            Date calendarStartDate = workDate.getStartDate();

            // 日历结束日期
            Date calendarEndDate = workDate.getEndDate();

            // Each order ends this loop in exactly one place: either errorMap with a message, or
            // updateOrders with its changed values.
            for (DynamicObject data : orderDatas) {

                // The value before the change is read here. Only the order-type case uses it, to
                // tell which direction the type is moving.
                Object ordValue = data.get(dbField);

                // 计划建议ID
                Long planorderId = data.getLong("id");

                // 计划建议编码
                String billno = data.getString("billno");

                // 物料计划信息
                DynamicObject materialPlan = data.getDynamicObject("materialplanid");

                // Cases not listed here fall to the default, which sets the value with no check or
                // recalculation.
                switch (dbField) {
                    // 订单类型
                    case "ordertype":
                        // 判断要更新的订单类型参数是否合法
                        if (MaterialAttrEnum.PURCHASEDPART.getValue().equals(ordValue) && (MaterialAttrEnum.EXTERNALPROCESSINPART.getValue().equals(newValue) || MaterialAttrEnum.FABRICATEDPART.getValue().equals(newValue))) {
                            // For example, an order whose type is the purchased value cannot
                            // become fabricated or external-process. It gets the error and is left
                            // out of the save.
                            errorMap.put(planorderId, String.format(ResManager.loadKDString("计划建议批量修改失败：计划建议编码【%s】订单类型不支持从外购修改成自制、外协。", "PlanOrderBatchUpdateService_0", "mpscmm-msplan-formplugin"), billno));

                        } else if (MaterialAttrEnum.PURCHASEDPART.getValue().equals(newValue)
                                && (MaterialAttrEnum.EXTERNALPROCESSINPART.getValue().equals(ordValue) || MaterialAttrEnum.FABRICATEDPART.getValue().equals(ordValue))) {
                            // 从自制、外协修改成外购时清除BOM相关信息
                            data.set(dbField, newValue);
                            // The new type is set first, and then the ECN version, BOM, BOM unfold
                            // date and all component entries are removed.
                            dealDataAfterOrderType(data);
                            updateOrders.add(data);
                        } else {
                            // Covers every other combination, such as the same value again or a
                            // move between fabricated and external process, with no dependent
                            // changes.
                            data.set(dbField, newValue);
                            updateOrders.add(data);
                        }
                        break;
                    // 产出率
                    case "yield":
                        // The end-product quantity is recomputed from the stored order quantity
                        // and the new yield. For example, 10 × 0.95 gives 9.50.
                        data.set(dbField, newValue);
                        dealDataAfterYield(data);
                        updateOrders.add(data);
                        break;
                    // 跟踪号
                    case "tracknumber":
                        // datasource is loaded only because getNewSelectFields adds it when the
                        // field is tracknumber.
                        String datasource = data.getString("datasource");
                        // 数据来源为计算产生时不允许修改
                        if ("B".equals(datasource)) {
                            errorMap.put(planorderId, String.format(ResManager.loadKDString("计划建议批量修改失败：计划建议编码【%s】数据来源=计算产生不允许修改。", "PlanOrderBatchUpdateService_1", "mpscmm-msplan-formplugin"), billno));
                        } else {
                            data.set(dbField, newValue);
                            updateOrders.add(data);
                        }
                        break;
                    // 计划完成日期
                    case "enddate":
                        // A null start date fails the check below and is reported as "end date
                        // must be after start date".
                        Date startDate = data.getDate("startdate");
                        if (newValue instanceof Date) {

                            // Equal dates pass, so an order can start and finish on the same day.
                            if (startDate != null && startDate.compareTo((Date) newValue) <= 0) {
                                // Both calendar bounds are inclusive, so the first and last
                                // calendar dates are accepted.
                                if (calendarStartDate.compareTo((Date) newValue) <= 0 && calendarEndDate.compareTo((Date) newValue) >= 0) {
                                    // The helper sets availabledate and returns either an empty
                                    // string or a message template. Its "%s" is filled with the
                                    // bill number.
                                    String error = dealDataAfterEndDate(data, newValue, materialPlan, workDate);
                                    if (StringUtils.isNotBlank(error)) {
                                        errorMap.put(planorderId, String.format(error, billno));
                                    } else {
                                        // The end date itself is written only after the available
                                        // date has been computed without error.
                                        data.set(dbField, newValue);
                                        updateOrders.add(data);
                                    }
                                } else {
                                    errorMap.put(planorderId, String.format(ResManager.loadKDString("计划建议批量修改失败：计划建议编码【%s】计划完成日期是默认计划日历范围之外的日期。", "PlanOrderBatchUpdateService_3", "mpscmm-msplan-formplugin"), billno));
                                }

                            } else {
                                errorMap.put(planorderId, String.format(ResManager.loadKDString("计划建议批量修改失败：计划建议编码【%s】计划完成日期必须大于计划开始日期。", "PlanOrderBatchUpdateService_3", "mpscmm-msplan-formplugin"), billno));
                            }

                        } else {
                            errorMap.put(planorderId, String.format(ResManager.loadKDString("计划建议批量修改失败：计划建议编码【%s】计划完成日期类型错误。", "PlanOrderBatchUpdateService_2", "mpscmm-msplan-formplugin"), billno));
                        }
                        break;
                    // 计划开始日期
                    case "startdate":
                        // The preparation date is the lower bound for a new start date. A null
                        // preparation date fails the check.
                        Date orderDate = data.getDate("orderdate");

                        if (newValue instanceof Date) {
                            if (orderDate != null && orderDate.compareTo((Date) newValue) <= 0) {
                                // The new start date must be on or after the preparation date
                                // and inside the org's calendar.
                                if (calendarStartDate.compareTo((Date) newValue) <= 0 && calendarEndDate.compareTo((Date) newValue) >= 0) {
                                    // dealDataAfterStartDate works from newValue, not from the
                                    // stored start date, and it overwrites enddate and the
                                    // component required dates.
                                    String error = dealDataAfterStartDate(data, newValue, materialPlan, workDate);
                                    if (StringUtils.isNotBlank(error)) {
                                        errorMap.put(planorderId, String.format(error, billno));
                                    } else {
                                        //  取重算后的完成日期
                                        Date endDate = data.getDate("enddate");

                                        //  按完成日期重算可用日期
                                        error = dealDataAfterEndDate(data, endDate, materialPlan, workDate);
                                        if (StringUtils.isNotBlank(error)) {
                                            errorMap.put(planorderId, String.format(error, billno));
                                        } else {
                                            // startdate is written last, after every dependent
                                            // date was derived without error.
                                            data.set(dbField, newValue);
                                            updateOrders.add(data);
                                        }
                                    }
                                } else {
                                    errorMap.put(planorderId, String.format(ResManager.loadKDString("计划建议批量修改失败：计划建议编码【%s】计划开始日期是默认计划日历范围之外的日期。", "PlanOrderBatchUpdateService_22", "mpscmm-msplan-formplugin"), billno));
                                }

                            } else {
                                errorMap.put(planorderId, String.format(ResManager.loadKDString("计划建议批量修改失败：计划建议编码【%s】计划开始日期必须大于计划准备日期。", "PlanOrderBatchUpdateService_10", "mpscmm-msplan-formplugin"), billno));
                            }
                        } else {
                            errorMap.put(planorderId, String.format(ResManager.loadKDString("计划建议批量修改失败：计划建议编码【%s】计划开始日期类型错误。", "PlanOrderBatchUpdateService_9", "mpscmm-msplan-formplugin"), billno));
                        }
                        break;
                    // 计划准备日期
                    case "orderdate":
                        // The new preparation date is not checked against the calendar here. Range
                        // problems surface as errors from the three chained helpers.
                        if (newValue instanceof Date) {

                            // Sets startdate from the new preparation date plus the material's
                            // preprocessing time.
                            String error = dealDataAfterOrderDate(data, newValue, materialPlan, workDate);
                            if (StringUtils.isNotBlank(error)) {
                                errorMap.put(planorderId, String.format(error, billno));
                            } else {
                                // Reads back the start date the previous helper just wrote, so the
                                // end date and component dates follow from it.
                                Date newStartDate = data.getDate("startdate");
                                error = dealDataAfterStartDate(data, newStartDate, materialPlan, workDate);

                                if (StringUtils.isNotBlank(error)) {
                                    errorMap.put(planorderId, String.format(error, billno));
                                    //失败信息存储到errorMap中
                                } else {

                                    // Reads the end date written by dealDataAfterStartDate, so the
                                    // available date is derived from the recomputed chain.
                                    Date endDate = data.getDate("enddate");

                                    error = dealDataAfterEndDate(data, endDate, materialPlan, workDate);

                                    if (StringUtils.isNotBlank(error)) {
                                        errorMap.put(planorderId, String.format(error, billno));
                                    } else {
                                        // If any step in the chain failed, the order keeps none of
                                        // its changes in the save, because it is never added.
                                        data.set(dbField, newValue);
                                        updateOrders.add(data);
                                    }
                                }
                            }

                        } else {
                            errorMap.put(planorderId, String.format(ResManager.loadKDString("计划建议批量修改失败：计划建议编码【%s】计划完成日期类型错误。", "PlanOrderBatchUpdateService_23", "mpscmm-msplan-formplugin"), billno));
                        }

                        break;
                    // 订单数量
                    case "orderqty":
                        // Only a BigDecimal value is accepted. Other numeric types fall to the
                        // type error below.
                        if (newValue instanceof BigDecimal) {
                            // 按单位精度处理订单数量
                            BigDecimal oldOrderQty = data.getBigDecimal("orderqty");
                            BigDecimal orderQty = (BigDecimal) newValue;
                            DynamicObject unit = data.getDynamicObject("unit");
                            int scale = unit.getInt("precision");
                            // Rounds to the unit's precision with half-up. For example, a
                            // precision of 2 turns 10.005 into 10.01.
                            orderQty = orderQty.setScale(scale, RoundingMode.HALF_UP);
                            data.set(dbField, orderQty);

                            // The old quantity is passed so that component and co-product
                            // quantities can be rescaled against the change.
                            dealDataAfterOrderQty(data, oldOrderQty, workDate);
                            // This sets endproqty again from the rounded quantity and the stored
                            // yield, giving the same product dealDataAfterOrderQty already wrote.
                            dealDataAfterYield(data);
                            updateOrders.add(data);
                        } else {
                            errorMap.put(planorderId, String.format(ResManager.loadKDString("计划建议批量修改失败：计划建议编码【%s】订单数量类型错误。", "PlanOrderBatchUpdateService_11", "mpscmm-msplan-formplugin"), billno));
                        }
                        break;
                    //  默认情形
                    default:
                        // Covers any other field the metadata accepts, with no type check and no
                        // dependent fields updated.
                        data.set(dbField, newValue);
                        updateOrders.add(data);
                }
            }
        }

        // Maps each primary key to its order, so save errors can be matched to a bill number.
        Map<Object, DynamicObject> updateOrderMap = new HashMap<>(updateOrders.size());
        for (DynamicObject updateOrder : updateOrders) {
            updateOrderMap.put(updateOrder.getPkValue(), updateOrder);
        }

        OperateOption option = OperateOption.create();
        OperationResult operationResult = null;
        // These option variables mark the save as coming from batch update with logging, for any
        // save logic that reads them.
        option.setVariableValue("batchUpdate", "batchUpdate");// 是否批量修改操作
        option.setVariableValue("islog", "islog");// 是否记录日志

        try {
            //保存修改后的计划建议
            operationResult = OperationServiceHelper.executeOperate("save", entityNumber,
                    updateOrders.toArray(new DynamicObject[0]), option);

            // Primary keys are turned into Long through their string form to match the ids in the
            // success list.
            List<Object> successPkIds = operationResult.getSuccessPkIds();
            for (Object successPkId : successPkIds) {
                successIds.add(Long.valueOf(successPkId.toString()));
            }
            if (!operationResult.isSuccess()) {
                // The message prefix keeps a "%s" so each order's bill number can be put in later.
                StringBuilder error = new StringBuilder();
                //批量修改保存失败
                error.append(ResManager.loadKDString("计划建议批量修改保存失败：", "PlanOrderBatchUpdateService_12", "mpscmm-msplan-formplugin"));
                //计划建议编码:%s
                error.append(ResManager.loadKDString("计划建议编码:%s", "PlanOrderBatchUpdateService_13", "mpscmm-msplan-formplugin"));

                // The operation's overall message goes after the bill-number template, so it is
                // shared by every order that uses this prefix.
                if (StringUtils.isNotBlank(operationResult.getMessage())) {
                    error.append(operationResult.getMessage());
                }

                // Without per-record details, each order that was sent to save gets the same
                // formatted message through failInfoUpdate.
                List<IOperateInfo> allErrors = operationResult.getAllErrorOrValidateInfo();
                if (allErrors == null || allErrors.size() == 0) {
                    failInfoUpdate(error.toString(), updateOrders, errorMap);
                } else {
                    for (IOperateInfo info : allErrors) {
                        Object pkValue = info.getPkValue();
                        // Skips details with no primary key and those whose key is already in the
                        // success list.
                        if (!successIds.contains(pkValue) && pkValue != null) {
                            Long errorOrderId = Long.valueOf(pkValue.toString());
                            //  错误信息
                            DynamicObject errorOrder = updateOrderMap.get(pkValue);
                            String errorStr = errorMap.get(errorOrderId);
                            // The first save message for an order gets the prefix with its bill
                            // number. Later messages for the same order are appended to it.
                            if (StringUtils.isBlank(errorStr)) {
                                StringBuilder infoerror = new StringBuilder();
                                errorStr = String.format(infoerror.append(error).append(info.getMessage()).append("\n\r").toString(), errorOrder.getString("billno"));
                            } else {
                                StringBuilder infoerror = new StringBuilder();
                                errorStr = infoerror.append(errorStr).append(info.getMessage()).append("\n\r").toString();
                            }
                            //失败信息存入errorMap中
                            errorMap.put(errorOrderId, errorStr);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception from the save or from reading its result gives each order sent to save
            // this message, with the exception text in the middle.
            StringBuilder error = new StringBuilder();
            //批量修改保存失败：计划建议编码【%s】异常信息为
            error.append(ResManager.loadKDString("计划建议批量修改保存失败：计划建议编码【%s】异常信息为", "PlanOrderBatchUpdateService_7", "mpscmm-msplan-formplugin"));
            error.append(e.getMessage());
            //，请稍后再试
            error.append(ResManager.loadKDString("，请稍后再试", "PlanOrderBatchUpdateService_8", "mpscmm-msplan-formplugin"));
            //失败信息存储到errorMap中
            failInfoUpdate(error.toString(), updateOrders, errorMap);
            // Ids added to successIds before the exception stay in the result.
            return result;
        }
        return result;
    }

    /**
     * 获得查询的字段
     */
    private String getNewSelectFields(String selectFields, String dbField, DynamicObjectType dataEntityType) {

        // Starts from the standard select list and only appends to it, so the standard columns are
        // always loaded.
        StringBuilder fields = new StringBuilder(selectFields);
        // A plain text search of the list decides whether the edited field is appended.
        if (!selectFields.contains(dbField)) {
            fields.append(',').append(dbField);
        }
        // tracknumber needs datasource for its computed-data check, and ordertype needs
        // ecnversion, which dealDataAfterOrderType clears. The other listed fields add nothing
        // here.
        switch (dbField) {
            case "orderdate":
            case "startdate":
            case "enddate":
            case "orderqty":

                break;
            case "tracknumber":
                fields.append(',').append("datasource");
                break;
            case "ordertype":
                fields.append(',').append("ecnversion");
                break;
            case "yield":
                break;
            default:
                break;
        }

        // A quantity change rescales co-product entries and component entries, so their quantity,
        // wastage, scrap and substitute columns are loaded.
        if (dbField.equals("orderqty")) {
            fields.append(',').append("copentry").append('.').append("copentryallqty");
            fields.append(',').append("copentry").append('.').append("copentryqty");

            fields.append(',').append("entryentity").append('.').append("wastagerateformula");
            fields.append(',').append("entryentity").append('.').append("entryqtytype");
            fields.append(',').append("entryentity").append('.').append("entryfixscrap");
            fields.append(',').append("entryentity").append('.').append("entryqtynumerator");
            fields.append(',').append("entryentity").append('.').append("entryqtydenominator");
            fields.append(',').append("entryentity").append('.').append("entryrepmaterials");
            fields.append(',').append("entryentity").append('.').append("entryrepqty");
            fields.append(',').append("entryentity").append('.').append("entrylossqty");

        }

        // Returns a comma-separated list suitable for BusinessDataServiceHelper.load.
        return fields.toString();
    }

    /**
     * Writes one message for each order in the list, replacing any message already stored for that
     * id.
     */
    private void failInfoUpdate(String error, List<DynamicObject> updateOrders, Map<Long, String> errorMap) {
        for (DynamicObject planorder : updateOrders) {
            String errorStr = error;
            // A null message leaves the map unchanged for every order.
            if (error == null) {
                continue;
            }
            // Formats only a template with exactly one "%s". "A%sB" splits into two parts and gets
            // the bill number, and so does a template ending in "%s", whose trailing empty part is
            // kept.
            if (error.split("%s", -1).length == 2) {
                // A template with no "%s", or with more than one, is stored without a bill number.
                errorStr = String.format(error, planorder.getString("billno"));

            }
            Long orderId = planorder.getLong("id");

            // Messages are cut to the first 450 characters. A 500-character message keeps
            // characters 0 to 449.
            if (errorStr.length() > 450) {

                errorStr = errorStr.substring(0, 450);

            }

            errorMap.put(orderId, errorStr);
        }
    }

    /**
     * Sets endproqty = new quantity × yield. It then reworks component entries only when
     * materiallock is false. Co-product entries are always rescaled to the new quantity.
     */
    private void dealDataAfterOrderQty(DynamicObject newPlanOrder, BigDecimal oldOrderQty, WorkDayResult workDate) {
        String materialattr = newPlanOrder.getString("ordertype");
        BigDecimal newOrderQty = newPlanOrder.getBigDecimal("orderqty");
        BigDecimal yield = newPlanOrder.getBigDecimal("yield");
        newPlanOrder.set("endproqty", newOrderQty.multiply(yield));
        //工单数量变化,处理行信息以及子项信息
        DynamicObjectCollection planOrderEntrys = newPlanOrder.getDynamicObjectCollection("entryentity");
        // 未勾选物料锁定时重算毛需求数量与需求日期
        Boolean materiallock = newPlanOrder.getBoolean("materiallock");
        // A locked material keeps its component dates and gross requirements unchanged.
        if (!materiallock) {
            dealMaterialEntry(planOrderEntrys, newPlanOrder, materialattr, workDate, newOrderQty, oldOrderQty);
        }
        DynamicObjectCollection copEntrys = newPlanOrder.getDynamicObjectCollection("copentry");
        PlanOrderHelper.recalCulationCopentrysQty(copEntrys, newOrderQty);
    }

    /**
     * Each component entry gets its required date recomputed from the order's start date, and then
     * its gross requirement is recomputed unless it is skipped.
     */
    private void dealMaterialEntry(DynamicObjectCollection planOrderEntrys, DynamicObject newPlanOrder, String materialattr, WorkDayResult workDate, BigDecimal newOrderQty, BigDecimal oldOrderQty) {
        // 计划开始日期
        Date startDate = newPlanOrder.getDate("startdate");
        // The start date is read before this check, but nothing is changed when there are no
        // entries.
        if (planOrderEntrys == null || planOrderEntrys.isEmpty()) {
            return;
        }
        for (int j = 0; j < planOrderEntrys.size(); j++) {
            DynamicObject planOrderEntry = planOrderEntrys.get(j);
            // The date is recomputed first, so even skipped entries get a new required date.
            recalCulationDate(planOrderEntry, startDate, materialattr, workDate);
            DynamicObject entryreplaceplan = planOrderEntry.getDynamicObject("entryreplaceplan");
            BigDecimal entryrequireqty = planOrderEntry.getBigDecimal("entryrequireqty");
            // 有替代方案且子项毛需求数量=0时不计算
            if (entryreplaceplan != null && BigDecimal.ZERO.compareTo(entryrequireqty) == 0) {
                continue;
            }
            // 修改毛需求数量
            PlanOrderHelper.recalCulationQty(planOrderEntry, newPlanOrder, planOrderEntry, j, newOrderQty, oldOrderQty);
        }
    }

    /**
     * Sets a component's required date from the order start date plus the entry's lead time. It
     * uses calendar days for purchased orders and working days otherwise.
     */
    private void recalCulationDate(DynamicObject planOrderEntry, Date startDate, String materialattr, WorkDayResult workDate) {
        // The start date is written first as a fallback. Any failed calendar lookup below returns
        // and leaves it in place.
        planOrderEntry.set("entryrequiredate", startDate);
        // 提前期(天)
        Integer leadtime = planOrderEntry.getInt("entryleadtime");
        // materialattr here comes from the order's ordertype, not from the material plan.
        if (MaterialAttrEnum.PURCHASEDPART.getValue().equals(materialattr)) {
            Date reqDate = PlanOrderHelper.getDate(startDate, leadtime);
            planOrderEntry.set("entryrequiredate", reqDate);
        } else {

            // 按工作日历推算需求日期
            Map<String, Integer> dateIndexMap = workDate.getDateIndexMap();
            Map<Integer, String> indexdateMap = workDate.getIndexdateMap();
            if (dateIndexMap == null) {
                return;
            }
            Integer index = getIndex(dateIndexMap, startDate, workDate);
            if (index == null) {
                return;
            }
            // For example, a start date at index 10 with a lead time of 3 gives the date stored at
            // index 13.
            Integer newIndex = index + leadtime;
            String reqDateStr = indexdateMap.get(newIndex);
            // Moving past the last calendar index finds no date, so the fallback start date stays.
            if (reqDateStr == null) {
                return;
            }
            Date reqDate = parseDate(reqDateStr);
            if (reqDate == null) {
                return;
            }
            planOrderEntry.set("entryrequiredate", reqDate);
        }
    }

    /**
     * Returns null when the string cannot be parsed. Callers treat null as a conversion error or
     * keep their fallback.
     */
    private static Date parseDate(String reqDateStr) {
        Date reqDate = null;
        try {
            reqDate = DATETIME.get().parse(reqDateStr);
        } catch (ParseException e) {
            logger.error("日期转换错误", e);
        }
        return reqDate;
    }

    /**
     * Sets startdate from the new preparation date. It returns "" on success, or an error template
     * that may contain "%s" for the bill number.
     */
    private String dealDataAfterOrderDate(DynamicObject data, Object newValue, DynamicObject materialPlan, WorkDayResult workDate) {
        String error = "";
        // 无计划物料 计划开始日期 = 计划准备日期
        if (materialPlan == null) {
            data.set("startdate", newValue);
            return error;
        }

        String materialattr = materialPlan.getString("materialattr");
        // 预处理时间
        BigDecimal preprocessingtime = materialPlan.getBigDecimal("preprocessingtime");
        // Preprocessing time is rounded up to whole days. For example, 1.2 becomes 2.
        int days = preprocessingtime.setScale(0, RoundingMode.UP).intValue();
        Date orderDate = (Date) newValue;
        // Purchased materials use a plain calendar-day offset, with no work calendar lookup or
        // range check.
        if (MaterialAttrEnum.PURCHASEDPART.getValue().equals(materialattr)) {
            Date startDate = PlanOrderHelper.getDate(orderDate, days);
            data.set("startdate", startDate);
        } else {

            Map<String, Integer> dateIndexMap = workDate.getDateIndexMap();
            Map<Integer, String> indexdateMap = workDate.getIndexdateMap();

            if (dateIndexMap == null) {
                // 默认计划日历未设置。
                error = ResManager.loadKDString("计划建议批量修改失败：默认计划日历未设置。", "PlanOrderBatchUpdateService_22", "mpscmm-msplan-formplugin");
                return error;
            }
            // A preparation date that is not a working day is moved to the next working day before
            // the offset.
            Integer index = getIndex(dateIndexMap, orderDate, workDate);
            if (index == null) {
                // 计划建议编码【%s】计划准备日期是默认计划日历范围之外的日期。
                error = ResManager.loadKDString("计划建议批量修改失败：计划建议编码【%s】计划准备日期是默认计划日历范围之外的日期。", "PlanOrderBatchUpdateService_4", "mpscmm-msplan-formplugin");
                return error;
            }
            // For example, a preparation date at index 20 with 2 days of preprocessing gives the
            // start date stored at index 22.
            Integer newIndex = index + days;
            // 获取计划开始日期
            String startDateStr = indexdateMap.get(newIndex);
            if (startDateStr == null) {
                // 计划建议编码【%s】计划开始日期是默认计划日历范围之外的日期。
                error = ResManager.loadKDString("计划建议批量修改失败：计划建议编码【%s】计划开始日期是默认计划日历范围之外的日期。", "PlanOrderBatchUpdateService_5", "mpscmm-msplan-formplugin");
                return error;
            }
            Date startDate = parseDate(startDateStr);
            if (startDate == null) {
                // 计划建议编码【%s】计划开始日期格式转换错误。
                error = ResManager.loadKDString("计划建议批量修改失败：计划建议编码【%s】计划开始日期格式转换错误。", "PlanOrderBatchUpdateService_24", "mpscmm-msplan-formplugin");
                return error;
            }
            data.set("startdate", startDate);
        }
        return error;
    }

    /**
     * Sets enddate from the start date and the material's lead time, and moves component required
     * dates for non-purchased materials.
     */
    private String dealDataAfterStartDate(DynamicObject data, Object newValue, DynamicObject materialPlan, WorkDayResult workDate) {
        String error = "";
        // Without a material plan, the end date and every component required date become the start
        // date, with no calendar check.
        if (materialPlan == null) {
            // 无计划物料 计划完成日期 = 计划开始日期
            data.set("enddate", newValue);

            //  计划建议子项的要求日期=计划开始日期
            DynamicObjectCollection planOrderEntrys = data.getDynamicObjectCollection("entryentity");

            for (int j = 0; j < planOrderEntrys.size(); j++) {
                DynamicObject planOrderEntry = planOrderEntrys.get(j);
                planOrderEntry.set("entryrequiredate", newValue);
            }
            return error;
        }
        Date startDate = (Date) newValue;
        Map<String, Integer> dateIndexMap = workDate.getDateIndexMap();
        Map<Integer, String> indexdateMap = workDate.getIndexdateMap();
        // The calendar lookup happens before the purchased branch, so purchased materials also
        // need a calendar and an in-range start date.
        if (dateIndexMap == null) {
            // 默认计划日历未设置。
            error = ResManager.loadKDString("计划建议批量修改失败：默认计划日历未设置。", "PlanOrderBatchUpdateService_22", "mpscmm-msplan-formplugin");
            return error;
        }
        Integer index = getIndex(dateIndexMap, startDate, workDate);
        if (index == null) {
            // 计划建议编码【%s】计划开始日期是默认计划日历范围之外的日期。
            error = ResManager.loadKDString("计划建议批量修改失败：计划建议编码【%s】计划开始日期是默认计划日历范围之外的日期。", "PlanOrderBatchUpdateService_22", "mpscmm-msplan-formplugin");
            return error;
        }

        // 物料属性
        String materialattr = materialPlan.getString("materialattr");
        // 提前期类型
        String leadtimetype = materialPlan.getString("leadtimetype");
        // 固定提前期
        BigDecimal fixedleadtime = materialPlan.getBigDecimal("fixedleadtime");
        // 变动提前期
        BigDecimal changeleadtime = materialPlan.getBigDecimal("changeleadtime");
        // 变动提前期批量
        BigDecimal changebatchqty = materialPlan.getBigDecimal("changebatch");
        // 提前期
        BigDecimal leadtime = BigDecimal.ZERO;
        // Type "A" uses the fixed lead time directly. For example, 1.5 becomes 2 days after
        // rounding up below.
        if (StringUtils.equalsIgnoreCase("A", leadtimetype)) {
            leadtime = fixedleadtime;
        } else if (StringUtils.equalsIgnoreCase("B", leadtimetype)) {
            // Type "B" scales the variable lead time by the order quantity.
            BigDecimal orderqty = data.getBigDecimal("orderqty");
            // 变动提前期随订单数量变化，订单数量必须大于0
            if (orderqty.compareTo(BigDecimal.ZERO) <= 0) {
                error = ResManager.loadKDString("计划建议批量修改失败：计划建议编码【%s】当物料有变动提前期，请先录入订单数量。", "PlanOrderBatchUpdateService_6", "mpscmm-msplan-formplugin");
                return error;
            }
            // Variable lead time is order quantity times the variable lead time divided by the
            // batch, rounded up at the product's scale. For example, 130 × 2 / 100 = 2.6, which
            // becomes 3 days below. Any leadtimetype other than A or B leaves the lead time
            // at zero, so the end date falls on the start date's calendar index.
            leadtime = orderqty.multiply(changeleadtime).divide(changebatchqty, RoundingMode.UP);
        }

        int days = leadtime.setScale(0, RoundingMode.UP).intValue();
        // For purchased materials only enddate changes here. Component required dates are left as
        // they were.
        if (MaterialAttrEnum.PURCHASEDPART.getValue().equals(materialattr)) {
            Date endDate = PlanOrderHelper.getDate(startDate, days);
            data.set("enddate", endDate);
        } else {
            // A start date that is not a working day was already moved forward by getIndex, so the
            // offset counts from that working day.
            Integer newIndex = index + days;
            // 获取计划完成日期
            String endDateStr = indexdateMap.get(newIndex);
            if (endDateStr == null) {
                // 计划建议编码【%s】计划完成日期是默认计划日历范围之外的日期。
                error = ResManager.loadKDString("计划建议批量修改失败：计划建议编码【%s】计划完成日期是默认计划日历范围之外的日期。", "PlanOrderBatchUpdateService_20", "mpscmm-msplan-formplugin");
                return error;
            }
            Date endDate = parseDate(endDateStr);
            if (endDate == null) {
                // 计划建议编码【%s】计划完成日期格式转换错误。
                error = ResManager.loadKDString("计划建议批量修改失败：计划建议编码【%s】计划完成日期格式转换错误。", "PlanOrderBatchUpdateService_21", "mpscmm-msplan-formplugin");
                return error;
            }
            data.set("enddate", endDate);

            DynamicObjectCollection planOrderEntrys = data.getDynamicObjectCollection("entryentity");

            // Component dates are recomputed from the raw start date, not from the adjusted
            // calendar index.
            for (int j = 0; j < planOrderEntrys.size(); j++) {
                DynamicObject planOrderEntry = planOrderEntrys.get(j);
                // 修改子项的需求日期
                recalCulationDate(planOrderEntry, startDate, materialattr, workDate);
            }
        }
        return error;
    }


    /**
     * Returns the date's work-calendar index. If the date is not a working day, it returns the
     * index of the next listed date up to the calendar end. Otherwise it returns null, which
     * callers report as out of calendar range.
     */
    private Integer getIndex(Map<String, Integer> dateIndexMap, Date date, WorkDayResult workDate) {
        // The calendar end bounds the forward search below.
        Date endDate = workDate.getEndDate();
        // The date string must match the keys of dateIndexMap for a direct hit.
        String dateStr = PlanOrderHelper.formatDateTime(date);
        Integer index = dateIndexMap.get(dateStr);
        if (index == null) {
            Long endDateLong = endDate.getTime();
            Long dateLong = date.getTime();
            // Counts the whole days from the date to the calendar end, truncated. The forward
            // search below then tries date+1 through date+days, the end included. For a date 3 days
            // before the end, it checks +1 to +3. A date after the calendar end gives a negative count,
            // so the search does not run and null is returned.
            long days = (endDateLong - dateLong) / 24 / 60 / 60 / 1000;
            // 日期不在日历中时，向后查找最近的日历日期
            for (int i = 1; i <= days; i++) {
                // Each step adds i days to the original date, so later steps do not build on
                // earlier ones.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.DATE, i);
                Date newdate = calendar.getTime();
                String newDateStr = PlanOrderHelper.formatDateTime(newdate);
                index = dateIndexMap.get(newDateStr);
                if (index != null) {
                    return index;
                }
            }
            // Reached only when no later date up to the calendar end is listed, so this returns
            // null.
            return index;
        }
        return index;
    }

    /**
     * Sets availabledate from the end date plus inspection and post-processing time. It returns ""
     * or an error template.
     */
    private String dealDataAfterEndDate(DynamicObject data, Object newValue, DynamicObject materialPlan, WorkDayResult workDate) {
        String error = "";
        // Without a material plan, the available date equals the end date.
        if (materialPlan == null) {
            // 无计划物料 计划建议可用日期 = 计划完成日期
            data.set("availabledate", newValue);
            return error;
        }

        String materialattr = materialPlan.getString("materialattr");
        // 检验周期
        BigDecimal testleadtime = materialPlan.getBigDecimal("inspectionleadtime");
        // 后处理时间
        BigDecimal postprocessingtime = materialPlan.getBigDecimal("postprocessingtime");
        // 总提前期
        Integer days = testleadtime.add(postprocessingtime).setScale(0, RoundingMode.UP).intValue();

        Date endDate = (Date) newValue;
        // Purchased materials add calendar days with no calendar range check.
        if (MaterialAttrEnum.PURCHASEDPART.getValue().equals(materialattr)) {
            Date availableDate = PlanOrderHelper.getDate(endDate, days);
            data.set("availabledate", availableDate);
        } else {
            Map<String, Integer> dateIndexMap = workDate.getDateIndexMap();
            Map<Integer, String> indexdateMap = workDate.getIndexdateMap();
            if (dateIndexMap == null) {
                // 默认计划日历未设置。
                error = ResManager.loadKDString("计划建议批量修改失败：默认计划日历未设置。", "PlanOrderBatchUpdateService_22", "mpscmm-msplan-formplugin");
                return error;
            }
            // An end date that is not a working day starts counting from the next working day.
            Integer index = getIndex(dateIndexMap, endDate, workDate);
            if (index == null) {
                // 计划建议编码【%s】计划可用日期是默认计划日历范围之外的日期。
                error = ResManager.loadKDString("计划建议批量修改失败：计划建议编码【%s】计划可用日期是默认计划日历范围之外的日期。", "PlanOrderBatchUpdateService_17", "mpscmm-msplan-formplugin");
                return error;
            }

            // For example, an end date at index 30 with 2 days gives the available date stored at
            // index 32.
            Integer newIndex = index + days;
            String availableDateStr = indexdateMap.get(newIndex);
            if (availableDateStr == null) {
                // 计划建议编码【%s】计划可用日期是默认计划日历范围之外的日期。
                error = ResManager.loadKDString("计划建议批量修改失败：计划建议编码【%s】计划可用日期是默认计划日历范围之外的日期。", "PlanOrderBatchUpdateService_18", "mpscmm-msplan-formplugin");
                return error;
            }

            Date availableDate = parseDate(availableDateStr);
            if (availableDate == null) {
                // 计划建议编码【%s】计划可用日期格式转换错误。
                error = ResManager.loadKDString("计划建议批量修改失败：计划建议编码【%s】计划可用日期格式转换错误。", "PlanOrderBatchUpdateService_19", "mpscmm-msplan-formplugin");
                return error;
            }
            data.set("availabledate", availableDate);
        }
        return error;
    }

    /**
     * Multiplies the stored order quantity by the stored yield. For example, 20 × 0.9 gives 18.0.
     */
    private void dealDataAfterYield(DynamicObject data) {
        data.set("endproqty", data.getBigDecimal("orderqty").multiply(data.getBigDecimal("yield")));
    }

    /**
     * Called after the type was set to purchased. The order then keeps no BOM link and no
     * components in the save.
     */
    private void dealDataAfterOrderType(DynamicObject data) {
        //  清除ECN版本、BOM及展开日期
        data.set("ecnversion", null);

        // The BOM is cleared together with the ECN version, so no link to the old BOM remains.
        data.set("bom", null);

        // The BOM unfold date is cleared with the BOM it belonged to.
        data.set("unfoldbomdate", null);

        //  计划建议子项的清除
        DynamicObjectCollection dynamicObjectCollection = data.getDynamicObjectCollection("entryentity");
        // Removes every component entry, so the saved order has no component rows.
        if (!dynamicObjectCollection.isEmpty()) {
            dynamicObjectCollection.clear();
        }
    }

}
