package app.chart.provider;

import components.DataSetContainer;
import chartdata.CombinedChartData;
import chartutil.ValueFormatter;

public interface ViewportDataProvider extends ChartDataProvider {

    boolean isDataSetVisible(DataSetContainer.DataSet dataSet);

    ValueFormatter getFormatter(DataSetContainer.DataSet dataSet);

    /**
     * Narrows the inherited getData() to CombinedChartData as a covariant return type.
     */
    CombinedChartData getData();

    float getLowestVisibleX();

    float getHighestVisibleX();
}
