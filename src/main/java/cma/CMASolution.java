/*
 * Stores a copy of the point, and getX() hands out another copy, so neither the strategy's later
 * updates nor a caller's edits change a stored solution.
 */
package cma;

/**
 * A point with its fitness and the number of the evaluation that gave it.
 */
public class CMASolution {
	
	private double[] x;
	private double fitness;
	private long evaluation;
	
	CMASolution(double[] x, double fitness, long evaluation) {
		this.x = x.clone();
		this.fitness = fitness;
		this.evaluation = evaluation;
	}
	
	public double[] getX() {
		return x.clone();
	}
	
	public double getFitness() {
		return fitness;
	}
	
	public long getEvaluationNumber() {
		return evaluation;
	}
}
