/*
 * Computes return-duct values on a shared DuctState with inherited helpers, choosing direction by
 * state.alternate. The pressure path derives extraction and flow from a base value and density;
 * the flow path works back from extraction and density to a rounded large size, then flow, a
 * rounded small size and a step range. Each path mutates and returns the same state and reports
 * stages in a fixed order only when a listener is set.
 */
package app.brew;

/**
 * Return duct calculations
 */
public class ReturnSolver extends BrewMath implements StepSolver {

    public BrewStageListener listener = null;

    /**
     * Calculate in normal order
     */
    private DuctState solveByPressure(DuctState state) {
        float base = computeBase(state);
        state.extraction = computeArea(state.density, base);
        state.flow = computeFlowAlt(100.0f, base, state.density);
        // Mode 0 scales the flow
        if (state.mode == 0)
            state.flow = scaleBy(state.flow);
        if (listener != null) {
            // Both stages are reported after extraction and flow are final.
            listener.onStageJ(state);
            listener.onStageC(state);
        }
        return state;
    }

    /**
     * Calculate in reverse order, rounding to the duct size lists
     */
    private DuctState solveByFlow(DuctState state) {
        DuctCalculator calculator = new DuctCalculator();
        // Rounding comes before the flow step, so flow uses a standard size rather than the raw
        // diameter.
        state.largeSize = calculator.roundLarge(computeDiameter(state.extraction, state.density));
        state.flow = computeFlowAlt(100.0f, state.largeSize, state.density);

        // Depends on the flow just computed from the rounded large size, so it must follow it.
        state.smallSize = calculator.roundSmall(computeRatioPower(state.extraction, state.flow,
                100.0f, 0.398f));
        state.step = buildSizeRange(state.largeSize, state.extraction, state.density);
        notifyListeners(state, listener);

        return state;
    }

    @Override
    public DuctState solve(DuctState state) {
        if (state.alternate) {
            return solveByFlow(state);
        } else {
            return solveByPressure(state);
        }
    }

    protected void notifyListeners(DuctState state, BrewStageListener listener) {
        if (listener != null) {
            // Fill in sequence
            listener.onStageC(state);
            listener.onStageH(state);
            listener.onStageG(state);
            listener.onStageB(state);
        }
    }
}
