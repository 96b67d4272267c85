/*
 * Runs LocalSearch with -alg cma in a fresh working folder and checks its out file and
 * outcmaesfit.dat, and also drives CMAEvolutionStrategy directly to check ranking, recombination
 * and the use of points the caller replaced. runCma fixes the common arguments and appends the
 * test's own; assertFallingBests reads the new-best lines of one run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import cma.CMAEvolutionStrategy;
import cma.fitness.IObjectiveFunction;

/**
 * LocalSearch -alg cma on a small model with the stand-ins in stubs/, and the ranking and
 * constraint rules of package cma.
 */
public class CmaTest {
	
	/** Runs LocalSearch -alg cma in dir with the small model and returns its out file. */
	private static String runCma(File dir, String... more) throws Exception {
		ProgramRun.smallModel(dir, "[0.8,0.5,0.1]");
		List<String> args = new ArrayList<String>(Arrays.asList("-n", "3", "-g", "1", "-c", "10", "-alg", "cma"));
		args.addAll(Arrays.asList(more));
		assertEquals(0, ProgramRun.run(dir, "LocalSearch", ProgramRun.localSearchArgs(dir, args.toArray(new String[0]))));
		return ProgramRun.read(new File(dir, "out_cma_seed_1.txt"));
	}
	
	/** Checks that the new best values of the run in out fall and end at its reported best. */
	private static void assertFallingBests(String out) {
		// The date field is one \S+ token because DateUtil's dates have no space; group 1 is the
		// fitness after it.
		Matcher m = Pattern.compile("\\[NEW BEST SOLUTION\\] \\d+ \\S+ (\\S+) \\[").matcher(out);
		double last = Double.MAX_VALUE;
		int count = 0;
		for (; m.find(); count++) {
			assertTrue(Double.parseDouble(m.group(1)) < last);
			last = Double.parseDouble(m.group(1));
		}
		assertTrue(count > 1);
		Matcher end = Pattern.compile("best function value (\\S+) at evaluation \\d+ with solution \n\\[").matcher(out);
		assertTrue(end.find());
		assertTrue(Double.parseDouble(end.group(1)) <= last);
	}
	
	@Test
	public void randomStartStopsAtMaxIter() throws Exception {
		File dir = ProgramRun.workDir();
		String out = runCma(dir, "-I", "random", "-d", "0.2", "-i", "5");
		assertTrue(out.contains("Initial-X: "));
		assertFallingBests(out);
		assertTrue(out.contains("Terminated due to\n  MaxIter: 5 iterations"));
		// header, 5 iterations and the final line
		assertEquals(7, Files.readAllLines(new File(dir, "outcmaesfit.dat").toPath()).size());
	}
	
	@Test
	public void gaussianStartRestartsWithLargerPopulationUntilTolFun() throws Exception {
		File dir = ProgramRun.workDir();
		Files.write(new File(dir, "init.txt").toPath(), "0.7 0.4 0.2\n".getBytes());
		// This file name is the one readProperties() loads from the working folder.
		Files.write(new File(dir, "CMAEvolutionStrategy.properties").toPath(), "incPopSizeFactor 2\n".getBytes());
		String out = runCma(dir, "-I", "gaussian", "-P", "init.txt", "-sd", "0.01", "-d", "0.1", "-i", "5", "-rs", "1");
		// The text before the first Initial-X is the preamble, so 3 pieces mean 2 runs.
		String[] runs = out.split("Initial-X: ");
		assertEquals(3, runs.length);
		for (int r = 1; r < 3; r++) {
			assertTrue(runs[r].startsWith("0.7,0.4,0.2\n"));
			assertFallingBests(runs[r]);
			assertTrue(runs[r].contains("Terminated due to\n  TolFun: "));
		}
		// the default 7 points, then 14
		assertTrue(runs[1].contains("Soluzione-6: ") && !runs[1].contains("Soluzione-7: "));
		assertTrue(runs[2].contains("Soluzione-13: "));
		assertTrue(runs[2].contains(" 2 runs conducted, best function value "));
	}
	
	@Test
	public void bestHalfIsRankedByFitnessThenIndex() {
		CMAEvolutionStrategy cma = new CMAEvolutionStrategy();
		cma.setDimension(2);
		cma.setInitialX(new double[] {0, 0});
		cma.setInitialStandardDeviation(1);
		cma.parameters.setPopulationSize(4);
		double[] fitness = cma.init();
		double[][] pop = cma.samplePopulation();
		// Written into the array init() returned, which updateDistribution() then reads; point 3
		// is best, and points 1 and 2 tie for second.
		System.arraycopy(new double[] {3, 1, 1, 0}, 0, fitness, 0, 4);
		cma.updateDistribution(fitness);
		// points 3 and 1 (tied with 2), with weights ln(2.5) - ln(k)
		double w3 = Math.log(2.5), w1 = Math.log(2.5) - Math.log(2);
		for (int i = 0; i < 2; i++)
			assertEquals((w3 * pop[3][i] + w1 * pop[1][i]) / (w3 + w1), cma.getMeanX()[i], 1e-12);
		// countEval 0, plus index 3, plus 1.
		assertEquals(4, cma.getBestEvaluationNumber());
	}
	
	@Test
	public void adjustedPointsAreTheOnesUpdated() {
		IObjectiveFunction box = new CMAObjectiveFunction(null, 0, 1);
		CMAEvolutionStrategy cma = new CMAEvolutionStrategy();
		cma.setDimension(2);
		cma.setInitialX(new double[] {3, 3});
		cma.setInitialStandardDeviation(0.1);
		double[] fitness = cma.init();
		double[][] pop = cma.samplePopulation();
		for (int i = 0; i < pop.length; i++) {
			assertFalse(box.isFeasible(pop[i]));
			// The adjusted point goes into the strategy's own pop, which updateDistribution()
			// ranks; resampleSingle() draws a new point first.
			pop[i] = box.adjustSolution(cma.resampleSingle(i));
		}
		// fitness is still all zeros from init(), so every point ties; the mean becomes the
		// weighted average of points that all adjust to (1, 1).
		cma.updateDistribution(fitness);
		assertEquals(1, cma.getMeanX()[0], 1e-12);
		assertEquals(1, cma.getMeanX()[1], 1e-12);
		assertEquals(1, cma.getBestSolution().getX()[0], 0);
	}
}
