/*
 * Runs graphics.GraphicManager in a fresh working folder, once on a target file and once on a
 * simulation output, and checks the single jpg it leaves in Immagini. Then calls
 * BoxPlotChartDemo.main in the test's own process and reads the dataset from the chart of the
 * window it opens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.jfree.chart.ChartPanel;
import org.jfree.data.statistics.BoxAndWhiskerCategoryDataset;
import org.junit.Test;

import graphics.BoxPlotChartDemo;

/**
 * GraphicManager's two charts, and the dataset that BoxPlotChartDemo's window shows.
 */
public class GraphicsProgramsTest {
	
	private static File onlyImage(File dir, String prefix) throws Exception {
		File[] found = new File(dir, "Immagini").listFiles((d, name) -> name.startsWith(prefix) && name.endsWith(".jpg"));
		assertEquals(1, found.length);
		assertEquals(800, ImageIO.read(found[0]).getWidth());
		return found[0];
	}
	
	@Test
	public void graphicManagerDrawsTheTarget() throws Exception {
		File dir = ProgramRun.workDir();
		Files.copy(new File(ProgramRun.STUBS, "target.txt").toPath(), new File(dir, "t.txt").toPath());
		assertEquals(0, ProgramRun.run(dir, "graphics.GraphicManager", "-target", "t.txt"));
		assertEquals("target.jpg", onlyImage(dir, "target").getName());
	}
	
	@Test
	public void graphicManagerDrawsASimulation() throws Exception {
		File dir = ProgramRun.workDir();
		// 4 genes x 5 tries x 100 values, from the stand-ins
		new ProcessBuilder("sh", "-c", "./biocompiler -args [0.9,0.2,0.15,0.6,0.7,0.1,0.8,0.85,0.12,0.7,0.5,0.1] < model.spec | ./simulator")
				.directory(ProgramRun.STUBS).redirectOutput(new File(dir, "sim.txt")).start().waitFor();
		assertEquals(0, ProgramRun.run(dir, "graphics.GraphicManager", "sim.txt"));
		// The part after simul-1-1_ has the shape of DateUtil's "graphic" pattern.
		assertTrue(onlyImage(dir, "simul-1-1_").getName().matches("simul-1-1_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.jpg"));
	}
	
	@Test
	public void boxPlotKeepsTheResultsOfTheChosenAlgorithms() throws Exception {
		// Risultati is relative to the test process's own folder, since BoxPlotChartDemo runs in
		// this process and not in a work folder.
		File results = new File("Risultati");
		results.mkdirs();
		String[] names = {"first, gaussian, dev 0.01, min-max 0.00001-1, delta 0.01", "best, gaussian, dev 0.01, min-max 0.00001-1, delta 0.01",
				"ils, random, min-max 0.00001-0.11, delta 0.001"};
		for (int f = 0; f < names.length; f++) {
			String line = "";
			// File f holds the 30 values f * 100 to f * 100 + 29, so the ils file, f 2, has the
			// median (214 + 215) / 2 = 214.5.
			for (int i = 0; i < 30; i++)
				line += (f * 100 + i) + " ";
			Files.write(new File(results, names[f] + ".txt").toPath(), (line.trim() + "\n").getBytes());
		}
		// Only first and ils are asked for, so the best file does not show.
		BoxPlotChartDemo.main(new String[] {"-alg", "first,ils"});
		BoxPlotChartDemo demo = (BoxPlotChartDemo) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof BoxPlotChartDemo).findFirst().get();
		BoxAndWhiskerCategoryDataset dataset = (BoxAndWhiskerCategoryDataset) ((ChartPanel) demo.getContentPane()).getChart().getCategoryPlot().getDataset();
		demo.dispose();
		assertEquals(Arrays.asList("first", "ils"), dataset.getColumnKeys());
		// Expected row keys: the init type and dev from the file name, with delta shown under one
		// combined label and min-max dropped.
		assertEquals(Arrays.asList("gaussian,dev=0.01,delta/maxminvelocity/init-standard-dev=0.01", "random,delta/maxminvelocity/init-standard-dev=0.001"), dataset.getRowKeys());
		assertEquals(214.5, dataset.getMedianValue("random,delta/maxminvelocity/init-standard-dev=0.001", "ils").doubleValue(), 1e-9);
		// No file has both first and random, so that cell has no median.
		assertEquals(null, dataset.getMedianValue("random,delta/maxminvelocity/init-standard-dev=0.001", "first"));
	}
}
