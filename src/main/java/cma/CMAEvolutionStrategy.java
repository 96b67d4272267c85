/*
 * Runs the minimisation in a fixed call order: set the dimension, start and sigma, call init(),
 * then repeat samplePopulation(), evaluation of each point by the caller, and
 * updateDistribution(fitness). The array samplePopulation() returns is the strategy's own pop, and
 * updateDistribution() ranks whatever rows it holds at that moment, so points the caller replaces
 * through resampleSingle() or by writing into the array are the ones used. Every update ends by
 * decomposing C again into B and D, which the next sample() reads. The counters, best solution and
 * fitness history kept here are what StopCondition, the console lines and outcmaesfit.dat report.
 */
package cma;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Properties;
import java.util.Random;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.EigenDecomposition;

/**
 * CMA-ES that minimises: samples lambda points from N(mean, sigma^2 C), recombines the best half
 * with weights, and adapts sigma by cumulative step-size adaptation and C by rank-one and rank-mu
 * updates. The caller evaluates the points between samplePopulation() and updateDistribution().
 */
public class CMAEvolutionStrategy {
	
	/** Iterations of best values that TolFun looks at. */
	static final int HISTORY = 10;
	static final String PROPERTIES_FILE = "CMAEvolutionStrategy.properties";
	static final String DATA_FILE = "outcmaesfit.dat";
	
	public CMAOptions options = new CMAOptions();
	public CMAParameters parameters = new CMAParameters();
	public StopCondition stopConditions = new StopCondition(this);
	
	/**
	 * Filled only by readProperties(); nothing in this class reads a key from it, so callers read
	 * it through getProperties().
	 */
	private Properties properties = new Properties();
	private Random rand = new Random();
	private int n;
	private double[] initialX;
	private double lowerX, upperX;	// the box initialX is drawn from when it is not given
	private double sigma;
	
	// strategy constants, set by init()
	private int lambda, mu;
	private double[] weights;
	private double mueff, cc, cs, c1, cmu, damps, chiN;
	
	// state
	private double[] xmean, pc, ps;
	private double[][] C, B;	// covariance and its eigenvectors (columns)
	private double[] D;	// square roots of the eigenvalues of C
	private double[][] pop;
	/**
	 * init() resets countIter but not countEval, so evaluation numbers keep counting up across
	 * restarts.
	 */
	private long countIter, countEval;
	private CMASolution best;
	private double[] history = new double[HISTORY];	// best value of each recent iteration
	private double lastMax;	// worst value of the last iteration
	
	/** Loads CMAEvolutionStrategy.properties from the working folder when it is there. */
	public void readProperties() {
		File file = new File(PROPERTIES_FILE);
		if (!file.exists())
			return;
		try (Reader in = new FileReader(file)) {
			properties.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	public Properties getProperties() {
		return properties;
	}
	
	public void setDimension(int n) {
		this.n = n;
	}
	
	public int getDimension() {
		return n;
	}
	
	public void setInitialX(double[] x) {
		initialX = x.clone();
	}
	
	/** The start is drawn uniformly in [l, u] at init(). */
	public void setInitialX(double l, double u) {
		initialX = null;
		lowerX = l;
		upperX = u;
	}
	
	public double[] getInitialX() {
		return initialX.clone();
	}
	
	public void setInitialStandardDeviation(double sigma) {
		this.sigma = sigma;
	}
	
	/** The generator for all sampling. */
	public void setRand(Random rand) {
		this.rand = rand;
	}
	
	public void setSeed(long seed) {
		rand.setSeed(seed);
	}
	
	/**
	 * Sets the constants and the start of the distribution; the evaluation count is kept. Returns
	 * an array for the lambda fitness values.
	 */
	public double[] init() {
		// setDefault() only fills a size that is not positive, so a size the caller set before
		// init() is kept.
		parameters.setDefault(n);
		lambda = parameters.getLambda();
		// Integer division: lambda 7 gives mu 3.
		mu = lambda / 2;
		weights = new double[mu];
		double sum = 0, sumSq = 0;
		for (int i = 0; i < mu; i++) {
			// Log-decreasing weights, normalised below: for mu 3 the raw values 1.253, 0.560 and
			// 0.154 become about 0.637, 0.285 and 0.078.
			weights[i] = Math.log(mu + 0.5) - Math.log(i + 1);
			sum += weights[i];
		}
		for (int i = 0; i < mu; i++) {
			weights[i] /= sum;
			sumSq += weights[i] * weights[i];
		}
		// For those weights the sum of squares is about 0.493, so mueff is about 2.03; with
		// positive weights summing to 1 it always lies between 1 and mu.
		mueff = 1 / sumSq;
		cc = (4 + mueff / n) / (n + 4 + 2 * mueff / n);
		cs = (mueff + 2) / (n + mueff + 5);
		c1 = 2 / ((n + 1.3) * (n + 1.3) + mueff);
		cmu = Math.min(1 - c1, 2 * (mueff - 2 + 1 / mueff) / ((n + 2) * (n + 2) + mueff));
		damps = 1 + 2 * Math.max(0, Math.sqrt((mueff - 1) / (n + 1)) - 1) + cs;
		// Approximates the expected length of an n-dimensional standard normal vector; n 3 gives
		// about 1.597.
		chiN = Math.sqrt(n) * (1 - 1.0 / (4 * n) + 1.0 / (21.0 * n * n));
		
		// After the first draw initialX is set, so a later init() without a new setInitialX()
		// reuses the same start.
		if (initialX == null) {
			initialX = new double[n];
			for (int i = 0; i < n; i++)
				initialX[i] = lowerX + rand.nextDouble() * (upperX - lowerX);
		}
		xmean = initialX.clone();
		pc = new double[n];
		ps = new double[n];
		C = new double[n][n];
		B = new double[n][n];
		D = new double[n];
		for (int i = 0; i < n; i++) {
			// C and B start as the identity and D as ones, so the first population is isotropic
			// with spread sigma.
			C[i][i] = B[i][i] = D[i] = 1;
		}
		pop = new double[lambda][];
		countIter = 0;
		// Clearing best makes getBestFunctionValue() return Double.MAX_VALUE again until the first
		// update of this run.
		best = null;
		return new double[lambda];
	}
	
	/** Draws lambda new points into the strategy's own array and returns that array. */
	public double[][] samplePopulation() {
		// Each point is a new array, but the same pop array is returned every time, so an earlier
		// reference to it sees the new points.
		for (int k = 0; k < lambda; k++)
			pop[k] = sample();
		return pop;
	}
	
	/** Draws point i again. */
	public double[] resampleSingle(int i) {
		pop[i] = sample();
		return pop[i];
	}
	
	/** mean + sigma * B * (D .* z), z standard normal. */
	private double[] sample() {
		double[] dz = new double[n];
		for (int j = 0; j < n; j++)
			dz[j] = D[j] * rand.nextGaussian();
		double[] x = new double[n];
		for (int i = 0; i < n; i++) {
			double s = 0;
			for (int j = 0; j < n; j++)
				s += B[i][j] * dz[j];
			x[i] = xmean[i] + sigma * s;
		}
		return x;
	}
	
	/**
	 * Ranks the points in the population array by fitness and moves the mean, the paths, sigma
	 * and C towards the best half.
	 */
	public void updateDistribution(double[] fitness) {
		IntDouble[] rank = new IntDouble[lambda];
		for (int k = 0; k < lambda; k++)
			rank[k] = new IntDouble(fitness[k], k);
		Arrays.sort(rank, new IntDouble());
		
		int first = rank[0].i;
		// The evaluation number assumes the points were evaluated in index order: with countEval 0
		// and the best at index 3 it is 4.
		if (best == null || fitness[first] < best.getFitness())
			best = new CMASolution(pop[first], fitness[first], countEval + first + 1);
		countEval += lambda;
		history[(int) (countIter % HISTORY)] = fitness[first];
		lastMax = fitness[rank[lambda - 1].i];
		
		// steps y_k = (x_k - old mean) / sigma of the best mu points
		double[] old = xmean;
		double[][] y = new double[mu][n];
		xmean = new double[n];
		double[] yw = new double[n];
		for (int k = 0; k < mu; k++) {
			for (int i = 0; i < n; i++) {
				// Reads pop as it is now, including points the caller replaced after sampling.
				y[k][i] = (pop[rank[k].i][i] - old[i]) / sigma;
				yw[i] += weights[k] * y[k][i];
			}
		}
		for (int i = 0; i < n; i++)
			xmean[i] = old[i] + sigma * yw[i];
		
		// step-size path, through C^-1/2 = B D^-1 B^T
		double[] t = new double[n];
		for (int j = 0; j < n; j++) {
			for (int i = 0; i < n; i++)
				t[j] += B[i][j] * yw[i];
			t[j] /= D[j];
		}
		double psNorm = 0;
		for (int i = 0; i < n; i++) {
			double s = 0;
			for (int j = 0; j < n; j++)
				s += B[i][j] * t[j];
			ps[i] = (1 - cs) * ps[i] + Math.sqrt(cs * (2 - cs) * mueff) * s;
			psNorm += ps[i] * ps[i];
		}
		psNorm = Math.sqrt(psNorm);
		
		// covariance path, stalled while ps is long
		boolean hsig = psNorm / Math.sqrt(1 - Math.pow(1 - cs, 2 * (countIter + 1))) / chiN < 1.4 + 2.0 / (n + 1);
		for (int i = 0; i < n; i++)
			pc[i] = (1 - cc) * pc[i] + (hsig ? Math.sqrt(cc * (2 - cc) * mueff) * yw[i] : 0);
		
		// rank-one and rank-mu update
		double keep = 1 - c1 - cmu + (hsig ? 0 : c1 * cc * (2 - cc));
		for (int i = 0; i < n; i++) {
			// Only the lower triangle is computed and then mirrored, which keeps C exactly
			// symmetric for the eigendecomposition.
			for (int j = 0; j <= i; j++) {
				double rankMu = 0;
				for (int k = 0; k < mu; k++)
					rankMu += weights[k] * y[k][i] * y[k][j];
				C[i][j] = keep * C[i][j] + c1 * pc[i] * pc[j] + cmu * rankMu;
				C[j][i] = C[i][j];
			}
		}
		
		// psNorm equal to chiN leaves sigma unchanged; longer paths grow it and shorter ones
		// shrink it, damped by damps.
		sigma *= Math.exp(cs / damps * (psNorm / chiN - 1));
		countIter++;
		decompose();
	}
	
	/** B and D from the symmetric C. */
	private void decompose() {
		EigenDecomposition eig = new EigenDecomposition(new Array2DRowRealMatrix(C, false));
		B = eig.getV().getData();
		for (int j = 0; j < n; j++)
			D[j] = Math.sqrt(eig.getRealEigenvalue(j));
	}
	
	/**
	 * The spread of the last iteration's values and the best values of the last HISTORY
	 * iterations; infinite before HISTORY iterations.
	 */
	double fitnessRange() {
		// init() does not clear history, so until HISTORY iterations of this run have filled every
		// slot it may hold zeros or values from an earlier run.
		if (countIter < HISTORY)
			return Double.POSITIVE_INFINITY;
		double min = lastMax, max = lastMax;
		for (double f : history) {
			min = Math.min(min, f);
			max = Math.max(max, f);
		}
		return max - min;
	}
	
	/** The best value seen, larger than any fitness before the first update. */
	public double getBestFunctionValue() {
		return best == null ? Double.MAX_VALUE : best.getFitness();
	}
	
	public CMASolution getBestSolution() {
		return best;
	}
	
	public long getBestEvaluationNumber() {
		// Needs a best already set by updateDistribution() or setFitnessOfMeanX(); best is null
		// before that.
		return best.getEvaluationNumber();
	}
	
	public double[] getMeanX() {
		return xmean.clone();
	}
	
	/** Counts the evaluation of the mean, which becomes the best solution when f beats it. */
	public void setFitnessOfMeanX(double f) {
		countEval++;
		if (f < getBestFunctionValue())
			best = new CMASolution(xmean, f, countEval);
	}
	
	public long getCountIter() {
		return countIter;
	}
	
	public long getCountEval() {
		return countEval;
	}
	
	public void setCountEval(long countEval) {
		this.countEval = countEval;
	}
	
	/** Starts outcmaesfit.dat with a header line; a non-zero append keeps what is there. */
	public void writeToDefaultFilesHeaders(int append) {
		// append 0 truncates the file, so a fresh run starts with only the header.
		write("% iteration evaluations sigma best", append != 0);
	}
	
	public void writeToDefaultFiles() {
		writeToDefaultFiles(0);
	}
	
	/** Appends iteration, evaluations, sigma and best fitness to outcmaesfit.dat; flag is unused. */
	public void writeToDefaultFiles(int flag) {
		write(countIter + " " + countEval + " " + sigma + " " + getBestFunctionValue(), true);
	}
	
	private void write(String line, boolean append) {
		try (Writer out = new FileWriter(DATA_FILE, append)) {
			out.write(line + "\n");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	/** The column names of println()'s line. */
	public void printlnAnnotation() {
		println("Iteration Evaluations Best Sigma");
	}
	
	public void println() {
		println(countIter + " " + countEval + " " + getBestFunctionValue() + " " + sigma);
	}
	
	public void println(String s) {
		System.out.println(s);
		System.out.flush();
	}
}
