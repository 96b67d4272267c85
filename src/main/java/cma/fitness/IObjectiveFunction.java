package cma.fitness;

/**
 * The function that CMA-ES minimises, with the box its points must lie in.
 */
public interface IObjectiveFunction {
	
	/** The value to minimise at x. */
	double valueOf(double[] x);
	
	/** Whether x may be evaluated. */
	boolean isFeasible(double[] x);
	
	/** A feasible point made from x. */
	double[] adjustSolution(double[] x);
}
