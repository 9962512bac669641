/*
 * Runs PlanOrderBatchUpdateService over a list of field, value and order cases and prints each
 * result. Each case goes through update, which reloads the sample orders, so no case sees
 * another's saved changes. batchUpdate wraps the field key in an msplan_batchupdfield record, as
 * the batch-update form hands it over, calls the service, then prints the success ids, the error
 * messages, and each updated order through describe.
 */
package kd.mpscmm.example;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.standin.DataStore;
import kd.mpscmm.msplan.formplugin.planexecute.PlanOrderBatchUpdateService;

/**
 * Plan order batch update: plays the batch-update form, which hands the service the picked plan orders, the field and
 * the new value, on a work calendar of 2024-06-03 (Mon) to 2024-06-17 (Mon) without weekends.
 */
public class PlanOrderBatchUpdateExample {

    public static void run() {
        Start.title("Plan order batch update (PlanOrderBatchUpdateService)");
        // 10030 and 10040 are the MaterialAttrEnum codes for fabricated and purchased parts.
        update("ordertype", "10030", 2L);
        update("ordertype", "10040", 1L);
        update("yield", new BigDecimal("0.9"), 1L);
        update("tracknumber", "T9", 1L, 2L, 3L);
        // Wednesday 06-12 lies inside the work calendar.
        update("enddate", Date.valueOf("2024-06-12"), 1L);
        // 06-08 is a Saturday, so it is not a work day in the sample calendar.
        update("startdate", Date.valueOf("2024-06-08"), 1L);
        update("orderdate", Date.valueOf("2024-06-07"), 1L);
        // Three decimal places, to show how the saved quantity and the row quantities come out.
        update("orderqty", new BigDecimal("120.005"), 1L);
        update("ecnversion", "V2", 1L, 4L);
        update("remark", "x", 1L, 2L);
        // 06-20 falls after the calendar's last day, 06-17.
        update("enddate", Date.valueOf("2024-06-20"), 1L);
        // 06-16 is a Sunday.
        update("startdate", Date.valueOf("2024-06-16"), 2L);
    }

    private static void update(String field, Object value, Long... ids) {
        // Each case starts from the same freshly loaded orders.
        DataStore.clear();
        DataStore.load("sample/planorder.json");
        batchUpdate(field, value, ids);
    }

    /**
     * Runs one batch update as the batch-update form does, and prints the result and the saved orders.
     */
    public static Map<String, Object> batchUpdate(String field, Object value, Long... ids) {
        DynamicObject property = new DynamicObject(EntityMetadataCache.getDataEntityType("msplan_batchupdfield"));
        property.set("field", field);
        // The service reads the field key from the property record and gets the ids as a list of
        // Long.
        Map<String, Object> result = new PlanOrderBatchUpdateService().batchUpdate(Arrays.asList(ids), "msplan_planorder", property, value);
        System.out.println("-- " + field + " = " + value + " on " + Arrays.toString(ids) + ": success " + result.get("success"));
        ((Map<Long, String>) result.get("error")).forEach((id, error) -> System.out.println("   error " + id + ": " + error.trim()));
        // Each successful id is reloaded from the store, so the line shows what was saved rather
        // than what was sent.
        for (Object id : (List<?>) result.get("success")) {
            System.out.println("   " + describe(DataStore.find("msplan_planorder", id)));
        }
        return result;
    }

    /**
     * The order's type, track number, BOM data, dates (preparation, start, end, available), quantities and rows (with
     * their replacement plan).
     */
    public static String describe(DynamicObject order) {
        // An order without a BOM prints "bom null".
        DynamicObject bom = order.getDynamicObject("bom");
        List<String> rows = new ArrayList<>();
        // Each demand row prints its required date, its quantity and, if it has one, its
        // replacement plan number.
        for (DynamicObject row : order.getDynamicObjectCollection("entryentity")) {
            DynamicObject replacePlan = row.getDynamicObject("entryreplaceplan");
            rows.add(day(row.getDate("entryrequiredate")) + " " + row.get("entryrequireqty")
                    + (replacePlan == null ? "" : " (replacement plan " + replacePlan.get("number") + ")"));
        }
        for (DynamicObject row : order.getDynamicObjectCollection("copentry")) {
            rows.add("co-product " + row.get("copentryallqty"));
        }
        return order.get("billno") + ": type " + order.get("ordertype") + ", track " + order.get("tracknumber")
                + ", ecn " + order.get("ecnversion") + ", bom " + (bom == null ? null : bom.get("number"))
                + ", bom date " + day(order.getDate("unfoldbomdate")) + "; dates " + day(order.getDate("orderdate")) + " "
                + day(order.getDate("startdate")) + " " + day(order.getDate("enddate")) + " " + day(order.getDate("availabledate"))
                + "; qty " + order.get("orderqty") + ", end " + order.get("endproqty") + "; rows " + rows;
    }

    private static String day(java.util.Date date) {
        // A new formatter per call, because SimpleDateFormat is not thread-safe; a null date
        // prints "-".
        return date == null ? "-" : new SimpleDateFormat("MM-dd").format(date);
    }
}
