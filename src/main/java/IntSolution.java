/**
 * A solution encoded as whole steps away from the initial parameters: parameter i is
 * currentParam[i] + steps[i] * delta.
 */
public class IntSolution implements Solution {
	
	/**
	 * The caller's array is kept as is, not copied, and getSolution returns that same array, so a
	 * change through either reference changes this solution.
	 */
	private int[] steps;
	/**
	 * Starts at 999999 when the one-argument constructor is used, until setSolVal gives the real
	 * value.
	 */
	private double value;
	private String simulOutput = "";
	
	public IntSolution(int[] steps, double value) {
		this.steps = steps;
		this.value = value;
	}
	
	public IntSolution(int[] steps) {
		this(steps, 999999);
	}
	
	public int[] getSolution() {
		return steps;
	}
	
	public double[] getSolParams(double[] currentParam, double delta) {
		double[] params = new double[steps.length];
		for (int i = 0; i < steps.length; i++) {
			// E.g. currentParam[i] 0.5, steps[i] -2 and delta 0.01 give 0.48; currentParam needs
			// at least steps.length entries.
			params[i] = currentParam[i] + steps[i] * delta;
		}
		return params;
	}
	
	/**
	 * The parameters as [v1,v2,...], with no spaces.
	 */
	public String getSolParamsString(double[] currentParam, double delta) {
		double[] params = getSolParams(currentParam, delta);
		// Needs at least one step, since params[0] is read before the loop.
		String s = "[" + params[0];
		for (int i = 1; i < params.length; i++) {
			s = s + "," + params[i];
		}
		return s + "]";
	}
	
	public double getSolVal() {
		return value;
	}
	
	public void setSolVal(double value) {
		this.value = value;
	}
	
	/**
	 * The step vector as [0,1,-1], with no spaces.
	 */
	public String getSolString() {
		String s = "[" + steps[0];
		for (int i = 1; i < steps.length; i++) {
			s = s + "," + steps[i];
		}
		return s + "]";
	}
	
	public boolean isEqual(int[] sol) {
		return java.util.Arrays.equals(steps, sol);
	}
	
	public void setSimulOutput(String simulOutput) {
		this.simulOutput = simulOutput;
	}
	
	public String getSimulOutput() {
		return simulOutput;
	}
}
