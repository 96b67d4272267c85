/*
 * Particle type for the PSO library that only passes its dimension to the superclass.
 */
import net.sourceforge.jswarm_pso.Particle;

public class PSOParticle extends Particle{

	public PSOParticle(int dimension) {
		super(dimension);
	}
}
