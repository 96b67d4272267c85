/**
 * A candidate solution: its integer encoding, the value it scored, and the simulator output it
 * produced.
 */
public interface Solution {
	
	public int[] getSolution();
	
	/**
	 * The parameters that the solution stands for, from currentParam and the step size delta.
	 */
	public double[] getSolParams(double[] currentParam, double delta);
	
	public String getSolParamsString(double[] currentParam, double delta);
	
	public double getSolVal();

	public void setSolVal(double value);
	
	public String getSolString();
	
	public boolean isEqual(int[] sol);
	
	public void setSimulOutput(String simulOutput);
	
	public String getSimulOutput();
	
}
