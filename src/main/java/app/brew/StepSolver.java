package app.brew;

/**
 * Interface for step calculator
 */
public interface StepSolver {
    /**
     * Solves a duct state and returns it; implementations update the given object.
     */
    DuctState solve(DuctState state);
}
