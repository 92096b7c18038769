/*
 * Solves one DuctState in place and returns it; solve routes it to computeStandard unless
 * state.alternate is set. The standard path takes a base size from computeBase, derives flow and
 * density from it and state.extraction, then fires two listener callbacks. The alternate path
 * rewrites the estimates and extraction according to alternateMode, then fires four callbacks. A
 * null listener skips the callbacks but not the arithmetic.
 */
package app.brew;

public class StandardBrewCalculator extends BrewMath implements StepSolver {

    public BrewStageListener listener = null;

    private DuctState computeStandard(DuctState state) {

        float base = computeBase(state);

        // The local flow keeps the unscaled result. state.flow is written here and, for mode 0,
        // overwritten below.
        float flow = state.flow = computeFlow(f100, base, state.extraction);

        // With mode 0 (flex) the raw flow is multiplied by the dampener, 1.83; other modes keep it as
        // computed.
        if (state.mode == 0) {
            state.flow = scaleBy( flow );
        }

        state.density = computeDensity(base, state.extraction);

        if ( listener != null) {
            listener.onStandardComputed(state);
            listener.onStandardApplied(state);
        }

        return state;
    }

    @Deprecated
    private DuctState computeAlternate(DuctState state) {
        float flow = state.flow;
        float density = state.density;
        float timeScaled = state.extraction;

        if (state.alternateMode == 3) {
            // The diameter is rounded before the area is taken, so extraction becomes the area of a
            // whole number of 24ths.
            float roundedDiameter = state.primaryEstimate = Math.round(computeDiameter(timeScaled, density));
            // The value is already whole, so this equals primaryEstimate.
            state.secondaryEstimate = Math.round(roundedDiameter);
            state.extraction = computeArea(density, roundedDiameter);
        }

        // Modes other than 2 and 3 leave the state unchanged, yet the four callbacks still run.
        if (state.alternateMode == 2) {
            state.primaryEstimate = Math.round(computeRatioPower(timeScaled, flow, f100, 0.398f));
            timeScaled = computeRatioPower(timeScaled, flow, f100, 0.38f);
            state.secondaryEstimate = Math.round(timeScaled);
            state.extraction = computeExtraction(timeScaled, flow, f100, 0.38f);
        }


        notifyListeners(state, listener);

        return state;
    }

    private void notifyListeners(DuctState state, BrewStageListener listener) {
        if ( listener != null) {
            listener.onAlternateComputed(state);
            listener.onAlternateApplied(state);
            listener.onAlternateRefreshed(state);
            listener.onAlternateFinished(state);
        }
    }

    @Override
    public DuctState solve(DuctState state) {

        if (state.alternate) {
            return computeAlternate(state);
        }

        return computeStandard(state);
    }

}
