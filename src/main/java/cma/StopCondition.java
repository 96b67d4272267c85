/*
 * Recomputes the conditions from the strategy each time it is asked and keeps no state of its own,
 * so getNumber() and getMessages() always match the strategy's current counters.
 */
package cma;

import java.util.ArrayList;
import java.util.List;

/**
 * The stop conditions of a CMA-ES run, read from the strategy's current state: MaxIter and
 * TolFun.
 */
public class StopCondition {
	
	/** TolFun's bound on the spread of recent fitness values. */
	static final double TOL_FUN = 1e-12;
	
	private CMAEvolutionStrategy es;
	
	StopCondition(CMAEvolutionStrategy es) {
		this.es = es;
	}
	
	/** How many conditions are met. */
	public int getNumber() {
		return getMessages().size();
	}
	
	/** One message for each condition met. */
	public List<String> getMessages() {
		List<String> messages = new ArrayList<String>();
		// With stopMaxIter 5 this holds once five updates are done.
		if (es.getCountIter() >= es.options.stopMaxIter)
			messages.add("MaxIter: " + es.getCountIter() + " iterations reached the limit of " + es.options.stopMaxIter);
		// fitnessRange() is infinite for the first HISTORY iterations, so TolFun cannot hold
		// before then.
		if (es.fitnessRange() <= TOL_FUN)
			messages.add("TolFun: fitness values of the last " + CMAEvolutionStrategy.HISTORY + " iterations within " + TOL_FUN);
		return messages;
	}
}
