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

    // The stages by the names the calculators call them: each shows the value the solver has just
    // worked out (friction rate, then velocity, from a size and an airflow).
    default void onStandardComputed(DuctState state) { onPressureResult(state); }
    default void onStandardApplied(DuctState state) { onAirflowResult(state); }
    default void onAlternateFinished(DuctState state) { onSizeSelected(state); }
    default void onAlternateRefreshed(DuctState state) { onTypeResult(state); }
    default void onAlternateApplied(DuctState state) { onAirflowResult(state); }
    default void onAlternateComputed(DuctState state) { onPressureResult(state); }

    // The solvers' stage letters: J the airflow, Y (supply) the velocity and C (return) the
    // friction rate they computed, then H, G, B the sizes in fill order.
    default void onStageJ(DuctState state) { onFrictionResult(state); }
    default void onStageY(DuctState state) { onAirflowResult(state); }
    default void onStageC(DuctState state) { onPressureResult(state); }
    default void onStageH(DuctState state) { onWidthLabelResult(state); }
    default void onStageG(DuctState state) { onTypeResult(state); }
    default void onStageB(DuctState state) { onSizeSelected(state); }
}
