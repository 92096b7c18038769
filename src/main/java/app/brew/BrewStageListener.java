package app.brew;

/**
 * Stage callbacks from StandardBrewCalculator; each receives the state it has just changed.
 */
public interface BrewStageListener {
    void onFrictionResult(DuctState state);
    void onPressureResult(DuctState state);
    void onWidthLabelResult(DuctState state);
    void onAirflowResult(DuctState state);
    void onTypeResult(DuctState state);
    void onSizeSelected(DuctState state);

    // The stages by the names the calculators call them.
    default void onStandardComputed(DuctState state) { onFrictionResult(state); }
    default void onStandardApplied(DuctState state) { onPressureResult(state); }
    default void onAlternateFinished(DuctState state) { onSizeSelected(state); }
    default void onAlternateRefreshed(DuctState state) { onTypeResult(state); }
    default void onAlternateApplied(DuctState state) { onAirflowResult(state); }
    default void onAlternateComputed(DuctState state) { onPressureResult(state); }

    // The solvers' stage letters: J the first result, Y (supply) and C (return) the panel value,
    // then H, G, B in fill order.
    default void onStageJ(DuctState state) { onFrictionResult(state); }
    default void onStageY(DuctState state) { onPressureResult(state); }
    default void onStageC(DuctState state) { onWidthLabelResult(state); }
    default void onStageH(DuctState state) { onAirflowResult(state); }
    default void onStageG(DuctState state) { onTypeResult(state); }
    default void onStageB(DuctState state) { onSizeSelected(state); }
}
