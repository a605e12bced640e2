/*
 * Adapts SmokeFreeReport to the generic ModelDao for the SmokeMetrics table, converting through
 * the report's own ContentValues and its Cursor constructor. Saves made through updateById are
 * routed into saveMetric, which first raises the maximum smoke-free count to the stored one before
 * calling ModelDao's update. The "latest" report is the first element that findAll returns.
 */
package com.pelletix.us.QuittersCircle.database.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelletix.us.QuittersCircle.model.Identifiable;
import com.pelletix.us.QuittersCircle.model.report.SmokeFreeReport;

public class SmokeMetricsTable extends ModelDao {

    public SmokeMetricsTable(Context context) {
        super(context);
    }

    @Override
    protected ContentValues toValues(Identifiable metric) {
        return toContentValues((SmokeFreeReport) metric);
    }

    protected ContentValues toContentValues(SmokeFreeReport metric) {
        return metric.toContentValues();
    }

    protected SmokeFreeReport readMetric(Cursor cursor) {
        return new SmokeFreeReport(cursor);
    }

    @Override
    protected Identifiable fromCursor(Cursor cursor) {
        return readMetric(cursor);
    }

    /**
     * Saves the metric, keeping its maximum smoke-free count no lower than the stored one
     * @param metric
     * @return
     */
    public boolean saveMetric(SmokeFreeReport metric) {
        // Example: with a stored maximum of 7, a new count of 5 keeps 7, and a count of 9 stores
        // 9. A non-numeric count makes parseInt throw, and nothing is saved.
        int daysCount = Integer.parseInt(metric.getDaysSmokeFreeContCount());
        int maxCount = getLatest() != null ? getLatest().getMaxSmokeFreeCount() : 0;
        metric.setMaxSmokeFreeCount(daysCount > maxCount ? daysCount : maxCount);
        // Calls super.updateById because this class's updateById calls saveMetric again, which would recurse.
        return super.updateById(metric);
    }

    @Override
    public String getTableName() { return "SmokeMetrics"; }

    @Override
    public boolean updateById(Identifiable model) {
        return saveMetric((SmokeFreeReport) model);
    }

    public int getLatestValue() {
        return getLatest() != null ? getLatest().getMaxSmokeFreeCount() : 0;
    }

    /**
     * Goes through super.updateById, not saveMetric, so the zero is stored instead of being raised
     * back to the current count.
     */
    public void resetValue() {
        SmokeFreeReport metric = getLatest();
        if (metric != null) {
            metric.setMaxSmokeFreeCount(0);
            super.updateById(metric);
        }
    }

    public SmokeFreeReport getLatest() {
        // Which report counts as latest depends on the order findAll returns. The result is null
        // when the table is empty.
        return isEmpty() ? null : (SmokeFreeReport) findAll().get(0) ;
    }
}
