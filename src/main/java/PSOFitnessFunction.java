/*
 * Adapts LS to the JSwarm-PSO fitness interface, scoring a position with ls.evaluate and repeating
 * while the simulator output starts with "It".
 */
import net.sourceforge.jswarm_pso.FitnessFunction;

public class PSOFitnessFunction extends FitnessFunction{
	
	private LS ls;
	private String currentSimulatorOutput;
	
	public PSOFitnessFunction(LS ls) {
		this.ls = ls;
		currentSimulatorOutput = "";		
	}

	@Override
	public double evaluate(double[] sol) {
		boolean errore;
		double value = -1;
		
		//Alcune esecuzioni di Simmolant presentavano questo problema	
		do {
			errore = false;
			
			value = ls.evaluate(sol);
			
			// Copied on each attempt, so after evaluate returns it holds the output of the run
			// that was accepted.
			currentSimulatorOutput = ls.simulatorOutput;
			
			if(currentSimulatorOutput.split(" |\n")[0].equals("It")) {
				errore = true;
				
				System.out.println("# [First_I] errore 'It was impossible to apply action: r(gHbAct00).0'. Nuovo tentativo");
			}
		}while(errore);
		
		return value;
	}
	
	public String getCurrentSimulatorOutput() {
		return currentSimulatorOutput;
	}

}
