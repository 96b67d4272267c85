import cma.CMAEvolutionStrategy;
import cma.CMASolution;
import cma.fitness.IObjectiveFunction;

import graphics.Graphics;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import net.sourceforge.jswarm_pso.Neighborhood1D;
import net.sourceforge.jswarm_pso.Swarm;

import utils.DateUtil;

/**
 * Calibrates a parameter vector with external tools, using first or best improvement local search,
 * iterated local search, PSO or CMA-ES. Local search works on integer step vectors paired with
 * initialParams and delta, while PSO and CMA-ES work on real vectors directly.
 */
class LS{
	private int maxiter;
	private int n;
	private int ngenes;
	private int ncells;
	private int ran_seed;
	private int pop_size;
	private int restart;
	private double a;
	private double b;
	private double delta;
	private String target_file;
	private String simulator;
	private String biocompiler;
	private String biospec;
	private String evaluator;
	private String graphic;
	private String init;
	private Random ran;
	private double paramProb;
	private double deltaProb;
	private double[] initialParams;
	private double[] fileParams;
	private List<Solution> solutionsList;
	/**
	 * Set as a side effect by every call to evaluate. Callers copy it right after the call,
	 * because the next evaluation overwrites it.
	 */
	String simulatorOutput = "";
	private double gaussianStDev;
	/**
	 * Stays -1 outside iteratedLS. It is passed to createGraphic so graphics can be told apart by
	 * ILS round.
	 */
	private int currentIlsIter = -1;
	private Graphics gr;

	//costruttore. Recupera e salva i dati passati in input
	public LS(double delta1, int n1, double a1, double b1, int maxiter1, String target_file1, String simulator1, String evaluator1, String biocompiler1, String biospec1,int ngenes1, int ncells1, String init1, double stdev, String init_file, Random ran1, double paramProb1, double deltaProb1, int ran_seed1, String graphic1, String firstorbest, int pop_size1, int restart1){


		this.delta = delta1;
		this.n = n1;
		this.a = a1;
		this.b = b1;
		this.maxiter = maxiter1;
		this.target_file = target_file1;
		this.simulator = simulator1;
		this.evaluator = evaluator1;
		this.biocompiler = biocompiler1;
		this.biospec = biospec1;
		this.ngenes = ngenes1;
		this.ncells = ncells1;
		this.ran = ran1;
		this.paramProb = paramProb1;
		this.deltaProb = deltaProb1;
		this.ran_seed = ran_seed1;
		this.graphic = graphic1;
		this.gaussianStDev = stdev;
		this.init = init1;
		this.pop_size = pop_size1;
		this.restart = restart1;
		this.initialParams = new double[n];
		this.solutionsList = new ArrayList<Solution>();
		this.gr = new Graphics();
		String[] line;
		// Any init value other than "gaussian" or "random" leaves initialParams all zeros.
		if (init1.equals("gaussian")){
			if (!init_file.equals("")){
				try{
					//legge la prima riga del file init_file con i valori iniziali dei parametri
					FileReader initIn = new FileReader(init_file);
					BufferedReader initReader = new BufferedReader(initIn);
					// Only the first line of the file is used, and its values must be separated by
					// single spaces.
					String l = initReader.readLine();
					initIn.close();
					line = l.split(" ");
					fileParams = new double[line.length];
					for (int i = 0; i < fileParams.length; i++) { //recupera i valori corrispondenti a ciascuno dei parametri contenuti nel file
						fileParams[i] = Double.parseDouble(line[i]);
					}
					// If reading fails, the exception is printed and the program stops.
					initialParams = this.initializeFromFile(fileParams); //inizializza i parametri iniziali
				}
				catch (FileNotFoundException e){
					e.printStackTrace();
					System.exit(1);
				}
				catch (IOException e){
					e.printStackTrace();
					System.exit(1);
				}
			}else{
				System.out.println("# No initialization file provided");
				System.out.flush();
				// Exits with status 0 even though this is an error path.
				System.exit(0);
			}

		}else if(init1.equals("random")){
			for (int i=0; i<n; i++)
				initialParams[i] = a+(ran.nextDouble()*(b-a));
		}

		// The starting point is the all-zero step vector, which stands for initialParams itself.
		// Every later neighbour is a step vector that differs from it by whole steps.
		if(firstorbest.equals("first") || firstorbest.equals("best")){
			//LS di tipo "first improvement" o "best improvement": valuta e salva la soluzione iniziale
			double initVal = this.evaluate(initialParams); 
			int[] initSol = new int[n];
	        for(int i=0; i < initSol.length; ++i){
	        	initSol[i] = 0;
	        }
	        Solution sol = new IntSolution(initSol, initVal); 
			sol.setSimulOutput(simulatorOutput);
			solutionsList.add(sol); //aggiunge alla lista delle soluzioni la soluzione generata (in IntSolution)
			// initialParams[0] is read unconditionally, so n must be at least 1 here.
			String par = Double.toString(initialParams[0]);
			for(int i=1; i<initialParams.length; i++){
				par = par +","+Double.toString(initialParams[i]);
			}
			System.out.println("0"+" "+DateUtil.getDate("")+" ["+par+"] "+simulatorOutput+" "+initVal);
			if(graphic1.equals("y"))
				gr.createGraphic(ran_seed, ngenes, ncells, 5, simulatorOutput, 0, DateUtil.getDate("graphic"), currentIlsIter); //chiama il metodo createGraphic() di gr, la classe che si occupa di generare i grafici
		}
	}

	/**
	 * Adds Gaussian noise with standard deviation gaussianStDev to each value from the file, then
	 * clamps the result into [a, b]. For example, with a=0, b=1 and a file value of 0.95, a draw
	 * of +0.1 gives 1.05, which is clamped to 1.
	 */
	private double[] initializeFromFile(double[] init_values){

		//questo metodo incrementa i valori ottenuti dal file inizializzatore con dei componenti calcolate in modo gaussiano
		double[] res = new double[init_values.length];
		// Only the first n entries are filled. The file must hold at least n values, and any extra
		// entries stay 0.
		for (int i=0; i<n; i++){
			double p = init_values[i]+(ran.nextGaussian()*gaussianStDev); //init_values[i] sarebbe il valore estratto dal file, gaussianStDev è lo scarto passato in input
			//viene aggiunto un componente calcolato in modo gaussiano per poter partire da soluzioni differenti
			if (p < a) p = a; //se ottengo un valore troppo piccolo per il parametro i lo imposto con il valore più piccolo permesso
			if (p > b) p = b;
			res[i] = p;
		}

		return res;
	}


	/**
	 * Runs biocompiler, then simulator, then the evaluator, feeding each one's output as the next
	 * one's input. Each stage's stdout is fully read before the next process starts. Returns the
	 * last line printed by the evaluator as a double, or 999999 if an IOException occurs or that
	 * line is missing or not a number.
	 */
	protected double evaluate(double[] p){
		System.out.print("Entro nella valutazione\n");
		System.out.flush();
		//esegue i singoli passi di valutazione della specifica biospi-bcc, li gestisce come fossero un'unica pipe di comandi ed estrae l'output del simulatore
		String par = "[" + Double.toString(p[0]);
		for(int i=1; i<p.length;i++)
			par = par + "," + Double.toString(p[i]);
		String parString = par + "]";
		// 999999 acts as the "not evaluated" or "failed" cost, and the local searches compare
		// against it.
		double f = 999999;
		//f serve a recuperare l'output dell'ultimo plugin dell'analisi delle simulazioni
		simulatorOutput = "";
		//simulatorOutput è una stringa finale che conterrà l'output di tutti i plugin eseguiti nella catena di comandi
		try{
			System.out.print("PASSO 1: esecuzione biocompiler\n");
			System.out.flush();
			// Parameters are passed as a single bracketed argument, for example "[0.1,0.2]", and
			// the specification is written to the process's stdin.
			Process child_bc = Runtime.getRuntime().exec(new String[]{biocompiler, "-args", parString}); //esegue il biocompiler con i parametri correnti
			OutputStream bc_out = child_bc.getOutputStream();
			InputStream bc_in = child_bc.getInputStream();
			FileReader specIn = new FileReader(biospec); //apre, legge e processa il file di specifica
			BufferedReader specReader = new BufferedReader(specIn);
			String line = "";
			while((line = specReader.readLine()) != null){
				bc_out.write((line+"\n").getBytes()); //legge riga per riga la specifica
				bc_out.flush();
			}
			specReader.close();
			// Closing stdin signals end of input, so the compiler can finish and its stdout can be
			// read to the end below.
			bc_out.close();

			//fase 2: esecuzione del simulatore; l'output del biocompiler è letto in input dal simulatore
			BufferedReader s2 = new BufferedReader(new InputStreamReader(bc_in));
			ArrayList<String> simul_out = new ArrayList<>();
			String bcline = "";
			while((bcline = s2.readLine()) != null){
				simul_out.add(bcline);
			}
			s2.close();
			System.out.print("PASSO 2: esecuzione simulatore\n");
			System.out.flush();
			Process simul = Runtime.getRuntime().exec(simulator); //esegue il simulatore

			OutputStream simul_out_err = simul.getOutputStream();
			InputStream simul_in = simul.getInputStream();
			for (int i=0; i<simul_out.size(); i++){
				simul_out_err.write((simul_out.get(i)+"\n").getBytes());
				simul_out_err.flush();
			}
			simul_out_err.close();

			//fase 3: esecuzione delle istruzioni per valutazione; l'output del simulatore è letto in input da evaluator
			BufferedReader se = new BufferedReader(new InputStreamReader(simul_in)); //ora recupero l'output dell'ultimo processo e lo salvo
			ArrayList<String> eval_out = new ArrayList<String>();
			String formatLine = "";
			while((formatLine = se.readLine()) != null)
				eval_out.add(formatLine);
			se.close();
			System.out.println("PASSO 3: esecuzione valutatore");
			// The evaluator receives ngenes, ncells and the target file as arguments, and the
			// simulator output on stdin.
			Process eval = Runtime.getRuntime().exec(new String[]{evaluator, Integer.toString(ngenes), Integer.toString(ncells), target_file}); //esegue il valutatore

			OutputStream eval_out_err = eval.getOutputStream();
			InputStream eval_in = eval.getInputStream();
			for (int i=0; i<eval_out.size(); i++){
				String intermediate = eval_out.get(i)+"\n";
				//eval_out è l'output del simulatore, lo salvo e lo passo in input all'evaluator		
				simulatorOutput += intermediate;
				eval_out_err.write(intermediate.getBytes());
				eval_out_err.flush();
			}
			eval_out_err.close();
			System.out.println("#[Evaluate] simulatorOutput: "+simulatorOutput);
			BufferedReader ee = new BufferedReader(new InputStreamReader(eval_in)); //leggo l'ultimo scalare che rappresenta l'output 
			String e = null;
			String evalLine;
			while ((evalLine = ee.readLine()) != null){
				//l'ultimo scalare dovrebbe essere quello che mi interessa 
				e = evalLine;
				System.out.println("[Evaluator] " + e);
				System.out.flush();
			}
			ee.close();	
			// Only the final line counts. If the evaluator prints nothing, e stays null here and
			// the cost is the failure cost.
			f = Double.parseDouble(e); //valore dell'ultima riga stampata dal valutatore
		}
		catch (IOException | NullPointerException | NumberFormatException ex){
			ex.printStackTrace();
			System.out.println("# [Evaluate] Eccezione");
			f = 999999;
		}
		return f;
	}



	/**
	 * First improvement: tries the +1 and -1 step on one parameter at a time, in shuffled order.
	 * It accepts the first neighbour that does not worsen the cost. It stops after n consecutive
	 * parameters bring no improvement, or after maxiter iterations.
	 */
	public void FirstImprovement() {
		int count = 0; //count è il contatore dei parametri analizzati
		int[] paramShuffled = new int[n]; //tutti i parametri disposti in un ordine casuale

		for (int iter = 1; iter <= maxiter; iter++){
			// A new random order is drawn at the start and after every accepted move, because
			// count is reset to 0 then.
			if (count == 0){
				paramShuffled = paramsShuffle();
				System.out.println("# [First_I] shuffle parametri");
			}
			// The current solution is always the last element of solutionsList.
			Solution justBackSol = solutionsList.get(solutionsList.size()-1);
			int[] tmp = justBackSol.getSolution();
			double val = justBackSol.getSolVal();

			int[] aux = Arrays.copyOf(tmp, tmp.length); //soluzione con il parametro paramShuffled[count] incrementato di 1
			aux[paramShuffled[count]] = aux[paramShuffled[count]] + 1;
			Solution neigh1 = new IntSolution(aux);
			double[] neigh1Params = neigh1.getSolParams(initialParams, delta); 

			int[] aux2 = Arrays.copyOf(tmp, tmp.length); //soluzione con il parametro paramShuffled[count] decrementato di 1
			aux2[paramShuffled[count]] = aux2[paramShuffled[count]] - 1;
			Solution neigh2 = new IntSolution(aux2);
			double[] neigh2Params = neigh2.getSolParams(initialParams, delta); 

			double newOutput1 = 999999; //in questi due double vengono inserite le soluzioni dei vicini
			double newOutput2 = 999999;
			String simOut1 = ""; //e qui le loro stringhe in output
			String simOut2 = "";

			System.out.println("# [First_I] NewParam_A: " + neigh1Params[paramShuffled[count]] + " NewParam_B: " + neigh2Params[paramShuffled[count]]);

			// A neighbour outside [a, b] is not evaluated, and its cost stays at the 999999
			// sentinel.
			if (neigh1Params[paramShuffled[count]] <= b){
				//se vicino in posizione A non sfora i limiti di esplorazione
				boolean wrongOut = true; //verificatore della correttezza dell'output
				// A simulator output starting with the token "It" means the run failed, so the
				// same parameters are evaluated again. There is no retry limit.
				while (wrongOut == true){
					newOutput1 = this.evaluate(neigh1Params);
					simOut1 = simulatorOutput;
					String outTest = simOut1.split(" |\n")[0]; //"recupero" i primi caratteri della stringa e controllare se ci sono errori
					if (outTest.equals("It") == true){
						wrongOut = true; //ovvero sono in errore, si ripete la valutazione
						System.out.println("# [First_I] errore 'It was impossible to apply action: r(gHbAct00).0'. Nuovo tentativo");
					}else{
						wrongOut = false; //quindi era nel giusto
					}	
				}
			}
			if (neigh2Params[paramShuffled[count]] >= a){
				//se vicino in posizione B non sfora i limiti di esplorazione
				boolean wrongOut = true;
				while (wrongOut == true){
					newOutput2 = this.evaluate(neigh2Params); 
					simOut2 = simulatorOutput; 
					String outTest = simOut2.split(" |\n")[0];
					if (outTest.equals("It")==true){
						wrongOut = true;
						System.out.println("# [First_I] errore 'It was impossible to apply action: r(gHbAct00).0'. Nuovo tentativo");
					}else{
						wrongOut = false;
					}
				}
			}	

			double fluct = 0.0;
			boolean improvement = false;

			System.out.println("# [First_I] NewResult_A: " + newOutput1 + " NewResult_B: " + newOutput2);

			// Uses <=, so moves that leave the cost unchanged are accepted and reset count.
			if (newOutput1 <= val || newOutput2 <= val ){ //se c'e' un miglioramento
				if (newOutput1 < newOutput2){ 
					neigh1.setSolVal(newOutput1);
					neigh1.setSimulOutput(simOut1);
					solutionsList.add(neigh1);
					fluct = delta;
					improvement =true;
				}
				else if (newOutput2 < newOutput1){ 
					neigh2.setSolVal(newOutput2);
					neigh2.setSimulOutput(simOut2);
					solutionsList.add(neigh2);
					fluct = -delta;
					improvement = true;
				}
				else{
					// On a tie between the two neighbours, each is chosen with probability 0.5.
					double randomBinary = ran.nextDouble(); 
					if(randomBinary >= 0.5){
						neigh1.setSolVal(newOutput1);
						neigh1.setSimulOutput(simOut1);
						solutionsList.add(neigh1);
						fluct = delta;
						improvement = true;
					}else{
						neigh2.setSolVal(newOutput2);
						neigh2.setSimulOutput(simOut2);
						solutionsList.add(neigh2);
						fluct = -delta;
						improvement = true;
					}
				}
			}

			System.out.println("# [First_I] "+iter+" "+paramShuffled[count]+" "+solutionsList.get(solutionsList.size()-1).getSolParams(initialParams, delta)[paramShuffled[count]]+" "+fluct+" "+solutionsList.get(solutionsList.size()-1).getSolString()+" "+solutionsList.get(solutionsList.size()-1).getSolVal());
			System.out.println(iter+" "+DateUtil.getDate("")+" "+solutionsList.get(solutionsList.size()-1).getSolParamsString(initialParams, delta));
			if(improvement == true)
				System.out.println(solutionsList.get(solutionsList.size()-1).getSimulOutput());
			System.out.println(solutionsList.get(solutionsList.size()-1).getSolVal());
			// count only advances on failure, so reaching n means every parameter was tried from
			// the current point without success.
			if(improvement == false){
				count ++;
				if(count == n){ 
					System.out.println("# [First_I] LOCAL MINIMUM REACHED");
					break;
				}
			}else{
				count = 0;
			}
			System.out.flush();

			if(graphic.equals("y") && improvement == true){
				gr.createGraphic(ran_seed, ngenes, ncells, 5, solutionsList.get(solutionsList.size()-1).getSimulOutput(), iter, DateUtil.getDate("graphic"), currentIlsIter); //Crea i grafici
			}

		}
		System.out.println("# [First_I] FINAL RESULT "+solutionsList.get(solutionsList.size()-1).getSolVal()+" "+solutionsList.get(solutionsList.size()-1).getSolParamsString(initialParams, delta));
		System.out.flush();
	}


	/**
	 * Best improvement: scans both neighbours of every parameter and moves to the best one found.
	 * Neighbours already in solutionsList are rejected. It stops when no acceptable neighbour
	 * exists.
	 */
	public void BestImprovement(){

		for(int iter = 1; iter <= maxiter; iter++){
			System.out.println("# [Best_I] iter " + iter);
			Solution justBackSol = solutionsList.get(solutionsList.size()-1);
			int[] vicini = justBackSol.getSolution();
			// lowerVal is lowered as better neighbours are found, so a later parameter must beat
			// the best found so far in this scan, not just the starting cost.
			double lowerVal = justBackSol.getSolVal();
			Solution actual = justBackSol;
			int indexL = 0;
			double lowerFluct = 0;
			// This flag stays true only if no neighbour was accepted in the whole scan, and that
			// is what ends the search.
			boolean localMinimumReached = true;

			for (int i = 1; i<= n; i++){
				System.out.println("# [Best_I] param " + i);
				int[] aux = Arrays.copyOf(vicini, vicini.length); //soluzione con il parametro i incrementato di 1
				aux[i-1] = aux[i-1] + 1;
				Solution neigh1 = new IntSolution(aux);
				double[] neigh1Params = neigh1.getSolParams(initialParams, delta); 

				int[] aux2 = Arrays.copyOf(vicini, vicini.length); //soluzione con il parametro i decrementato di 1
				aux2[i-1] = aux2[i-1] - 1;
				Solution neigh2 = new IntSolution(aux2);

				double[] neigh2Params = neigh2.getSolParams(initialParams, delta); 

				double newOutput1 = 999999; //in questi due double vengono inserite le soluzioni dei vicini
				double newOutput2 = 999999;
				String simOut1 = ""; //e qui le loro stringhe in output
				String simOut2 = "";

				System.out.println("# [Best_I] NewParam_A: " + neigh1Params[i-1] + " NewParam_B: " + neigh2Params[i-1]);

				if (neigh1Params[i-1] <= b){
					boolean wrongOut = true;
					while (wrongOut == true){
						newOutput1 = this.evaluate(neigh1Params); 		
						simOut1 = simulatorOutput; 
						String outTest = simOut1.split(" |\n")[0]; 
						if (outTest.equals("It")==true){
							wrongOut = true;
							System.out.println("# [Best_I] errore 'It was impossible to apply action: r(gHbAct00).0'. Nuovo tentativo");
						}else{
							wrongOut = false;
						}
					}
				}

				if (neigh2Params[i-1] >= a){
					boolean wrongOut = true;
					while (wrongOut == true){
						newOutput2 = this.evaluate(neigh2Params); 
						simOut2 = simulatorOutput; 
						String outTest = simOut2.split(" |\n")[0]; 
						if (outTest.equals("It")==true){
							wrongOut = true;
							System.out.println("# [Best_I] errore 'It was impossible to apply action: r(gHbAct00).0'. Nuovo tentativo");
						}else{
							wrongOut = false;
						}

					}

				}

				System.out.println("# [Best_I] NewResult_A: " + newOutput1 + " NewResult_B: " + newOutput2);

				if(newOutput1 <= lowerVal || newOutput2 <= lowerVal ){
					boolean tabu = false;
					if(newOutput1 < newOutput2){ 
						// Any earlier visit to this step vector forbids the move, which prevents
						// cycling between equal-cost points.
						for(int j = 0; j  < solutionsList.size(); j++){ 
							if(solutionsList.get(j).isEqual(aux)){
								tabu = true;
								System.out.println("# [Best_I] tentata mossa proibita in "+solutionsList.get(j).getSolString());
							}
						}
						if(tabu == false){
							neigh1.setSolVal(newOutput1);
							neigh1.setSimulOutput(simOut1);
							actual = neigh1;
							lowerVal = newOutput1;
							indexL = i-1;
							lowerFluct = delta;
							localMinimumReached = false;
						}
					}
					else if(newOutput2 < newOutput1){
						for(int j = 0; j  < solutionsList.size(); j++){ 
							if(solutionsList.get(j).isEqual(aux2)){
								tabu = true;
								System.out.println("# [Best_I] tentata mossa proibita in "+solutionsList.get(j).getSolString());
							}
						}
						if(tabu == false){
							neigh2.setSolVal(newOutput2);
							neigh2.setSimulOutput(simOut2);
							actual = neigh2;
							lowerVal = newOutput2;
							indexL = i-1;
							lowerFluct = -delta;
							localMinimumReached = false;
						}
					}
					else{
						double randomBinary = ran.nextDouble();
						if(randomBinary >= 0.5){
							for(int j = 0; j  < solutionsList.size(); j++){ 
								if(solutionsList.get(j).isEqual(aux)){
									tabu = true;
									System.out.println("# [Best_I] tentata mossa proibita in "+solutionsList.get(j).getSolString());
								}
							}	
							if(tabu == false){
								neigh1.setSolVal(newOutput1);
								neigh1.setSimulOutput(simOut1);
								actual = neigh1;
								lowerVal = newOutput1;
								indexL = i-1;
								lowerFluct = delta;
								localMinimumReached = false;
							}
						}
						else{
							for(int j = 0; j  < solutionsList.size(); j++){ 
								if(solutionsList.get(j).isEqual(aux2)){
									tabu = true;
									System.out.println("# [Best_I] tentata mossa proibita in "+solutionsList.get(j).getSolString());
								}
							}
							if(tabu == false){
								neigh2.setSolVal(newOutput2);
								neigh2.setSimulOutput(simOut2);
								actual = neigh2;
								lowerVal = newOutput2;
								indexL = i-1;
								lowerFluct = -delta;
								localMinimumReached = false;
							}
						}
					}
				}
				System.out.flush();
			}

			if(localMinimumReached == false){

				solutionsList.add(actual);
				System.out.println("# [Best_I] "+iter+" "+indexL+" "+solutionsList.get(solutionsList.size()-1).getSolParams(initialParams, delta)[indexL]+" "+lowerFluct+" "+solutionsList.get(solutionsList.size()-1).getSolString()+" "+solutionsList.get(solutionsList.size()-1).getSolVal());
				System.out.println(iter+" "+DateUtil.getDate("")+" "+solutionsList.get(solutionsList.size()-1).getSolParamsString(initialParams, delta)+" "+solutionsList.get(solutionsList.size()-1).getSimulOutput()+" "+solutionsList.get(solutionsList.size()-1).getSolVal());
				System.out.flush();

				// lowerFluct is always ±delta when a move is accepted, so this only skips graphics
				// when delta is 0.
				if(graphic.equals("y") && lowerFluct != 0){ 
					gr.createGraphic(ran_seed, ngenes, ncells, 5, solutionsList.get(solutionsList.size()-1).getSimulOutput(), iter, DateUtil.getDate("graphic"), currentIlsIter); 
				}

			}	
			else{

				System.out.println("# [Best_I] LOCAL MINIMUM REACHED");
				break;
			}

		}

		System.out.println("# [Best_I] FINAL RESULT "+solutionsList.get(solutionsList.size()-1).getSolVal()+" "+solutionsList.get(solutionsList.size()-1).getSolParamsString(initialParams, delta));
		System.out.flush();
	}


	/**
	 * Iterated local search. Each round perturbs the last local minimum, reruns the chosen local
	 * search from it, and keeps the result only if it is better, or equally good but different.
	 * Otherwise solutionsList is rolled back to the minimum. The result is read from this object's
	 * list, so tmp must be this same instance for the search to start from the perturbed solution.
	 */
	public void iteratedLS(LS tmp, String firstorbest, int niter){

		int iter = 1;
		while(iter <= niter){
			currentIlsIter = iter;
			System.out.println("# [Iterated_LS] iter " + iter);

			Solution lastMinimum = solutionsList.get(solutionsList.size()-1);
			// Index of the current minimum. Everything added after it is removed when a round is
			// rejected.
			int sizeToReset = solutionsList.size()-1;
			int[] lastMinimumSolution = lastMinimum.getSolution();
			double[] lastMinimumParams = lastMinimum.getSolParams(initialParams, delta);
			double lastMinimumVal = lastMinimum.getSolVal();
			boolean keyOfCycle = false;

			// Perturbations that hit an already visited step vector are redrawn until an unvisited
			// one appears.
			while(keyOfCycle == false){
				int[] vicini = null;
				boolean erasableSol = false;
				vicini = Arrays.copyOf(lastMinimumSolution, lastMinimumSolution.length); 
				for (int j = 0; j < n; j++){
					double randomVal = ran.nextDouble();
					// Each parameter is perturbed with probability paramProb. A perturbed
					// parameter steps down with probability deltaProb and up otherwise, falling
					// back to the opposite direction when its preferred step would leave [a, b].
					if (randomVal < paramProb){ 
						double action = ran.nextDouble();
						if(action < deltaProb){ 
							if(lastMinimumParams[j] - delta >= a){
								vicini[j] = vicini[j] - 1;
							}
							else if(lastMinimumParams[j] + delta <= b){
								vicini[j] = vicini[j] + 1;
							}
						}
						else{ 
							if(lastMinimumParams[j] + delta <= b){
								vicini[j] = vicini[j] + 1;
							}
							else if(lastMinimumParams[j] - delta >= a){
								vicini[j] = vicini[j] - 1;
							}
						}
					}	
				}
				for(int v = 0; v < solutionsList.size(); v++){
					if(solutionsList.get(v).isEqual(vicini) == true){
						erasableSol = true;
						break;
					}
				}
				if(erasableSol == false){
					Solution perturbedSolution = new IntSolution(vicini);
					double[] perturbedParams = perturbedSolution.getSolParams(initialParams, delta); 
					boolean wrongOut = true;
					double newOutput = 999999;
					while (wrongOut == true){
						newOutput = this.evaluate(perturbedParams); 
						perturbedSolution.setSolVal(newOutput);
						perturbedSolution.setSimulOutput(simulatorOutput); 
						String outTest = perturbedSolution.getSimulOutput().split(" |\n")[0]; 
						if (outTest.equals("It")==true){
							wrongOut = true;
							System.out.println("# [Iterated_LS] errore 'It was impossible to apply action: r(gHbAct00).0'. Nuovo tentativo");
						}else{
							wrongOut = false;
						}
					}

					System.out.println("# [Iterated_LS] "+iter+" "+" sol. perturbata"+" "+perturbedSolution.getSolString()+" "+perturbedSolution.getSolParamsString(initialParams, delta)+" "+perturbedSolution.getSimulOutput()+" "+newOutput);
					System.out.println(iter+" "+DateUtil.getDate("")+" "+perturbedSolution.getSolParamsString(initialParams, delta)+" "+perturbedSolution.getSimulOutput()+" "+perturbedSolution.getSolVal());
					solutionsList.add(perturbedSolution); 
					if(firstorbest.equals("first")){
						tmp.FirstImprovement();
					}
					else if(firstorbest.equals("best")){
						tmp.BestImprovement();
					}

					Solution newOptimal = solutionsList.get(solutionsList.size()-1);
					double newMinimumVal = newOptimal.getSolVal();

					// A round also counts when the cost ties but the step vector differs, which
					// lets the search drift across plateaus.
					if(newMinimumVal < lastMinimumVal || (newMinimumVal == lastMinimumVal && lastMinimum.isEqual(newOptimal.getSolution()) == false) ){ //se il nuovo minimo è migliore, o uguale ma diverso dal precedente

						System.out.println("# [Iterated_LS] "+iter+" "+newMinimumVal+" "+newOptimal.getSolParamsString(initialParams, delta));
						System.out.flush();
						iter++;
						keyOfCycle = true;
					}
					else{ 
						for (int i = 0; i < solutionsList.size(); i++){
							System.out.println("# [Iterated_LS] soluzione " + i + " " + solutionsList.get(i).getSolString());
						}
						int k = solutionsList.size()-1;
						// Removes from the end down to sizeToReset+1, so the previous minimum is
						// last again. For example, with sizeToReset 4 and a size of 9, entries 8
						// to 5 are removed.
						while(k>= sizeToReset+1){
							System.out.println("# [Iterated_LS] rimozione soluzione "+k+" "+solutionsList.get(k).getSolString());
							solutionsList.remove(k); 
							k--;
						}	
						System.out.println("# [Iterated_LS] "+iter+" minimo locale con soluzione peggiore o uguale a quella dell'ultimo minimo");
						System.out.flush();
						// iter advances in both branches, so a rejected round still uses up one of
						// niter.
						iter++;
						keyOfCycle = true;
					}
				}
			}

		}

	}     

	public void PSO(){
		System.out.println("Begin\n");
		System.out.flush();	

		Swarm swarm = new Swarm(Swarm.DEFAULT_NUMBER_OF_PARTICLES, new PSOParticle(n),new PSOFitnessFunction(this));
		swarm.setSeed(ran_seed);
		swarm.setNGenes(ngenes);
		swarm.setNCells(ncells);
		swarm.setN(n);
		// Each particle's neighbourhood spans one fifth of the swarm.
		swarm.setNeighborhood(new Neighborhood1D(Swarm.DEFAULT_NUMBER_OF_PARTICLES/5,true));
		swarm.setNeighborhoodIncrement(0.9);
		swarm.setInertia(0.95);
		swarm.setMaxPosition(b);
		swarm.setMinPosition(a);
		// delta is the velocity limit here, not a step size.
		swarm.setMaxMinVelocity(delta);
		swarm.setInit(init, fileParams, ran, gaussianStDev);
		for (int i = 0; i < maxiter; i++){	
			swarm.setIteration(i);
			swarm.evolve();	
		}

		System.out.println(swarm.toStringStats());
		System.out.println("End");
		System.out.flush();
	}

	public void CMA_ES(){
		System.out.println("entro nel CMA");

		IObjectiveFunction fitfun = new CMAObjectiveFunction(this,a,b);

		int maxRuns = 1;
		CMASolution best = null;
		long nOfEvals = 0;
		int defaultPopulationSize = 0; 

		int restarts = 0;
		// maxRuns is reassigned inside the loop to 1 + restart, so the bound of 1 only applies
		// before the first pass.
		for (restarts = 0; restarts < maxRuns; ++restarts){

			CMAEvolutionStrategy cma = new CMAEvolutionStrategy();

			cma.readProperties(); //legge file .properties


			cma.setDimension(n); 

			if(init.equals("gaussian")){
				cma.setInitialX(fileParams); 
			}else if(init.equals("random")){
				cma.setInitialX(a, b); 
			}

			//setta std 
			cma.setInitialStandardDeviation(delta); 
			//setta dimensione popolazione
			if(pop_size>0)
				cma.parameters.setPopulationSize(pop_size);

			cma.setRand(ran);


			cma.setSeed(ran_seed); 
			cma.options.stopMaxIter = maxiter; 
			cma.options.verbosity = -1;


			maxRuns = 1 + restart;
			// Population growth factor for restarts, read from the properties file and defaulting
			// to 1.0.
			double incPopSizeFactor =cma.options.getFirstToken(cma.getProperties().getProperty("incPopSizeFactor"),1.0);

			double[] fitness = null;
			if(restarts == 0){ 
				fitness = cma.init();	

				if(pop_size == 0)
					defaultPopulationSize = cma.parameters.getPopulationSize();
				else 
					defaultPopulationSize = pop_size;
				cma.writeToDefaultFilesHeaders(0);
			}
			else{
				// Population grows geometrically. For example, a default of 10 with factor 2 gives
				// 20 on the first restart and 40 on the second.
				cma.parameters.setPopulationSize((int)Math.ceil(defaultPopulationSize*Math.pow(incPopSizeFactor,restarts)));
				// The evaluation count carries over so the stop conditions see the total across
				// runs.
				cma.setCountEval(nOfEvals);
				fitness = cma.init();			
			}

			double[] initialX = cma.getInitialX(); 

			System.out.print("Initial-X: ");
			for(int i = 0; i < initialX.length-1; i++){
				System.out.print(initialX[i]+","); 
			}
			System.out.println(initialX[initialX.length-1]); 

			System.out.flush();

			if(maxRuns > 1){ //se ci sono più di 1 run
				// With several runs, maxiter is replaced. For example, dimension 3 and lambda 9
				// give 100 + 200·9·3 = 5500 iterations.
				cma.options.stopMaxIter = (long) (100+200*(Math.pow(cma.getDimension(),2.0))*Math.sqrt(cma.parameters.getLambda())); //aggiorna il numero massimo di iterazioni
			}
			int iteration = 0; //parte con l'iterazione 0
			while(cma.stopConditions.getNumber() == 0) { //finché non si è verificata una delle stopConditions

				double[][] pop = cma.samplePopulation(); 

				if(iteration % 50 == 0){
					System.out.println("[Iterazione-"+iteration+"]");
					for(int k = 0; k <pop.length; k++){ //numero di soluzioni nella popolazione
						System.out.print("Soluzione-"+k+": ");
						for(int l = 0; l < pop[k].length-1; l++){ //numero di parametri per ciascuna soluzione
							System.out.print(pop[k][l]+",");
						}
						System.out.println(pop[k][pop[k].length-1]);
					}
					System.out.flush();
				}

				double bestAt = cma.getBestFunctionValue();

				//vincola le soluzioni campionate al rispetto delle condizioni
				for(int i = 0; i< pop.length; i++){ 

					// Infeasible samples are resampled and adjusted until fitfun accepts them.
					// There is no attempt limit.
					while(fitfun.isFeasible(pop[i]) == false){ //fino a che la soluzione in considerazione è non feasible la ricampiono
						pop[i] = cma.resampleSingle(i); //ricampiono prendo indice i della popolazione da aggiornare
						pop[i] = fitfun.adjustSolution(pop[i]); //aggiusto soluzione
						System.out.print("Soluzione-"+i+"-aggiustata: ");
						System.out.flush();
						for(int l = 0; l < pop[i].length-1; l++){
							System.out.print(pop[i][l]+",");
						}
						System.out.println(pop[i][pop[i].length-1]);
					}

					fitness[i] = fitfun.valueOf(pop[i]); 


					// bestAt starts at the best value from earlier generations, so only real
					// improvements are logged and drawn.
					if(fitness[i] < bestAt){ //se la valutazione è migliore del best at
						System.out.print("[NEW BEST SOLUTION] "+iteration+" "+DateUtil.getDate("")+" "+fitness[i]+" "+"[");
						for(int m = 0; m < pop[i].length-1; m++){
							System.out.print(pop[i][m]+",");
						}
						System.out.println(pop[i][pop[i].length-1]+"]");
						System.out.flush();

						// Graphics are drawn for every new best, regardless of the graphic option,
						// using the output of the evaluation just made.
						gr.createGraphic(ran_seed, ngenes, ncells, 5, simulatorOutput, iteration, DateUtil.getDate("graphic"), -1);
						bestAt = fitness[i]; //aggiorna il best
					}
				}

				cma.updateDistribution(fitness); 

				cma.writeToDefaultFiles();
				int outmod = 150;
				if(cma.getCountIter() % (15*outmod) == 1){
					cma.printlnAnnotation();
				}
				if(cma.getCountIter() % outmod == 1){
					cma.println();
				}

				iteration++;

			}

			double[] xmean = cma.getMeanX();
			// The mean is evaluated once more so its fitness can be recorded for the library's
			// output.
			double fPxmean = fitfun.valueOf(xmean);
			cma.setFitnessOfMeanX(fPxmean);

			if (restarts == 0) {
				best = cma.getBestSolution();
			} else {
				if (cma.getBestSolution().getFitness() < best.getFitness()) {
					best = cma.getBestSolution();
				}

			}

			cma.writeToDefaultFiles(1);

			cma.println();
			cma.println("Terminated due to");
			for (String s : cma.stopConditions.getMessages())
				cma.println("  " + s);
			cma.println("best function value " + cma.getBestFunctionValue() + " at evaluation " + cma.getBestEvaluationNumber() +" with solution ");

			String dt = "[";
			for(int i = 0; i < cma.getBestSolution().getX().length; i++){
				dt = dt+cma.getBestSolution().getX()[i] + ","; 
			}

			// Drops the trailing comma before closing the bracket.
			cma.println(dt.substring(0, dt.length() - 1)+"]");

			nOfEvals = cma.getCountEval();

		}

		// After the loop, restarts equals the number of runs made.
		if (restarts > 1){
			System.out.println(" " + (restarts) + " runs conducted, best function value "
					+ best.getFitness() + " at evaluation "
					+ best.getEvaluationNumber());
			System.out.flush();
		}


	}

	//paramsShuffle() genera un ordinamento in cui disporre i parametri
	public int[] paramsShuffle(){
		int[] paramShuffled = new int[n];
		for(int i = 0; i < paramShuffled.length; i++){
			paramShuffled[i] = i;
		}

		for(int i = 0; i < paramShuffled.length; i++){
			int r = ran.nextInt(n); //un numero casuale compreso fra 0 e n-1
			int tmp = paramShuffled[i];
			paramShuffled[i] = paramShuffled[r]; 
			paramShuffled[r] = tmp; 
		}

		return paramShuffled; 
	}
}
