/*
 * Runs LocalSearch as a separate program in a fresh folder and checks its out file and charts.
 * sampleDir copies the model and target from ProgramRun.STUBS, SAMPLE holds the shared arguments
 * and concat adds a test's own. firstValue and finalValue read the first evaluator cost and the
 * last final result, so an improvement is a comparison of the two. Two tests swap the program
 * after -x or -e for a script written into the folder.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * LocalSearch as it starts: its start-up, and first, best and iterated local search over the
 * sample model with the stand-ins in stubs/.
 */
public class LocalSearchTest {
	
	private static final String[] SAMPLE = {"-n", "12", "-g", "4", "-c", "100", "-d", "0.01", "-I", "gaussian", "-sd", "0.02", "-P", ProgramRun.STUBS + "/init.txt"};
	
	private static File sampleDir() throws Exception {
		File dir = ProgramRun.workDir();
		Files.copy(new File(ProgramRun.STUBS, "model.spec").toPath(), new File(dir, "model.spec").toPath());
		Files.copy(new File(ProgramRun.STUBS, "target.txt").toPath(), new File(dir, "target.txt").toPath());
		return dir;
	}
	
	private static String[] concat(String[] a, String... b) {
		String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}
	
	private static double firstValue(String out) {
		Matcher m = Pattern.compile("\\[Evaluator\\] (\\S+)").matcher(out);
		// The first [Evaluator] line is taken as the starting cost.
		assertTrue(m.find());
		return Double.parseDouble(m.group(1));
	}
	
	/** The value of the last FINAL RESULT line. */
	private static double finalValue(String out, String tag) {
		Matcher m = Pattern.compile("# \\[" + tag + "\\] FINAL RESULT (\\S+) \\[").matcher(out);
		// Stays NaN when there is no such line, so any comparison with it fails the test.
		double v = Double.NaN;
		while (m.find())
			v = Double.parseDouble(m.group(1));
		return v;
	}
	
	private static int images(File dir, String part) {
		int count = 0;
		// list() gives null when Immagini is missing, so a test that calls this needs a run that
		// made the folder.
		for (String name : new File(dir, "Immagini").list())
			if (name.contains(part) && name.endsWith(".jpg"))
				count++;
		return count;
	}
	
	@Test
	public void echoesSettingsAndStopsWithoutTarget() throws Exception {
		File dir = ProgramRun.workDir();
		assertEquals(0, ProgramRun.run(dir, "LocalSearch", "-i", "5", "-s", "3", "-a", "-1", "-alg", "first"));
		String out = ProgramRun.read(new File(dir, "out_first_seed_3.txt"));
		// The -a value -1 is echoed as MIN: -1.0, a double.
		assertTrue(out.contains("ITERATIONS: 5\nSEED: 3\nMIN: -1.0\n"));
		assertTrue(out.contains("ALGORITHM: first\n"));
		assertTrue(out.contains("# No target file provided"));
	}
	
	@Test
	public void gaussianStartWithoutInitFileStops() throws Exception {
		File dir = sampleDir();
		// -I gaussian is given without -P, so there is no file to start from.
		assertEquals(0, ProgramRun.run(dir, "LocalSearch", ProgramRun.localSearchArgs(dir, "-n", "12", "-I", "gaussian", "-alg", "best")));
		assertTrue(ProgramRun.read(new File(dir, "out_best_seed_1.txt")).contains("# No initialization file provided"));
	}
	
	@Test
	public void firstImprovementLowersTheCostAndDrawsCharts() throws Exception {
		File dir = sampleDir();
		assertEquals(0, ProgramRun.run(dir, "LocalSearch", ProgramRun.localSearchArgs(dir, concat(SAMPLE, "-i", "40", "-alg", "first", "-gr", "y"))));
		String out = ProgramRun.read(new File(dir, "out_first_seed_1.txt"));
		assertTrue(finalValue(out, "First_I") < firstValue(out));
		// Exactly one chart name contains simul-1-0_ and more follow under simul-1-; none may
		// contain a colon, which the "graphic" date form leaves out.
		assertEquals(1, images(dir, "simul-1-0_"));
		assertTrue(images(dir, "simul-1-") > 1);
		assertEquals(0, images(dir, ":"));
	}
	
	@Test
	public void bestImprovementLowersTheCost() throws Exception {
		File dir = sampleDir();
		assertEquals(0, ProgramRun.run(dir, "LocalSearch", ProgramRun.localSearchArgs(dir, concat(SAMPLE, "-i", "3", "-alg", "best"))));
		String out = ProgramRun.read(new File(dir, "out_best_seed_1.txt"));
		assertTrue(out.contains("# [Best_I] iter 3"));
		assertTrue(finalValue(out, "Best_I") < firstValue(out));
	}
	
	@Test
	public void iteratedSearchRunsItsRoundsAndNamesItsCharts() throws Exception {
		File dir = sampleDir();
		// With -ils y the out file is named for ils even though -alg is first, while the final
		// line keeps the First_I tag.
		assertEquals(0, ProgramRun.run(dir, "LocalSearch", ProgramRun.localSearchArgs(dir, concat(SAMPLE, "-i", "20", "-alg", "first", "-ils", "y", "-it", "2", "-pp", "0.5", "-gr", "y"))));
		String out = ProgramRun.read(new File(dir, "out_ils_seed_1.txt"));
		assertTrue(out.contains("# [Iterated_LS] iter 2"));
		// Only no rise in cost is required here.
		assertTrue(finalValue(out, "First_I") <= firstValue(out));
		assertTrue(images(dir, "-ILS-") > 0);
	}
	
	@Test
	public void failedSimulationIsRunAgain() throws Exception {
		File dir = sampleDir();
		// answers with the failure message on its second run only
		File flaky = new File(dir, "flaky");
		// The script keeps its run count in a file named count, 0 when missing: the run that finds
		// 1 reads all its input and prints the failure line, and every other run execs the
		// simulator from ProgramRun.STUBS.
		Files.write(flaky.toPath(), ("#!/bin/sh\nn=$(cat count 2>/dev/null || echo 0)\necho $((n+1)) > count\n"
				+ "if [ \"$n\" = 1 ]; then cat > /dev/null; echo 'It was impossible to apply action: r(gHbAct00).0'; else exec " + ProgramRun.STUBS + "/simulator; fi\n").getBytes());
		flaky.setExecutable(true);
		String[] args = ProgramRun.localSearchArgs(dir, concat(SAMPLE, "-i", "4", "-alg", "first"));
		// Replaces the value after -x, which localSearchArgs is expected to supply.
		args[java.util.Arrays.asList(args).indexOf("-x") + 1] = flaky.getPath();
		assertEquals(0, ProgramRun.run(dir, "LocalSearch", args));
		String out = ProgramRun.read(new File(dir, "out_first_seed_1.txt"));
		assertTrue(out.contains("Nuovo tentativo"));
		assertTrue(out.contains("# [First_I] FINAL RESULT"));
	}
	
	@Test
	public void costThatIsNotANumberIsTheFailureCost() throws Exception {
		File dir = sampleDir();
		File eval = new File(dir, "eval");
		// This evaluator ignores its input and prints text that is not a number.
		Files.write(eval.toPath(), "#!/bin/sh\ncat > /dev/null\necho no cost\n".getBytes());
		eval.setExecutable(true);
		String[] args = ProgramRun.localSearchArgs(dir, concat(SAMPLE, "-i", "2", "-alg", "first"));
		args[java.util.Arrays.asList(args).indexOf("-e") + 1] = eval.getPath();
		assertEquals(0, ProgramRun.run(dir, "LocalSearch", args));
		// 999999.0 is the value IntSolution gets from its one-argument constructor.
		assertEquals(999999.0, finalValue(ProgramRun.read(new File(dir, "out_first_seed_1.txt")), "First_I"), 0);
	}
}
