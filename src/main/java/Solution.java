/**
 * A candidate solution: its integer encoding, the value it scored, and the simulator output it
 * produced.
 */
public interface Solution {
	
	public int[] getSolution();
	
	/**
	 * Draws parameters from currentParam, where probChange is the probability applied to each
	 * change.
	 */
	public double[] getSolParams(double[] currentParam, double probChange);
	
	public String getSolParamsString(double[] currentParam, double probChange);
	
	public double getSolVal();

	public void setSolVal(double value);
	
	public String getSolString();
	
	public boolean isEqual(int[] sol);
	
	public void setSimulOutput(String simulOutput);
	
	public String getSimulOutput();
	
}
