/*
 * A live particle that takes its physical properties from the manager's descriptor table by
 * material id and, on each evolue call, may randomly mutate into another material.
 */
package ZalvaVan.DTOs;

import ZalvaVan.Particule_Manager;

import java.util.Random;

public class Particule extends Particule_Base {

	private static Random rand = new Random();

	public Particule() {
		super(0);
		set_id_meterial(Particule_Manager.get_id_from_name("BLANK"));
	}

	/**
	 * Copies each property from list_particules[ID] by value, so later changes to that descriptor
	 * do not reach this particle.
	 */
	public synchronized void set_id_meterial(int ID) {
		id_material = ID;

		LATERAL_DENSITY = Particule_Manager.list_particules[ID].LATERAL_DENSITY;
		DENSITY = Particule_Manager.list_particules[ID].DENSITY;
		ENERGY = Particule_Manager.list_particules[ID].ENERGY;
		TEMPERATURE = Particule_Manager.list_particules[ID].TEMPERATURE;
		NATURE_TYPE = Particule_Manager.list_particules[ID].NATURE_TYPE;
		DEAD_PROBABILITY = Particule_Manager.list_particules[ID].DEAD_PROBABILITY;
		MUTATE_TO_newid = Particule_Manager.list_particules[ID].MUTATE_TO_newid;

	}

	// free or die
	public synchronized void evolue() {
		// -1 disables decay; otherwise nextInt(n) equals 1 with chance 1/n, so n=50 gives 2% per
		// call, and n=1 never mutates because the draw is always 0.
		if (DEAD_PROBABILITY != -1 && rand.nextInt(DEAD_PROBABILITY) == 1) {
			set_id_meterial(MUTATE_TO_newid);
		}
	}

}
