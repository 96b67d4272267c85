/*
 * Builds the same averaged simulation chart as GraphicManager.createGraphic from a string of
 * whitespace-separated values passed in by the caller. It averages five tries per curve, plots
 * four coloured curves and saves an 800x400 JPEG under Immagini. An extra ils argument, unless it
 * is -1, adds "-ILS-" and its value to the image name.
 */
package graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.File;
import java.io.IOException;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.DeviationRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/* Creates simulation chart images; has no main */
public class Graphics {
   /**
    * Style names accepted by toStroke, compared without regard to case.
    */
   public static final String STYLE_LINE = "line";
   public static final String STYLE_DASH = "dash";
   public static final String STYLE_DOT = "dot";

   
   /**
    * Expects nSeries*nTries rows of nPoints values in line, with each curve's tries adjacent. Only
    * five tries per curve are averaged, so nTries must be at least 5.
    */
   public void createGraphic(int run, int nSeries, int nPoints, int nTries, String line, int variant, String filename, int ils) {
      // Properties to read file string
      String[] numbers = line.split(" |\n");
      // Input data
      double[][] data = new double[nSeries * nTries][nPoints];
      for (int series = 0; series < nSeries * nTries; series++) {
         for (int day = 0; day < nPoints; day++) {
            // With nPoints 100, row 7 point 7 is numbers[707]; too few or empty tokens make this
            // throw.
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
         switch (series) {
         case 0: name = "Hb"; break;
         case 1: name = "Kni"; break;
         case 2: name = "Gt"; break;
         case 3: name = "Kr"; break;
         default: break;
         }
         serie = new XYSeries(name);
         for (int day = 0; day < nPoints; day++) {
            // Mean of the five tries at one point; e.g. with nTries 5, curve 3 uses rows 15 to 19.
            mean[series][day] = media(data[series * nTries][day], data[series * nTries + 1][day], data[series * nTries + 2][day], data[series * nTries + 3][day], data[series * nTries + 4][day]);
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
         String nameFile;
         // When ils is -1 the name is simul-<run>-<variant>_<filename>.jpg. Any other value is
         // added to the name, so run 2, ils 3 and variant 1 give simul-2-ILS-3-1_<filename>.jpg. A
         // write failure only prints a message.
         if (ils == -1) {
            nameFile = "Immagini/simul-" + run + "-" + variant + "_" + filename + ".jpg";
         } else {
            nameFile = "Immagini/simul-" + run + "-ILS-" + ils + "-" + variant + "_" + filename + ".jpg";
         }
        ChartUtilities.saveChartAsJPEG(new File(nameFile), chart, 800, 400);
      } catch (IOException e) {
         System.err.println("Error writing image to file");
      }
   }

   
   public double media(double v1, double v2, double v3, double v4, double v5) {
      return (v1 + v2 + v3 + v4 + v5) / 5;
   }
   
   
   /**
    * Returns a 2.5-wide solid, dashed or dotted stroke for the matching style name, or null for a
    * null or unknown name.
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
