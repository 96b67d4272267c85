/*
 * Adapts LS to the CMA-ES objective interface. Each candidate is scored by ls.evaluate and scored
 * again while the simulator output starts with "It". Feasibility and repair both use the box [min,
 * max] on every coordinate.
 */
import cma.fitness.IObjectiveFunction;

public class CMAObjectiveFunction implements IObjectiveFunction{
	
	private LS ls;
	
	/* Search space limits */
	private double min, max;
	
	public CMAObjectiveFunction(LS ls, double min, double max) {
		this.ls = ls;
		this.min = min;
		this.max = max;
	}

	@Override
	public double valueOf(double[] sol) {
		
		boolean errore;
		double value = 999999;
		
		//Alcune esecuzioni di Simmolant presentavano questo problema	
		do {
			errore = false;
			
			value = ls.evaluate(sol);
			
			// Only the first token of ls.simulatorOutput, split on a space or a newline, is
			// tested; when it is "It", the same sol is evaluated again.
			if(ls.simulatorOutput.split(" |\n")[0].equals("It")) {
				errore = true;
				
				System.out.println("# [First_I] errore 'It was impossible to apply action: r(gHbAct00).0'. Nuovo tentativo");
			}
		}while(errore);
		
		return value;
	}

	@Override
	public boolean isFeasible(double[] s) {
		
		for (int i = 0; i < s.length; i++)
			if (s[i] < min || s[i] > max)
				return false;
					
		return true;
	}

	@Override
	public double[] adjustSolution(double[] x) {
		
		double[] nuova = new double[x.length];
		
		for(int i = 0; i < nuova.length; i++) {
			
			// Each coordinate is clamped into [min, max] in a new array, leaving x as is; e.g.
			// with min 0 and max 10, {-2, 5, 12} becomes {0, 5, 10}.
			if (x[i] < min)
				nuova[i] = min;
			else 
				if (x[i] > max)
					nuova[i] = max;
				else 
					nuova[i] = x[i];
		}		
		return nuova;
	}
}
