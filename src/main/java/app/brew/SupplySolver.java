/*
 * Computes supply-duct values on a shared DuctState with inherited helpers, choosing direction by
 * state.alternate. The velocity path derives extraction from a base value, flow and a
 * mode-dependent factor, then density from base and extraction. The friction path rounds small and
 * large sizes from extraction and flow with different exponents, then recomputes density from the
 * rounded large size and builds a step range. Each path mutates and returns the same state.
 */
package app.brew;

/**
 * Supply duct calculations
 */
public class SupplySolver extends BrewMath implements StepSolver {

    public BrewStageListener listener = null;

    /**
     * Calculate in normal order
     */
    private DuctState solveByVelocity(DuctState state) {
        float base = computeBase(state);
        state.extraction = computeExtraction(base, state.flow, 100.0f, extractionFactor(state.mode));
        // Needs the extraction set just above, so these two lines cannot swap.
        state.density = computeDensity(base, state.extraction);
        if (listener != null) {
            listener.onStageJ(state);
            listener.onStageY(state);
        }
        return state;
    }

    /**
     * Calculate in reverse order, rounding to the duct size lists
     */
    private DuctState solveByFriction(DuctState state) {
        DuctCalculator calculator = new DuctCalculator();
        state.smallSize = calculator.roundSmall(computeRatioPower(state.extraction,
                state.flow, 100.0f, 0.398f));
        state.largeSize = calculator.roundLarge(computeRatioPower(state.extraction,
                state.flow, 100.0f, 0.38f));

        // Uses the rounded large size, so density matches a standard duct rather than the raw
        // ratio.
        state.density = computeDensity(state.largeSize, state.extraction);
        state.step = buildSizeRange(state.largeSize, state.extraction, state.density);

        notifyListeners(state, listener);

        return state;
    }

    @Override
    public DuctState solve(DuctState state) {
        if (state.alternate) {
            return solveByFriction(state);
        } else {
            return solveByVelocity(state);
        }
    }

    protected void notifyListeners(DuctState state, BrewStageListener listener) {
        if (listener != null) {
            // Fill in sequence
            listener.onStageY(state);
            listener.onStageH(state);
            listener.onStageG(state);
            listener.onStageB(state);
        }
    }
}
