/*
 * Holds the options a caller sets on a run; StopCondition reads stopMaxIter, and getFirstToken
 * turns a text value into a number.
 */
package cma;

/**
 * The options of a CMA-ES run that the caller sets.
 */
public class CMAOptions {
	
	/** The run stops once this many iterations are done. */
	public long stopMaxIter;
	
	/** Kept for callers; the strategy prints only when asked to. */
	public int verbosity;
	
	/**
	 * The first whitespace-separated token of value as a number, or def when value is null or
	 * empty.
	 */
	public Double getFirstToken(String value, Double def) {
		if (value == null || value.trim().isEmpty())
			return def;
		// E.g. "  2.5 extra" gives 2.5.
		return Double.valueOf(value.trim().split("\\s+")[0]);
	}
}
