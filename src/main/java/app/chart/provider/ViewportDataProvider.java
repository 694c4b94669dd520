package app.chart.provider;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.CombinedData;
import app.chart.format.ValueFormatter;

public interface ViewportDataProvider extends ChartDataProvider {

    boolean isDataSetVisible(DataSet dataSet);

    ValueFormatter getFormatter(DataSet dataSet);

    /**
     * Narrows the inherited getData() to CombinedData as a covariant return type.
     */
    CombinedData getData();

    float getLowestVisibleX();

    float getHighestVisibleX();
}
