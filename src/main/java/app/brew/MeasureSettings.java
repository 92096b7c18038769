/*
 * Settings seen by the ductulator screen. Metric follows from the imperial flag, so
 * implementations supply only usesImperialUnits and isHelpVisible.
 */
package app.brew;

/**
 * The ductulator screen's unit and help settings; metric whenever imperial units are off.
 */
public interface MeasureSettings extends MetricSource {

    boolean isHelpVisible();

    boolean usesImperialUnits();

    @Override
    default boolean isMetric() {
        return !usesImperialUnits();
    }
}
