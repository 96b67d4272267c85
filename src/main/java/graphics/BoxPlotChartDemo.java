/*
 * Shows a full-screen box-and-whisker chart of experiment results read from text files. main hands
 * the command-line arguments to setArgs before calling createGraphic. createGraphic builds its
 * dataset through standardAlgDataset, which asks getFileNames_2 for the hard-coded result paths
 * that pass the parser's -alg, -init and -delta filters, so the parser must exist by then. Each
 * kept file yields one box: the sample values come from its first line, while its own path
 * supplies the category (the algorithm) and the series (the configuration).
 */
package graphics;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.BoxAndWhiskerToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.renderer.category.BoxAndWhiskerRenderer;
import org.jfree.data.statistics.BoxAndWhiskerCategoryDataset;
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;
import org.jfree.ui.ApplicationFrame;
import org.jfree.ui.RefineryUtilities;
import org.jfree.util.Log;
import org.jfree.util.LogContext;

import utils.ArgumentParser;

public class BoxPlotChartDemo extends ApplicationFrame {

   /** The log. */
   private static final LogContext LOGGER = Log.createContext(BoxPlotChartDemo.class);
   
   /**
    * Set only by setArgs and read in getFileNames_2, so it must be set before createGraphic runs.
    */
   private ArgumentParser parser;
   
   /**
    * Constructs a new demonstration application.
    *
    * @param title  the frame title.
    */
   public BoxPlotChartDemo(final String title) {
      super(title);
   }
   
   /**
    * Builds the chart and installs it as the content pane; it must run after setArgs and before
    * pack, because pack sizes the frame from this panel's preferred size.
    */
   public void createGraphic() {
      BoxAndWhiskerCategoryDataset dataset = standardAlgDataset();

      // X axis label
      CategoryAxis xAxis = new CategoryAxis("Experiments");
      
      // Y axis properties
      NumberAxis yAxis = new NumberAxis("Values");
      // Lets the value axis fit the data range instead of stretching down to zero, so closely
      // spaced results keep a visible spread.
      yAxis.setAutoRangeIncludesZero(false);

      // Paint the chart
      // Box Plot properties
      BoxAndWhiskerRenderer boxandwhiskerRenderer = new BoxAndWhiskerRenderer();
      boxandwhiskerRenderer.setFillBox(true);
      boxandwhiskerRenderer.setToolTipGenerator(new BoxAndWhiskerToolTipGenerator());
      // Only medians, quartiles and whiskers are drawn, with no mean marker; hovering a box shows
      // its statistics through the tooltip generator.
      boxandwhiskerRenderer.setMeanVisible(false);
      CategoryPlot plot = new CategoryPlot(dataset, xAxis, yAxis, boxandwhiskerRenderer);
      // The final true asks for a legend, which lists the configuration series that sit side by
      // side within each algorithm category.
      JFreeChart chart = new JFreeChart("Experiment Results", new Font("SansSerif", Font.BOLD, 14), plot, true);
      ChartPanel panel = new ChartPanel(chart);
      // The preferred size is the whole screen, so the pack() call in main opens the frame at
      // screen size.
      panel.setPreferredSize(new Dimension(Toolkit.getDefaultToolkit().getScreenSize().width, Toolkit.getDefaultToolkit().getScreenSize().height));
      setContentPane(panel);
   }
   
   
   /**
    * Turns each filtered result file into one box. The file's values become the sample, the
    * configuration string is the row (series) key and the algorithm name is the column (category)
    * key. A file that cannot be opened is reported and skipped, so boxes can be missing and the
    * dataset can end up empty.
    */
   private BoxAndWhiskerCategoryDataset standardAlgDataset() {
      // nTries values are taken from each file: a line with fewer than 30 numbers throws an
      // out-of-bounds exception, and any extra numbers are ignored. nFiles must equal the number
      // of hard-coded paths in getFileNames_2.
      int nFiles = 45;
      int nTries = 30;
      final String[] filenames = getFileNames_2(nFiles);
      final DefaultBoxAndWhiskerCategoryDataset dataset = new DefaultBoxAndWhiskerCategoryDataset();
      for (int file = 0; file < filenames.length; file++) {
         try {
            String filename = filenames[file];
            FileReader fileReader = new FileReader(filename);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line = bufferedReader.readLine();
            // Only the first line is read, so a file's values must all sit on it, separated by
            // single spaces. An empty file gives a null line, and the split below then throws.
            fileReader.close();
            
            /* Read the file */
            String[] numbers = line.split(" ");
            List data = new ArrayList();
            for (int i = 0; i < nTries; i++) {
               data.add(Double.parseDouble(numbers[i]));
            }
            LOGGER.debug("Adding series " + file);
            LOGGER.debug(data.toString());
            // Get parameters
            String[] parameters = filenames[file].substring(10, filenames[file].length() - 4).split(" |, ");
            String seriesKey = "";
            // 8 tokens means a gaussian file, whose key also carries the dev value, so the example
            // above becomes "gaussian,dev=0.01,delta/maxminvelocity/init-standard-dev=0.01". For
            // "first, random, min-max 0.00001-0.11, delta 0.001" (6 tokens) the key is
            // "random,delta/maxminvelocity/init-standard-dev=0.001". In both cases the last token
            // is whichever delta, maxminvelocity or init-standard-dev value the file has.
            if (parameters.length == 8) {
               seriesKey = parameters[1] + "," + parameters[2] + "=" + parameters[3] + "," + "delta/maxminvelocity/init-standard-dev" + "=" + parameters[7];
            } else {
               seriesKey = parameters[1] + "," + "delta/maxminvelocity/init-standard-dev" + "=" + parameters[5];
            }
            dataset.add(data, seriesKey, parameters[0]);
         } catch (FileNotFoundException exception) {
            exception.printStackTrace();
         } catch (IOException exception) {
            exception.printStackTrace();
         }
      }
      return dataset;
   }
   
   
   /**
    * Returns, in listed order, the hard-coded paths that pass every given filter. An option that
    * was not given leaves its filter open, so with no options all 45 paths come back; nFiles sizes
    * the array and must cover indices 0 to 44.
    */
   private String[] getFileNames_2(int nFiles) {
      int START = 0;
      final String[] filenames = new String[nFiles];
      /* Standard algorithms on gaussian initialization*/
      filenames[START + 0] = "Risultati/first, gaussian, dev 0.01, min-max 0.00001-1, delta 0.01.txt";
      filenames[START + 1] = "Risultati/best, gaussian, dev 0.01, min-max 0.00001-1, delta 0.01.txt";
      filenames[START + 2] = "Risultati/ils, gaussian, dev 0.01, min-max 0.00001-1, delta 0.01.txt";
      filenames[START + 3] = "Risultati/first, gaussian, dev 0.01, min-max 0.00001-1, delta 0.001.txt";
      filenames[START + 4] = "Risultati/best, gaussian, dev 0.01, min-max 0.00001-1, delta 0.001.txt";
      filenames[START + 5] = "Risultati/ils, gaussian, dev 0.01, min-max 0.00001-1, delta 0.001.txt";
      filenames[START + 6] = "Risultati/first, gaussian, dev 0.01, min-max 0.00001-1, delta 0.0001.txt";
      filenames[START + 7] = "Risultati/best, gaussian, dev 0.01, min-max 0.00001-1, delta 0.0001.txt";
      filenames[START + 8] = "Risultati/ils, gaussian, dev 0.01, min-max 0.00001-1, delta 0.0001.txt";
      filenames[START + 9] = "Risultati/first, gaussian, dev 0.001, min-max 0.00001-1, delta 0.01.txt";
      filenames[START + 10] = "Risultati/best, gaussian, dev 0.001, min-max 0.00001-1, delta 0.01.txt";
      filenames[START + 11] = "Risultati/ils, gaussian, dev 0.001, min-max 0.00001-1, delta 0.01.txt";
      filenames[START + 12] = "Risultati/first, gaussian, dev 0.001, min-max 0.00001-1, delta 0.001.txt";
      filenames[START + 13] = "Risultati/best, gaussian, dev 0.001, min-max 0.00001-1, delta 0.001.txt";
      filenames[START + 14] = "Risultati/ils, gaussian, dev 0.001, min-max 0.00001-1, delta 0.001.txt";
      filenames[START + 15] = "Risultati/first, gaussian, dev 0.001, min-max 0.00001-1, delta 0.0001.txt";
      filenames[START + 16] = "Risultati/best, gaussian, dev 0.001, min-max 0.00001-1, delta 0.0001.txt";
      filenames[START + 17] = "Risultati/ils, gaussian, dev 0.001, min-max 0.00001-1, delta 0.0001.txt";
      /* Standard algorithms on random initialization*/
      filenames[START + 18] = "Risultati/first, random, min-max 0.00001-0.11, delta 0.01.txt";
      filenames[START + 19] = "Risultati/best, random, min-max 0.00001-0.11, delta 0.01.txt";
      filenames[START + 20] = "Risultati/ils, random, min-max 0.00001-0.11, delta 0.01.txt";
      filenames[START + 21] = "Risultati/first, random, min-max 0.00001-0.11, delta 0.001.txt";
      filenames[START + 22] = "Risultati/best, random, min-max 0.00001-0.11, delta 0.001.txt";
      filenames[START + 23] = "Risultati/ils, random, min-max 0.00001-0.11, delta 0.001.txt";
      filenames[START + 24] = "Risultati/first, random, min-max 0.00001-0.11, delta 0.0001.txt";
      filenames[START + 25] = "Risultati/best, random, min-max 0.00001-0.11, delta 0.0001.txt";
      filenames[START + 26] = "Risultati/ils, random, min-max 0.00001-0.11, delta 0.0001.txt";
      /* Meta-algorithms on Gaussian initialization */
      // PSO velocity
      filenames[START + 27] = "Risultati/pso, gaussian, dev 0.01, min-max 0.00001-1, maxminvelocity 0.01.txt";
      filenames[START + 28] = "Risultati/pso, gaussian, dev 0.01, min-max 0.00001-1, maxminvelocity 0.001.txt";
      filenames[START + 29] = "Risultati/pso, gaussian, dev 0.01, min-max 0.00001-1, maxminvelocity 0.0001.txt";
      filenames[START + 30] = "Risultati/pso, gaussian, dev 0.001, min-max 0.00001-1, maxminvelocity 0.01.txt";
      filenames[START + 31] = "Risultati/pso, gaussian, dev 0.001, min-max 0.00001-1, maxminvelocity 0.001.txt";
      filenames[START + 32] = "Risultati/pso, gaussian, dev 0.001, min-max 0.00001-1, maxminvelocity 0.0001.txt";
      // PSO velocity random
      filenames[START + 33] = "Risultati/pso, random, min-max 0.00001-0.11, maxminvelocity 0.01.txt";
      filenames[START + 34] = "Risultati/pso, random, min-max 0.00001-0.11, maxminvelocity 0.001.txt";
      filenames[START + 35] = "Risultati/pso, random, min-max 0.00001-0.11, maxminvelocity 0.0001.txt";
      // CMA-ES standard deviation
      filenames[START + 36] = "Risultati/cma, gaussian, dev 0.01, min-max 0.00001-1, init-standard-dev 0.01.txt";
      filenames[START + 37] = "Risultati/cma, gaussian, dev 0.01, min-max 0.00001-1, init-standard-dev 0.001.txt";
      filenames[START + 38] = "Risultati/cma, gaussian, dev 0.01, min-max 0.00001-1, init-standard-dev 0.0001.txt";
      filenames[START + 39] = "Risultati/cma, gaussian, dev 0.001, min-max 0.00001-1, init-standard-dev 0.01.txt";
      filenames[START + 40] = "Risultati/cma, gaussian, dev 0.001, min-max 0.00001-1, init-standard-dev 0.001.txt";
      filenames[START + 41] = "Risultati/cma, gaussian, dev 0.001, min-max 0.00001-1, init-standard-dev 0.0001.txt";
       // CMA-ES standard deviation random
      filenames[START + 42] = "Risultati/cma, random, min-max 0.00001-0.11, init-standard-dev 0.01.txt";
      filenames[START + 43] = "Risultati/cma, random, min-max 0.00001-0.11, init-standard-dev 0.001.txt";
      filenames[START + 44] = "Risultati/cma, random, min-max 0.00001-0.11, init-standard-dev 0.0001.txt";
      
      // Filter by -alg, -init and -delta options
      ArrayList<String> validfiles = new ArrayList<String>();
      String alg = "";
      String init = "";
      String delta = "";
      if (parser.hasOption("-alg")) {
         alg = parser.getOption("-alg");
      }
      if (parser.hasOption("-init")) {
         init = parser.getOption("-init");
      }
      if (parser.hasOption("-delta")) {
         delta = parser.getOption("-delta");
      }
      
      // -alg may name several algorithms separated by commas, e.g. "first,ils" keeps the first and
      // ils files; when alg is empty the check below is skipped.
      String[] algs = alg.split(",");
      
      for (int i = 0; i < filenames.length; i++) {
         boolean algOK = false;
         boolean initOK = false;
         boolean deltaOK = false;
         // Parsed the same way as in standardAlgDataset: token 0 is the algorithm, token 1 the
         // initialisation, token 3 the dev value for gaussian files, and the last token the delta,
         // velocity or standard-deviation setting.
         String[] parameters = filenames[i].substring(10, filenames[i].length() - 4).split(" |, ");
         // Check alg parameter
         if (!alg.equals("")) {
            for (int alg_i = 0; alg_i < algs.length; alg_i++) {
               if (parameters[0].equals(algs[alg_i])) {
                  algOK = true;
               }
            }
         } else {
            algOK = true;
         }
         // Check init parameter
         if (!init.equals("")) {
            // -init matches either the initialisation kind ("gaussian" or "random") or, for
            // gaussian files only, the dev value, so -init 0.001 keeps the dev 0.001 files. The
            // gaussian test stops a random file's token 3, which is its min-max range, from
            // matching.
            if ((parameters[3].equals(init) && parameters[1].equals("gaussian")) || parameters[1].equals(init)) {
               initOK = true;
            }
         } else {
            initOK = true;
         }
         // Check delta parameter
         if (!delta.equals("")) {
            // -delta is compared with the last token, so -delta 0.001 also keeps the pso files
            // with maxminvelocity 0.001 and the cma files with init-standard-dev 0.001.
            if (parameters[parameters.length - 1].equals(delta)) {
               deltaOK = true;
            }
         } else {
            deltaOK = true;
         }
         
         if (algOK && initOK && deltaOK) {
            validfiles.add(filenames[i]);  
         }
      }
      
      // The result can have length zero when nothing matches, which leaves the chart with an empty
      // dataset.
      String[] toreturn = new String[validfiles.size()];
      for (int i = 0; i < toreturn.length; i++) {
         toreturn[i] = validfiles.get(i);
      }
      
      return toreturn;
   }
   
   
   /**
    * Must be called before createGraphic; each call replaces the parser.
    */
   public void setArgs(String[] args) {
      parser = new ArgumentParser(args);
   }
   
   
   /**
    * Order matters: arguments are parsed before the chart is built, and the chart must exist
    * before pack() sizes the frame, which is then centred and shown.
    */
   public static void main(String[] args) {
      BoxPlotChartDemo demo = new BoxPlotChartDemo("Results");
      demo.setArgs(args);
      demo.createGraphic();
      demo.pack();
      RefineryUtilities.centerFrameOnScreen(demo);
      demo.setVisible(true);
   }
}
