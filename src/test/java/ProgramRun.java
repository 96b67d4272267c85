/*
 * Helpers that let tests run the project's main classes as separate java processes, each in a
 * fresh temporary folder, and then read what they wrote there. smallModel and localSearchArgs must
 * be given the same dir, because the arguments point at the model.spec and target.txt that
 * smallModel writes into it. The child process inherits the test's class path, so it sees the same
 * compiled classes as the test.
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the project's programs in a JVM of their own, with the test class path, in a working
 * folder of the test's, as the README starts them.
 */
public class ProgramRun {
	
	/**
	 * Falls back to the current directory when the basedir property is unset. It is made absolute
	 * so that it still resolves after a child process starts in another working directory.
	 */
	public static final File STUBS = new File(System.getProperty("basedir", "."), "stubs").getAbsoluteFile();
	
	/**
	 * A new working folder holding the Immagini/ folder that the charts go into.
	 */
	public static File workDir() throws IOException {
		File dir = Files.createTempDirectory("run").toFile();
		// The result of mkdir is ignored. The folder exists before the program starts.
		new File(dir, "Immagini").mkdir();
		return dir;
	}
	
	/**
	 * Runs mainClass with args in dir and returns its exit code; what it prints goes to
	 * dir/console.txt.
	 */
	public static int run(File dir, String mainClass, String... args) throws Exception {
		// The executable is "java" looked up on the PATH, so the child may run on a different JVM
		// from the one running the test.
		List<String> cmd = new ArrayList<String>(Arrays.asList("java", "-cp", System.getProperty("java.class.path"), mainClass));
		cmd.addAll(Arrays.asList(args));
		// Merging stderr into stdout means console.txt holds both streams, interleaved.
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
		pb.redirectOutput(new File(dir, "console.txt"));
		// waitFor has no timeout, so a program that never exits hangs the test.
		return pb.start().waitFor();
	}
	
	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()));
	}
	
	/**
	 * Writes into dir a model of one gene over 10 cells (parameters $1..$3) and, as
	 * target.txt, what the stand-in simulator gives for the parameters "[a,m,w]".
	 */
	public static void smallModel(File dir, String params) throws Exception {
		Files.write(new File(dir, "model.spec").toPath(), "cells 10\ngene Hb $1 $2 $3\n".getBytes());
		// The shell runs in dir, so model.spec is found relative to it. Only the simulator's first
		// output line is kept as the target, and the pipeline's exit status is never checked.
		new ProcessBuilder("sh", "-c", STUBS + "/biocompiler -args " + params + " < model.spec | " + STUBS + "/simulator | head -n 1")
				.directory(dir).redirectOutput(new File(dir, "target.txt")).start().waitFor();
	}
	
	/**
	 * LocalSearch's arguments for the stand-ins in stubs/ and the model and target in dir, followed
	 * by the given ones.
	 */
	public static String[] localSearchArgs(File dir, String... more) {
		List<String> args = new ArrayList<String>(Arrays.asList("-a", "0.00001", "-b", "1", "-s", "1",
				"-t", new File(dir, "target.txt").getPath(), "-z", new File(dir, "model.spec").getPath(),
				"-x", STUBS + "/simulator", "-y", STUBS + "/biocompiler", "-e", STUBS + "/evaluator"));
		// Extra flags go after the fixed ones.
		args.addAll(Arrays.asList(more));
		return args.toArray(new String[0]);
	}
}
