package kd.mpscmm.msplan.formplugin.planexecute;

import static kd.mpscmm.example.PlanOrderBatchUpdateExample.batchUpdate;
import static kd.mpscmm.example.PlanOrderBatchUpdateExample.describe;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.DataStore;

/**
 * On the example's sample data: a work calendar of 2024-06-03 (Mon) to 2024-06-17 (Mon) without weekends; PO-001 a
 * fabricated draft (its third component row names a replacement plan and needs 0), PO-002 a purchased draft computed
 * by the system, PO-003 audited, PO-004 a draft without its unit.
 */
class PlanOrderBatchUpdateServiceTest {

    private Map<String, Object> result;

    @BeforeEach
    void load() {
        DataStore.clear();
        DataStore.load("sample/planorder.json");
    }

    private void update(String field, Object value, Long... ids) {
        result = batchUpdate(field, value, ids);
    }

    private String error(long id) {
        return ((Map<Long, String>) result.get("error")).get(id);
    }

    private static String order(long id) {
        return describe(DataStore.find("msplan_planorder", id));
    }

    /**
     * Each case: field, new value, bill id, and the text that the bill's error, or without one its saved order, shows.
     */
    private void expect(Object[]... cases) {
        for (Object[] c : cases) {
            long id = (Long) c[2];
            update((String) c[0], c[1], id);
            String shown = error(id) == null ? order(id) : error(id);
            assertTrue(shown.contains((String) c[3]), shown);
        }
    }

    private static final String PO1 = "PO-001: type 10030, track T1, ecn V1, bom BOM-A, bom date 06-03; ";

    @Test
    void batchUpdateSavesTheDraftOrdersItMayChangeAndReportsEachOther() {
        update("tracknumber", "T9", 1L, 2L, 3L);

        assertEquals(Collections.singletonList(1L), result.get("success"));
        assertTrue(error(2).contains("【PO-002】数据来源=计算产生不允许修改"));
        assertTrue(error(3).contains("单据状态要为暂存状态"));
        assertTrue(order(1).contains("track T9"));
        assertTrue(order(2).contains("track T2"));
    }

    @Test
    void orderTypeChangesOnlyFromMadeToPurchasedClearingTheBomData() {
        expect(new Object[]{"ordertype", "10050", 2L, "不支持从外购修改成自制、外协"},
                new Object[]{"ordertype", "10050", 1L, "type 10050, track T1, ecn V1, bom BOM-A, bom date 06-03;"});
        assertTrue(order(2).contains("type 10040"));

        update("ordertype", "10040", 1L);
        assertEquals("PO-001: type 10040, track T1, ecn null, bom null, bom date -; dates 06-03 06-04 06-06 06-07; "
                + "qty 100, end 95; rows [co-product 10]", order(1));
    }

    @Test
    void datesCascadeThroughTheWorkCalendarForMadePartsAndByCalendarDaysForPurchasedOnes() {
        // preparation Friday + 1 working day, start + 2 (fixed lead time), end + 0.5 + 0.5 rounded up; rows start + theirs
        update("orderdate", Date.valueOf("2024-06-07"), 1L);
        assertEquals(PO1 + "dates 06-07 06-10 06-12 06-13; qty 100, end 95; "
                + "rows [06-11 200, 06-12 50, 06-10 0 (replacement plan RP-A), co-product 10]", order(1));

        expect(
                // a Saturday start counts from Monday
                new Object[]{"startdate", Date.valueOf("2024-06-08"), 1L, "dates 06-07 06-08 06-12 06-13"},
                // purchased: variable lead time 130 x 2 / 100 = 2.6, so 3 days, then 1 day of inspection, weekends counted
                new Object[]{"startdate", Date.valueOf("2024-06-06"), 2L, "dates 06-03 06-06 06-09 06-10"},
                new Object[]{"enddate", Date.valueOf("2024-06-14"), 1L, "dates 06-07 06-08 06-14 06-17"});
    }

    @Test
    void aDayOffBeforeTheCalendarsLastWorkingDayIsInsideTheCalendar() {
        // Sunday 06-16, the calendar ending on Monday 06-17
        update("startdate", Date.valueOf("2024-06-16"), 2L);
        assertEquals(Collections.singletonList(2L), result.get("success"));
        assertTrue(order(2).contains("dates 06-03 06-16 06-19 06-20"));
    }

    @Test
    void orderQuantityRoundsToTheUnitAndRescalesRowsUnlessMaterialsAreLocked() {
        // the row with a replacement plan and a requirement of 0 is skipped: kept as 0, where rescaling would give 0.00
        update("orderqty", new BigDecimal("120.005"), 1L);
        assertEquals(PO1 + "dates 06-03 06-04 06-06 06-07; qty 120.01, end 114.0095; "
                + "rows [06-05 240.02, 06-06 60.01, 06-04 0 (replacement plan RP-A), co-product 12.001]", order(1));

        update("yield", new BigDecimal("0.9"), 1L);
        assertTrue(order(1).contains("qty 120.01, end 108.009;"));

        DynamicObject locked = DataStore.find("msplan_planorder", 1L);
        locked.set("materiallock", true);
        DataStore.save(new DynamicObject[]{locked});
        update("orderqty", new BigDecimal("50"), 1L);
        assertTrue(order(1).endsWith("rows [06-05 240.02, 06-06 60.01, 06-04 0 (replacement plan RP-A), co-product 5.000]"));
    }

    @Test
    void errorsAreReportedPerBillAndFailedBillsAreNotSaved() {
        update("remark", "x", 1L, 2L);
        assertEquals(Collections.emptyList(), result.get("success"));
        assertEquals(Arrays.asList(1L, 2L), Arrays.asList(((Map<Long, String>) result.get("error")).keySet().toArray()));

        update("ecnversion", "V2", 2L, 4L);
        assertEquals(Collections.singletonList(2L), result.get("success"));
        assertTrue(error(4).startsWith("计划建议批量修改保存失败：计划建议编码:PO-004“计量单位”为必录项。"));

        expect(new Object[]{"enddate", Date.valueOf("2024-06-03"), 1L, "计划完成日期必须大于计划开始日期"},
                new Object[]{"enddate", Date.valueOf("2024-06-20"), 1L, "计划完成日期是默认计划日历范围之外的日期"},
                new Object[]{"startdate", Date.valueOf("2024-06-02"), 2L, "计划开始日期必须大于计划准备日期"},
                // start 06-14 + 2 working days runs past the calendar
                new Object[]{"startdate", Date.valueOf("2024-06-14"), 1L, "【PO-001】计划完成日期是默认计划日历范围之外的日期"},
                new Object[]{"orderqty", "5", 1L, "订单数量类型错误"});
        assertTrue(order(1).startsWith(PO1 + "dates 06-03 06-04 06-06 06-07; qty 100,"));
    }
}
