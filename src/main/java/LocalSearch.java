/*
 * Entry point of an optimization run. It parses command-line options into static settings, sends
 * standard output to a per-run file and prints the settings there. It then builds one LS from all
 * settings and a seeded Random and hands control to the chosen search. "cma" and "pso" each run
 * once; otherwise a "first" or "best" pass may run, and when -ils is "y" an iterated search
 * follows on the same LS. Without a target file the run stops after printing the settings.
 */
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Random;

import utils.ArgumentParser;

public class LocalSearch {
	
	/**
	 * These defaults hold when an option is absent; numeric options go through Integer.parseInt or
	 * Double.parseDouble, so a malformed value throws NumberFormatException and ends main.
	 */
	private static int maxiter = 0, ran_seed = 0, nParams = 0, ngenes = 0, ncells = 0, iterLS_N = 0, pop_size = 0, restart = 0;
	private static double min = 0, max = 0, delta = 0.0;
	private static String target_file = "";
	private static String simulator = "", biocompiler = "", biospec="";
	private static String evaluator = "";
	private static String init = "", initfile = "";
	private static String algorithm = "";
	private static String iterLS = "";
	private static String graphic = "";
	/**
	 * No option sets deltaProb, so LS always receives 0.5 for it.
	 */
	private static double paramProb = 0.3, deltaProb = 0.5, gaussianStDev = 0;
	
	public static void main(String[] args) {
		System.out.println("main");
		
		ArgumentParser thisArgs = new ArgumentParser(args);
		
		if (thisArgs.hasOption("-i")) {
			maxiter = Integer.parseInt(thisArgs.getOption("-i"));
		}
		
		if (thisArgs.hasOption("-s")) {
			ran_seed = Integer.parseInt(thisArgs.getOption("-s"));
		}
		if (thisArgs.hasOption("-a")) {
			min = Double.parseDouble(thisArgs.getOption("-a"));
		}
		if (thisArgs.hasOption("-b")) {
			max = Double.parseDouble(thisArgs.getOption("-b"));
		}
		
		if (thisArgs.hasOption("-n")) {
			nParams = Integer.parseInt(thisArgs.getOption("-n"));
		}
		
		if (thisArgs.hasOption("-d")) {
			delta = Double.parseDouble(thisArgs.getOption("-d"));
		}
		
		if (thisArgs.hasOption("-g")) {
			ngenes = Integer.parseInt(thisArgs.getOption("-g"));
		}
		
		if (thisArgs.hasOption("-c")) {
			ncells = Integer.parseInt(thisArgs.getOption("-c"));
		}
		
		if (thisArgs.hasOption("-t")) {
			target_file = thisArgs.getOption("-t");
		}
				
		if (thisArgs.hasOption("-x")) {
			simulator = thisArgs.getOption("-x");
		}
		
		if (thisArgs.hasOption("-y")) {
			biocompiler = thisArgs.getOption("-y");
		}
		
		if (thisArgs.hasOption("-z")) {
			biospec = thisArgs.getOption("-z");
		}
		
		if (thisArgs.hasOption("-e")) {
			evaluator = thisArgs.getOption("-e");
		}
		
		if (thisArgs.hasOption("-I")) {
			init = thisArgs.getOption("-I");
		}
		
		if (thisArgs.hasOption("-sd")) {
			gaussianStDev = Double.parseDouble(thisArgs.getOption("-sd"));
		}
		
		if (thisArgs.hasOption("-P")) {
			initfile = thisArgs.getOption("-P");
		}
		
		if (thisArgs.hasOption("-alg")) {
			algorithm = thisArgs.getOption("-alg");
		}
		
		if (thisArgs.hasOption("-ils")) {
			iterLS = thisArgs.getOption("-ils");
		}
		
		if (thisArgs.hasOption("-it")) {
			iterLS_N = Integer.parseInt(thisArgs.getOption("-it"));
		}
		
		if (thisArgs.hasOption("-pp")) {
			paramProb = Double.parseDouble(thisArgs.getOption("-pp"));
		}
		
		if (thisArgs.hasOption("-gr")) {
			graphic = thisArgs.getOption("-gr");
		}
		
		if (thisArgs.hasOption("-pop")) {
			pop_size = Integer.parseInt(thisArgs.getOption("-pop"));
		}
		
		if (thisArgs.hasOption("-rs")) {
			restart = Integer.parseInt(thisArgs.getOption("-rs"));
		}

		try {
		
			String outputFileName = "";
			
			// The name depends on the mode: with seed 7, -ils y gives out_ils_seed_7.txt, while
			// -alg best gives out_best_seed_7.txt.
			if(iterLS.equals("y"))
				outputFileName = "out_ils_seed_" + ran_seed + ".txt";
			else 
				outputFileName = "out_" + algorithm + "_seed_" + ran_seed + ".txt"; 
			
			// From here every System.out.println, the settings dump included, goes through a
			// buffer into that file, which is why the explicit flush calls are made. If the file
			// cannot be opened, the stack trace is printed and output stays on the console.
			System.setOut(new PrintStream(new BufferedOutputStream(new FileOutputStream(new File(outputFileName)))));
	    
		} catch (FileNotFoundException e) {
	    	e.printStackTrace();
		}
		
		System.out.println("ITERATIONS: " + maxiter);
		System.out.println("SEED: " + ran_seed);
		System.out.println("MIN: " + min);
		System.out.println("MAX: " + max);
		System.out.println("NPARAMS: " + nParams);
		
		System.out.println("DELTA: " + delta);
		
		System.out.println("NGENES: " + ngenes);
		System.out.println("NCELLS: " + ncells);
		System.out.println("TARGET_FILENAME: " + target_file);
		System.out.println("SIMULATOR: " + simulator);
		System.out.println("BIOCOMPILER: " + biocompiler);
		System.out.println("BIOSPEC: " + biospec);		
		System.out.println("EVAL: " + evaluator);
		System.out.println("INIT_TYPE: " + init);
		System.out.println("GAUSSIAN_ST_DEV: " + gaussianStDev);		
		System.out.println("INIT_FILENAME: " + initfile);
		System.out.println("ALGORITHM: " + algorithm);
		System.out.println("ITERATED_LS: " + iterLS);
		System.out.println("ITERATED_LS_ITERATIONS: " + iterLS_N);
		System.out.println("PARAM_PERTURBATION: " + paramProb);
		System.out.println("GRAPHIC: " + graphic);
		System.out.println("POP_SIZE: " + pop_size);
		System.out.println("RESTART: " + restart);
		System.out.flush();
		
		// An empty target file ends the run with exit status 0, after the settings have already
		// been written and flushed.
		if (target_file.equals("")) {
			System.out.println("# No target file provided");
			System.out.flush();
			System.exit(0);
		}
		
		// Seeding with ran_seed gives the same random sequence for the same seed, and this one
		// Random is passed into LS.
		Random rand = new Random();
		rand.setSeed(ran_seed);
		
		LS ls = new LS(delta, nParams, min, max, maxiter, target_file, 
										 simulator, evaluator, biocompiler, biospec, ngenes, ncells, 
										 init, gaussianStDev, initfile, rand, paramProb, deltaProb,
										 ran_seed, graphic, algorithm, pop_size, restart);		
		
		if(algorithm.equals("cma")) {
			
			ls.CMA_ES();
			
		}else if(algorithm.equals("pso")) 
			
			ls.PSO();
		
		else {
		
			if(algorithm.equals("first"))
				ls.FirstImprovement();
			else if(algorithm.equals("best"))
				ls.BestImprovement();

			// This iterated search is reached only outside the cma and pso branches, after any
			// first or best pass; it gets the same LS object, the algorithm name and iterLS_N.
			if(iterLS.equals("y"))
				ls.iteratedLS(ls, algorithm, iterLS_N);
		}
	}
}
