/*
 * Checks Swarm and Neighborhood1D directly, with no external programs. One test runs eight
 * generations and checks the velocity and position bounds after every step. The other compares
 * which particle a window of three picks when the neighbourhood wraps and when it doesn't.
 */
package net.sourceforge.jswarm_pso;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/**
 * The rules the swarm's moves rest on.
 */
public class SwarmTest {
	
	@Test
	public void movesStayWithinTheVelocityLimitAndTheBox() {
		// the optimum lies beyond max, so the particles are pushed against it
		FitnessFunction f = new FitnessFunction() {
			// The minimum is at (5,-5), outside the [0,1] box, so the best reachable point is the
			// corner (1,0), where the value is 16+25=41.
			public double evaluate(double[] x) { return (x[0] - 5) * (x[0] - 5) + (x[1] + 5) * (x[1] + 5); }
			public String getCurrentSimulatorOutput() { return ""; }
		};
		Swarm swarm = new Swarm(10, new Particle(2), f);
		swarm.setNeighborhood(new Neighborhood1D(2, true));
		swarm.setNeighborhoodIncrement(0.9);
		swarm.setInertia(0.95);
		swarm.setMinPosition(0);
		swarm.setMaxPosition(1);
		swarm.setMaxMinVelocity(0.3);
		swarm.setN(2);
		swarm.setSeed(1);
		swarm.setInit("random", null, new Random(2), 0);
		for (int gen = 0; gen < 8; gen++) {
			swarm.evolve();
			for (Particle p : swarm.particles) {
				for (int d = 0; d < 2; d++) {
					// Checked after each evolve, not only at the end.
					assertTrue(Math.abs(p.velocity[d]) <= 0.3);
					assertTrue(p.position[d] >= 0 && p.position[d] <= 1);
				}
			}
		}
		// The test passes only if the swarm ends exactly on that corner, as shown in the stats
		// text.
		assertTrue(swarm.toStringStats().contains("Best position: [1.0,0.0]"));
	}
	
	@Test
	public void circularNeighbourhoodWrapsRoundTheEnds() {
		Particle[] particles = new Particle[5];
		for (int i = 0; i < 5; i++) {
			particles[i] = new Particle(1);
			// The fitnesses are 10, 9, 8, 7 and 6, and the lowest in a window wins. Window 4,0,1
			// gives particle 4 (6), window 0,1 gives particle 1 (9), and window 1,2,3 gives
			// particle 3 (7).
			particles[i].bestFitness = 10 - i;
		}
		// particle 0's window of 3 is 4, 0, 1 when circular, and 0, 1 otherwise
		assertSame(particles[4], new Neighborhood1D(3, true).best(particles, 0));
		assertSame(particles[1], new Neighborhood1D(3, false).best(particles, 0));
		assertSame(particles[3], new Neighborhood1D(3, true).best(particles, 2));
	}
}
