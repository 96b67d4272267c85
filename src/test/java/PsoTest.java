/*
 * Runs LocalSearch end to end with PSO on a three-parameter model whose target comes from
 * [0.8,0.5,0.1], then checks the log it writes and the charts it leaves. The two tests differ only
 * in the initialisation flags appended to the shared arguments.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * LocalSearch -alg pso on a small model with the stand-ins in stubs/.
 */
public class PsoTest {
	
	private static void runPso(String... init) throws Exception {
		File dir = ProgramRun.workDir();
		ProgramRun.smallModel(dir, "[0.8,0.5,0.1]");
		Files.write(new File(dir, "init.txt").toPath(), "0.7 0.4 0.2\n".getBytes());
		String[] args = ProgramRun.localSearchArgs(dir, "-n", "3", "-g", "1", "-c", "10", "-i", "3", "-d", "0.05", "-alg", "pso");
		// There are 28 shared arguments, so gaussianStart passes 33 in all and randomStart passes
		// 30.
		String[] all = java.util.Arrays.copyOf(args, args.length + init.length);
		System.arraycopy(init, 0, all, args.length, init.length);
		assertEquals(0, ProgramRun.run(dir, "LocalSearch", all));
		String out = ProgramRun.read(new File(dir, "out_pso_seed_1.txt"));
		Matcher first = Pattern.compile("\\[Evaluator\\] (\\S+)").matcher(out);
		assertTrue(first.find());
		// Index 0's first recorded best must carry the same fitness text as the first evaluation.
		Matcher best = Pattern.compile("\\[NEW BEST SOLUTION\\] 0 \\S+ (\\S+) \\[[^ ]+\\]\n").matcher(out);
		assertTrue(best.find());
		assertEquals(first.group(1), best.group(1));
		Matcher stats = Pattern.compile("Best fitness: (\\S+)\n").matcher(out);
		assertTrue(stats.find());
		// Compared as numbers, the final best may not exceed the first evaluation, so lower counts
		// as better.
		assertTrue(Double.parseDouble(stats.group(1)) <= Double.parseDouble(first.group(1)));
		assertTrue(out.endsWith("End\n"));
		// Passes if at least one chart file was written.
		assertTrue(new File(dir, "Immagini").list().length > 0);
	}
	
	@Test
	public void gaussianStart() throws Exception {
		runPso("-I", "gaussian", "-sd", "0.01", "-P", "init.txt");
	}
	
	@Test
	public void randomStart() throws Exception {
		runPso("-I", "random");
	}
}
