/*
 * Each evolve() evaluates every particle in order, keeps each particle's best and the swarm's
 * best, then moves all particles towards their own best, the swarm's best and their
 * neighbourhood's best. The first evolve() also sets the start positions and velocities, so the
 * settings and setInit() must come before it. Two generators take part: ran, given by setInit(),
 * draws the start, and random, seeded by setSeed(), draws the update weights. Each new swarm best
 * is printed and charted through Graphics.
 */
package net.sourceforge.jswarm_pso;

import java.util.Random;

import graphics.Graphics;
import utils.DateUtil;

/**
 * A particle swarm that minimises the fitness function within [minPosition, maxPosition].
 */
public class Swarm {
	
	public static final int DEFAULT_NUMBER_OF_PARTICLES = 25;
	
	Particle[] particles;
	private FitnessFunction fitnessFunction;
	private Neighborhood1D neighborhood;
	private double neighborhoodIncrement, inertia, maxPosition, minPosition, maxMinVelocity;
	private double[] bestPosition;
	/**
	 * bestPosition stays null until the first evaluation, so toStringStats() needs an evolve()
	 * first.
	 */
	private double bestFitness = Double.MAX_VALUE;
	private Random random = new Random();
	private int seed, n, iteration, ngenes, ncells;
	private String init = "";
	private double[] fileParams;
	private Random ran;
	private double stDev;
	private boolean initialised = false;
	private Graphics gr = new Graphics();
	
	/**
	 * The particles take the sample's dimension.
	 */
	public Swarm(int numberOfParticles, Particle sample, FitnessFunction f) {
		particles = new Particle[numberOfParticles];
		for (int i = 0; i < numberOfParticles; i++)
			particles[i] = new Particle(sample.position.length);
		fitnessFunction = f;
	}
	
	/**
	 * Seeds the generator of the velocity updates; the seed is also the run number in chart names.
	 */
	public void setSeed(int seed) {
		this.seed = seed;
		random.setSeed(seed);
	}
	
	/**
	 * Positions start, for "gaussian", at the first n values of fileParams plus Gaussian noise of
	 * standard deviation stDev, otherwise uniform in [min, max]; both draw from ran.
	 */
	public void setInit(String init, double[] fileParams, Random ran, double stDev) {
		this.init = init;
		this.fileParams = fileParams;
		this.ran = ran;
		this.stDev = stDev;
	}
	
	private void initialise() {
		for (Particle p : particles) {
			for (int d = 0; d < n; d++) {
				if (init.equals("gaussian"))
					p.position[d] = clamp(fileParams[d] + ran.nextGaussian() * stDev, minPosition, maxPosition);
				else
					p.position[d] = minPosition + ran.nextDouble() * (maxPosition - minPosition);
				// Start velocities are uniform in [-maxMinVelocity, maxMinVelocity).
				p.velocity[d] = (2 * ran.nextDouble() - 1) * maxMinVelocity;
			}
		}
		initialised = true;
	}
	
	/**
	 * One generation: evaluates every particle, updates the bests, then moves the particles.
	 */
	public void evolve() {
		if (!initialised)
			initialise();
		for (Particle p : particles) {
			double fitness = fitnessFunction.evaluate(p.position);
			if (fitness < p.bestFitness) {
				p.bestFitness = fitness;
				p.bestPosition = p.position.clone();
			}
			// Checked in the same pass, so a particle later in the loop may replace a best set
			// earlier in it.
			if (fitness < bestFitness) {
				bestFitness = fitness;
				bestPosition = p.position.clone();
				System.out.println("[NEW BEST SOLUTION] " + iteration + " " + DateUtil.getDate("") + " " + fitness + " " + toString(bestPosition));
				System.out.flush();
				// Read straight after evaluate(), so the chart shows this particle's simulation.
				gr.createGraphic(seed, ngenes, ncells, 5, fitnessFunction.getCurrentSimulatorOutput(), iteration, DateUtil.getDate("graphic"), -1);
			}
		}
		// All neighbourhood bests are taken before any particle moves; the moves change positions
		// only, so every particle sees the bests of this generation.
		Particle[] neighbourBests = new Particle[particles.length];
		for (int i = 0; i < particles.length; i++)
			neighbourBests[i] = neighborhood.best(particles, i);
		for (int i = 0; i < particles.length; i++) {
			Particle p = particles[i];
			for (int d = 0; d < p.position.length; d++) {
				// Weights: inertia on the old velocity, up to 0.9 towards the particle's best and
				// the swarm's best, and up to neighborhoodIncrement towards the neighbourhood
				// best, each scaled by its own random draw.
				double v = inertia * p.velocity[d]
						+ 0.9 * random.nextDouble() * (p.bestPosition[d] - p.position[d])
						+ 0.9 * random.nextDouble() * (bestPosition[d] - p.position[d])
						+ neighborhoodIncrement * random.nextDouble() * (neighbourBests[i].bestPosition[d] - p.position[d]);
				// Velocity is clamped first, then the position: e.g. a position of 0.95 plus
				// velocity 0.1 with maxPosition 1 gives 1.0, while the velocity stays 0.1.
				p.velocity[d] = clamp(v, -maxMinVelocity, maxMinVelocity);
				p.position[d] = clamp(p.position[d] + p.velocity[d], minPosition, maxPosition);
			}
		}
	}
	
	private static double clamp(double v, double min, double max) {
		return Math.max(min, Math.min(max, v));
	}
	
	private static String toString(double[] position) {
		// Needs at least one entry, since position[0] is read first.
		String s = "[" + position[0];
		for (int d = 1; d < position.length; d++)
			s = s + "," + position[d];
		return s + "]";
	}
	
	public String toStringStats() {
		return "Best fitness: " + bestFitness + "\nBest position: " + toString(bestPosition);
	}
	
	public void setNeighborhood(Neighborhood1D neighborhood) {
		this.neighborhood = neighborhood;
	}
	
	public void setNeighborhoodIncrement(double neighborhoodIncrement) {
		this.neighborhoodIncrement = neighborhoodIncrement;
	}
	
	public void setInertia(double inertia) {
		this.inertia = inertia;
	}
	
	public void setMaxPosition(double maxPosition) {
		this.maxPosition = maxPosition;
	}
	
	public void setMinPosition(double minPosition) {
		this.minPosition = minPosition;
	}
	
	/**
	 * The velocity limit in each dimension.
	 */
	public void setMaxMinVelocity(double maxMinVelocity) {
		this.maxMinVelocity = maxMinVelocity;
	}
	
	/**
	 * The number of parameters.
	 */
	public void setN(int n) {
		this.n = n;
	}
	
	public void setIteration(int iteration) {
		this.iteration = iteration;
	}
	
	public void setNGenes(int ngenes) {
		this.ngenes = ngenes;
	}
	
	public void setNCells(int ncells) {
		this.ncells = ncells;
	}
}
