/*
 * The fields are package-visible so that Swarm and Neighborhood1D read and write them directly.
 */
package net.sourceforge.jswarm_pso;

/**
 * A particle: its position and velocity, and the best position it has found with its fitness.
 */
public class Particle {
	
	double[] position;
	double[] velocity;
	double[] bestPosition;
	/**
	 * Double.MAX_VALUE, so the first evaluation replaces it.
	 */
	double bestFitness = Double.MAX_VALUE;
	
	public Particle(int dimension) {
		position = new double[dimension];
		velocity = new double[dimension];
		bestPosition = new double[dimension];
	}
}
