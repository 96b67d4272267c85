/*
 * Builds the option map once, at construction.
 */
package utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads command-line options as pairs: an option token and, as its value, the token after it
 * (e.g. "-i 10"). A value may itself start with '-', as in "-a -1".
 */
public class ArgumentParser {
	
	private Map<String, String> options = new HashMap<String, String>();
	
	public ArgumentParser(String[] args) {
		// Tokens are taken two at a time, so an odd last token is dropped and a repeated option
		// keeps its later value: "-i 10 -i 20 -x" gives -i 20.
		for (int i = 0; i + 1 < args.length; i += 2) {
			options.put(args[i], args[i + 1]);
		}
	}
	
	public boolean hasOption(String option) {
		return options.containsKey(option);
	}
	
	/**
	 * Returns null for an option that was not given.
	 */
	public String getOption(String option) {
		return options.get(option);
	}
}
