/*
 * Swarm asks best() for each particle before moving any of them.
 */
package net.sourceforge.jswarm_pso;

/**
 * A particle's neighbours are the size particles around it by index, itself among them; when
 * circular the window wraps round the ends, otherwise it is cut there.
 */
public class Neighborhood1D {
	
	private int size;
	private boolean circular;
	
	public Neighborhood1D(int size, boolean circular) {
		this.size = size;
		this.circular = circular;
	}
	
	/**
	 * The neighbour of particle i in the swarm's particles whose own best fitness is lowest.
	 */
	Particle best(Particle[] particles, int i) {
		Particle best = particles[i];
		// The window starts size / 2 before i: size 3 and i 0 over 5 particles visit k -1, 0, 1,
		// which is 4, 0, 1 when circular and just 0, 1 otherwise.
		for (int k = i - size / 2; k < i - size / 2 + size; k++) {
			int j = circular ? Math.floorMod(k, particles.length) : k;
			// Strict <, so on a tie the particle found first is kept, starting with i itself.
			if (j >= 0 && j < particles.length && particles[j].bestFitness < best.bestFitness)
				best = particles[j];
		}
		return best;
	}
}
