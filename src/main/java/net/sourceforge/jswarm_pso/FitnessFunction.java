/*
 * Swarm calls evaluate() on each particle and, after a new best, getCurrentSimulatorOutput() for
 * that same evaluation.
 */
package net.sourceforge.jswarm_pso;

/**
 * What the swarm minimises: lower fitness is better.
 */
public abstract class FitnessFunction {
	
	public abstract double evaluate(double[] position);
	
	/**
	 * The simulator output of the evaluation just made, for its chart.
	 */
	public abstract String getCurrentSimulatorOutput();
}
