/*
 * Reads a file of whitespace-separated numbers and writes a line chart of four gene-expression
 * curves as a JPEG under Immagini. With -target, the file named by args[1] holds one row per
 * curve; the rows are plotted as they are to target.jpg. Otherwise, the file named by args[0]
 * holds several tries per curve. createGraphic averages those tries point by point and plots the
 * result to a timestamped simul file. Both chart methods set up colours and strokes the same way,
 * taking the line style from toStroke.
 */
package graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.DeviationRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

import utils.DateUtil;

/* Standalone program: draws a target or simulation chart from a data file given on the command line */
public class GraphicManager {
   /**
    * Style names accepted by toStroke, compared without regard to case.
    */
   public static final String STYLE_LINE = "line";
   public static final String STYLE_DASH = "dash";
   public static final String STYLE_DOT = "dot";
   
   public static void main(String[] args) {
      // Fixed settings: 4 curves of 100 points each, with 5 tries per curve in simulation mode, so
      // a simulation file needs 2000 values and a target file 400; run and variant only appear in
      // the output name.
      int run = 1;
      int nSeries = 4;
      int nPoints = 100;
      int nTries = 5;
      
      String sourceline = "";
      String targetline = "";
      int variant = 1;
      // The timestamp makes each simulation image name distinct; it has no colons, which some
      // file systems reject in names.
      String filename = DateUtil.getDate("graphic");
      
      // Target: String targetline, int nSeries, int nPoints
      if (args[0].equals("-target")) {
         try {
            // In this mode args[1] is the data file. Lines are rejoined with newlines, which the
            // chart methods split on just like spaces, and any read failure prints the trace and
            // exits with status 1.
            FileReader fileReader = new FileReader(args[1]);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line = bufferedReader.readLine();
            while (line != null) {
               targetline += line + "\n";
               line = bufferedReader.readLine();
            }
            fileReader.close();
         } catch (Exception e) { e.printStackTrace(); System.exit(1); }
         GraphicManager graphy = new GraphicManager();
         graphy.createTargetGraphic(nSeries, nPoints, targetline);
      }
      else {
         // Reads file
         try {
            // Without -target, args[0] itself is the data file, read the same way.
            FileReader fileReader = new FileReader(args[0]);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line = bufferedReader.readLine();
            while (line != null) {
               sourceline += line + "\n";
               line = bufferedReader.readLine();
            }
            fileReader.close();
         } catch (Exception e) { e.printStackTrace(); System.exit(1); }
         // run and variant are both 1 here, so the image becomes Immagini/simul-1-1_ followed by
         // the timestamp and .jpg.
         new GraphicManager().createGraphic(run, nSeries, nPoints, nTries, sourceline, variant, filename);
      }
   }
   
   
   /**
    * Takes the values in order as nSeries*nTries rows of nPoints each, with the tries of one curve
    * adjacent. With nPoints 100 and nTries 5, try 2 of curve 1 is row 7, so its point 7 is value
    * 707. Only five rows per curve enter the mean, so nTries must be at least 5; with more, the
    * extra tries are parsed but ignored.
    */
   public void createGraphic(int run, int nSeries, int nPoints, int nTries, String line, int variant, String filename) {
      // Properties to read file string
      String[] numbers = line.split(" |\n");
      // Input data
      double[][] data = new double[nSeries * nTries][nPoints];
      for (int series = 0; series < nSeries * nTries; series++) {
         for (int day = 0; day < nPoints; day++) {
            // Tokens past the needed count are ignored. Too few tokens, or an empty token produced
            // by two separators in a row, makes this throw.
            data[series][day] = Double.parseDouble(numbers[series * nPoints + day]);
         }
      }
      
      // Mean of data
      double[][] mean = new double[nSeries][nPoints];
      
      /* JFreeChart */
      XYSeries serie;
      XYSeriesCollection dataset = new XYSeriesCollection();
      
      /* Fill in data */
      for (int series = 0; series < nSeries; series++) {
         String name = "";
         // Curves 0 to 3 get fixed names; any further curve gets an empty name.
         switch (series) {
         case 0: name = "Hb"; break;
         case 1: name = "Kni"; break;
         case 2: name = "Gt"; break;
         case 3: name = "Kr"; break;
         default: break;
         }
         serie = new XYSeries(name);
         for (int day = 0; day < nPoints; day++) {
            mean[series][day] = media(data[series * nTries][day], data[series * nTries + 1][day], data[series * nTries + 2][day], data[series * nTries + 3][day], data[series * nTries + 4][day]);
            // x starts at 1, so the points are plotted at 1 to nPoints.
            serie.add(day + 1, mean[series][day]);
         }
         dataset.addSeries(serie);
      }
      
      /* Create chart */
      JFreeChart chart = ChartFactory.createXYLineChart("Simulation", "Embryo length", "Gene expression", dataset, PlotOrientation.VERTICAL, true, false, false);
      XYPlot plot = (XYPlot) chart.getPlot();
      /* Create renderer */
      DeviationRenderer renderer = new DeviationRenderer(true, false);
      renderer.setSeriesPaint(0, new Color(254, 236, 14));
      renderer.setSeriesPaint(1, new Color(255, 0, 0));
      renderer.setSeriesPaint(2, new Color(0, 0, 255));
      renderer.setSeriesPaint(3, new Color(0, 255, 0));
      // Solid line for every series
      renderer.setSeriesStroke(0, toStroke(STYLE_LINE));
      renderer.setSeriesStroke(1, toStroke(STYLE_LINE));
      renderer.setSeriesStroke(2, toStroke(STYLE_LINE));
      renderer.setSeriesStroke(3, toStroke(STYLE_LINE));
      plot.setRenderer(renderer);
      
      /* Save JPEG chart */
      try {
        // Saved as an 800x400 JPEG. If the Immagini directory is absent or the write fails, only a
        // message is printed and no image is left.
        ChartUtilities.saveChartAsJPEG(new File("Immagini/simul-" + run + "-" + variant + "_" + filename + ".jpg"), chart, 800, 400);
      } catch (IOException e) {
         System.err.println("Error writing image to file");
      }
   }
   
   
   /**
    * Plots nSeries rows of nPoints values directly, with no averaging, always to
    * Immagini/target.jpg, so a new run replaces the earlier target image.
    */
   public void createTargetGraphic(int nSeries, int nPoints, String line) {
      // Properties to read file string
      String[] numbers = line.split(" |\n");
      // Input data
      double[][] data = new double[nSeries][nPoints];
      
      // Fill input data
      for (int series = 0; series < nSeries; series++) {
         for (int day = 0; day < nPoints; day++) {
            // The value index is series*nPoints + day; with 100 points, curve 2 point 10 reads
            // numbers[210].
            data[series][day] = Double.parseDouble(numbers[series * nPoints + day]);
         }
      }
      
      /* JFreeChart */
      XYSeries serie; 
      XYSeriesCollection dataset = new XYSeriesCollection();
      
      /* Fill in data */
      for (int series = 0; series < nSeries; series++) {
         String name = "";
         switch (series) {
         case 0: name = "Hb"; break;
         case 1: name = "Kni"; break;
         case 2: name = "Gt"; break;
         case 3: name = "Kr"; break;
         default: break;
         }
         serie = new XYSeries(name);
         for (int day = 0; day < nPoints; day++) {
            serie.add(day + 1, data[series][day]);
         }
         dataset.addSeries(serie);
      }
      
      /* Create chart */
      JFreeChart chart = ChartFactory.createXYLineChart("Real data", "Embryo length", "Gene expression", dataset, PlotOrientation.VERTICAL, true, false, false);
      XYPlot plot = (XYPlot) chart.getPlot();
      /* Create renderer */
      DeviationRenderer renderer = new DeviationRenderer(true, false);
      renderer.setSeriesPaint(0, new Color(254, 236, 14));
      renderer.setSeriesPaint(1, new Color(255, 0, 0));
      renderer.setSeriesPaint(2, new Color(0, 0, 255));
      renderer.setSeriesPaint(3, new Color(0, 255, 0));
      // Solid line for every series
      renderer.setSeriesStroke(0, toStroke(STYLE_LINE));
      renderer.setSeriesStroke(1, toStroke(STYLE_LINE));
      renderer.setSeriesStroke(2, toStroke(STYLE_LINE));
      renderer.setSeriesStroke(3, toStroke(STYLE_LINE));
      plot.setRenderer(renderer);
      
      /* Save JPEG chart */
      try {
        ChartUtilities.saveChartAsJPEG(new File("Immagini/target.jpg"), chart, 800, 400);
      } catch (IOException e) {
         System.err.println("Error writing image to file");
      }
   }
   
   
   /**
    * Arithmetic mean of exactly five values, e.g. 1, 2, 3, 4 and 5 give 3.0.
    */
   public double media(double v1, double v2, double v3, double v4, double v5) {
      return (v1 + v2 + v3 + v4 + v5) / 5;
   }
   
   
   /**
    * Maps a style name to a stroke 2.5 wide: "line" is solid, "dash" is 5-unit dashes with 5-unit
    * gaps, and "dot" is 2.5-unit dashes with equal gaps; a null or unknown name returns null.
    */
   private BasicStroke toStroke(String shape) {
      BasicStroke stroke = null;
      if (shape != null) {
         float linesize = 2.5f;
         float[] dash = { linesize * 2f };
         float[] dot = { linesize };
         if (shape.equalsIgnoreCase(STYLE_LINE)) {
            stroke = new BasicStroke(linesize);
         } else if (shape.equalsIgnoreCase(STYLE_DASH)) {
            stroke = new BasicStroke(linesize, BasicStroke.CAP_BUTT,
                  BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
         } else if (shape.equalsIgnoreCase(STYLE_DOT)) {
            stroke = new BasicStroke(linesize, BasicStroke.CAP_BUTT,
                  BasicStroke.JOIN_MITER, 2.0f, dot, 0.0f);
         }
      }
      return stroke;
   }
}
