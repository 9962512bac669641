/*
 * Carries one org's work calendar as PlanOrderHelper.getWorkDate builds it. The two maps are
 * inverses: a work day's text gives its zero-based index, and that index gives the same text back.
 * When no calendar is found, none of the setters are called, so all four fields stay null.
 */
package kd.mpscmm.common.entity.planorder;

import java.util.Date;
import java.util.Map;

/**
 * 组织的工作日历：起止日期，工作日到序号、序号到工作日的映射（日期为 PlanOrderHelper.formatDateTime 的格式）；
 * 未设置日历时映射为空
 */
public class WorkDayResult {

    private Date startDate;
    private Date endDate;
    /**
     * Keys include the time of day, so a lookup must format its date with formatDateTime.
     */
    private Map<String, Integer> dateIndexMap;
    /**
     * Indexes run from 0 to the number of work days minus 1, with no gaps.
     */
    private Map<Integer, String> indexdateMap;

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Map<String, Integer> getDateIndexMap() {
        return dateIndexMap;
    }

    public void setDateIndexMap(Map<String, Integer> dateIndexMap) {
        this.dateIndexMap = dateIndexMap;
    }

    public Map<Integer, String> getIndexdateMap() {
        return indexdateMap;
    }

    public void setIndexdateMap(Map<Integer, String> indexdateMap) {
        this.indexdateMap = indexdateMap;
    }
}
