/*
 * Both getters return the one field that setPopulationSize() and setDefault() write.
 */
package cma;

/**
 * The population size of a CMA-ES run; 0 until set or until init() sets the default.
 */
public class CMAParameters {
	
	private int lambda;
	
	public void setPopulationSize(int lambda) {
		this.lambda = lambda;
	}
	
	public int getPopulationSize() {
		return lambda;
	}
	
	public int getLambda() {
		return lambda;
	}
	
	/** Sets the default 4 + floor(3 ln n) when no size was given. */
	void setDefault(int n) {
		if (lambda <= 0)
			lambda = 4 + (int) Math.floor(3 * Math.log(n));
	}
}
