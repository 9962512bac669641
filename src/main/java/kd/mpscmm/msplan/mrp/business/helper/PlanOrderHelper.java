/*
 * Static helpers for plan orders: the fields to load, an org's work calendar as index maps, day
 * arithmetic, date formatting, and rescaling of co-product and demand quantities. getWorkDate keys
 * its maps with formatDateTime, so a date must be formatted the same way before it is looked up.
 * The calendar maps let a caller step by work days, while getDate steps by calendar days.
 */
package kd.mpscmm.msplan.mrp.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.property.DecimalProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.common.entity.planorder.WorkDayResult;

/**
 * 计划建议帮助类
 */
public class PlanOrderHelper {

    /**
     * Includes the time, so two dates on the same day with different times give different keys.
     */
    private static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 计划建议批量修改时加载的字段
     */
    public static String getPlanOrderSelectFields() {
        // Entry fields are prefixed with "entryentity." so the entry rows are loaded with the
        // order.
        return "id,billno,billstatus,proorpurorg,materialplanid,ordertype,yield,tracknumber,orderdate,startdate,enddate,"
                + "availabledate,orderqty,endproqty,unit,materiallock,bom,unfoldbomdate,entryentity.entryrequiredate,"
                + "entryentity.entryleadtime,entryentity.entryreplaceplan,entryentity.entryrequireqty";
    }

    /**
     * 组织的工作日历（mpdm_workcalendar）：工作日按日期排序后从0起编号；组织没有可用日历时映射为空
     */
    public static WorkDayResult getWorkDate(Long orgId) {
        WorkDayResult result = new WorkDayResult();
        // Only enabled calendars of the org, with enable stored as the string "1".
        DynamicObject[] calendars = BusinessDataServiceHelper.load("mpdm_workcalendar", "id,startdate,enddate,entryentity.workdate",
                new QFilter("createorg", "=", orgId).and("enable", "=", "1").toArray());
        if (calendars.length == 0) {
            // With no calendar, the dates and both maps stay null.
            return result;
        }
        // If several calendars match, only the first loaded one is used.
        DynamicObject calendar = calendars[0];
        result.setStartDate(calendar.getDate("startdate"));
        result.setEndDate(calendar.getDate("enddate"));
        List<Date> workDates = new ArrayList<>();
        for (DynamicObject row : calendar.getDynamicObjectCollection("entryentity")) {
            workDates.add(row.getDate("workdate"));
        }
        // A null comparator sorts the dates in their natural order, earliest first.
        workDates.sort(null);
        Map<String, Integer> dateIndexMap = new HashMap<>();
        Map<Integer, String> indexdateMap = new HashMap<>();
        // For example, with weekends left out, 06-03 to 06-07 get indexes 0 to 4 and Monday 06-10
        // gets 5.
        for (int i = 0; i < workDates.size(); i++) {
            String date = formatDateTime(workDates.get(i));
            dateIndexMap.put(date, i);
            indexdateMap.put(i, date);
        }
        result.setDateIndexMap(dateIndexMap);
        result.setIndexdateMap(indexdateMap);
        return result;
    }

    /**
     * 日期加上天数（自然日）
     */
    public static Date getDate(Date date, int days) {
        // Uses the default time zone; negative days move backwards, and the time of day is kept.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    public static String formatDateTime(Date date) {
        // A new formatter per call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat(DATETIME_PATTERN).format(date);
    }

    /**
     * 联副产品数量 = 单位联副产品数量 × 新订单数量
     */
    public static void recalCulationCopentrysQty(DynamicObjectCollection copEntrys, BigDecimal newOrderQty) {
        for (DynamicObject copEntry : copEntrys) {
            // No rounding: a unit quantity of 0.5 with a new order quantity of 120.005 gives
            // 60.0025.
            copEntry.set("copentryallqty", copEntry.getBigDecimal("copentryqty").multiply(newOrderQty));
        }
    }

    /**
     * 子项毛需求数量按订单数量的变化同比例重算：原毛需求 × 新订单数量 / 原订单数量，按字段精度四舍五入；
     * 原订单数量为0时无法折算，保持不变
     */
    public static void recalCulationQty(DynamicObject srcEntry, DynamicObject planOrder, DynamicObject entry, int index,
                                        BigDecimal newOrderQty, BigDecimal oldOrderQty) {
        // A null old quantity also leaves the row unchanged.
        if (oldOrderQty == null || oldOrderQty.signum() == 0) {
            return;
        }
        // Scale of the target row's required-quantity field, for example 2.
        int scale = ((DecimalProp) entry.getDataEntityType().getProperty("entryrequireqty")).getScale();
        // Multiplies before dividing so nothing is rounded early: 10 × 120.005 / 100 = 12.0005,
        // which becomes 12.00 at scale 2.
        BigDecimal requireQty = srcEntry.getBigDecimal("entryrequireqty").multiply(newOrderQty)
                .divide(oldOrderQty, scale, RoundingMode.HALF_UP);
        entry.set("entryrequireqty", requireQty);
    }
}
