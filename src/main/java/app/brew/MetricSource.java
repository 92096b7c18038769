/*
 * Single query, isMetric, that RatioScale consults to pick its scale.
 */
package app.brew;

public interface MetricSource {
    boolean isMetric();
}
