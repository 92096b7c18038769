package app.brew;

/**
 * Stage callbacks from StandardBrewCalculator; each receives the state it has just changed.
 */
public interface BrewStageListener {
    void onStandardComputed(DuctState state);
    void onStandardApplied(DuctState state);
    void onAlternateFinished(DuctState state);
    void onAlternateRefreshed(DuctState state);
    void onAlternateApplied(DuctState state);
    void onAlternateComputed(DuctState state);
}
