/*
 * JUnit tests that paint materials into a 64 by 64 ZalvaVan_2 grid with put, advance it with
 * evolue through run, then check cells with count, top or direct MAP reads. Bypass flags switch
 * off temperature or movement so a test exercises one mechanism. REFERENCE_TEMPERATURE and the
 * Particule_Manager interaction table are static and outlive a test, so tests that change them
 * restore them in finally blocks.
 */
package ZalvaVan;

import static org.junit.Assert.*;

import ZalvaVan.DTOs.Particule_Descriptor;
import ZalvaVan.DTOs.Particule_interaction_description.Resultat;

import java.awt.Color;
import java.util.Vector;

import org.junit.Test;

/** The engine on its own, on the start-up rule files. */
public class ZalvaVan_2Test {

	/**
	 * JUnit 4 builds a new test instance per test method, so each test starts on an empty engine.
	 */
	ZalvaVan_2 engine = new ZalvaVan_2(64, 64);
	int wall = Particule_Manager.get_id_from_name("WALL");
	int water = Particule_Manager.get_id_from_name("WATER");
	int sand = Particule_Manager.get_id_from_name("SAND");
	int steam = Particule_Manager.get_id_from_name("STEAM");

	/**
	 * Both corners are inclusive and x is MAP's first index, so put(id, 5, 5, 5, 25) fills one
	 * column of 21 cells.
	 */
	void put(int id, int x0, int y0, int x1, int y1) {
		for (int x = x0; x <= x1; x++)
			for (int y = y0; y <= y1; y++)
				engine.MAP[x][y].set_id_meterial(id);
	}

	/** An open box of walls whose inside is x 6..13, down to y 24. */
	void box() {
		put(wall, 5, 5, 5, 25);
		put(wall, 14, 5, 14, 25);
		put(wall, 5, 25, 14, 25);
	}

	void run(int ticks) {
		for (int i = 0; i < ticks; i++)
			engine.evolue();
	}

	int count(int id, int x0, int y0, int x1, int y1) {
		int n = 0;
		for (int x = x0; x <= x1; x++)
			for (int y = y0; y <= y1; y++)
				if (engine.MAP[x][y].id_material == id)
					n++;
		return n;
	}

	@Test
	public void matterFallsRisesAndTheDenserSinksThroughTheLighter() {
		engine.Bypass_gestion_temperature = true;
		box();
		put(sand, 6, 10, 13, 11);
		put(water, 6, 15, 13, 24);
		put(steam, 40, 40, 40, 40);
		// steam already in row 0 stays there; sand with no floor stops on the world's last row
		put(steam, 50, 0, 50, 0);
		put(sand, 30, 50, 30, 50);
		run(500);
		// Sand fills 8 columns by 2 rows, so 16 cells; it sinks through the 80 water cells (8 by
		// 10) to rows 23 and 24, pushing the water up two rows to 13..22.
		assertEquals(16, count(sand, 6, 23, 13, 24));
		assertEquals(80, count(water, 6, 13, 13, 22));
		// The count of 2 is the steam already on row 0 plus the steam from (40,40) risen to row 0.
		assertEquals(2, count(steam, 0, 0, engine.width, 0));
		assertEquals(sand, engine.MAP[30][engine.height - 1].id_material);
	}

	@Test
	public void deadProbabilityMutatesIntoItsNewId() {
		engine.Part_Manager.ajoute_particule_description(
				new Particule_Descriptor("DYING", 10, 0f, 0f, 0, 2, wall, 0f, 0.4f, Color.RED));
		// Id 10 is the number given to the DYING descriptor just added.
		put(10, 20, 20, 20, 20);
		run(60);
		assertEquals(wall, engine.MAP[20][20].id_material);
	}

	@Test
	public void neighboursReactByTheInteractionRules() {
		engine.Bypass_gestion_temperature = true;
		// The wall block boxes the steam in, so only a reaction with its wall neighbours can turn
		// it into water.
		put(wall, 19, 19, 21, 21);
		put(steam, 20, 20, 20, 20);
		run(400);
		assertEquals(water, engine.MAP[20][20].id_material);
	}

	@Test
	public void anInteractionOfProbabilityBelowOneAlwaysFires() {
		Vector<Resultat> results = new Vector<Resultat>();
		Particule_Manager.ajout_interaction(water, sand, results);
		// Even at probability 0.5, the test requires every water cell to react within 40 ticks.
		Particule_Manager.recherche_interaction(water, sand).ajoute_resultat(sand, sand, 0.5f);
		try {
			engine.Bypass_gestion_mouvements = true;
			put(sand, 19, 19, 21, 21);
			put(water, 20, 20, 20, 20);
			run(40);
			assertEquals(0, count(water, 0, 0, engine.width, engine.height));
		} finally {
			// Removing the interaction keeps it out of the shared static table for the other
			// tests.
			Particule_Manager.supprime_interaction(water, sand, 0f);
		}
	}

	@Test
	public void temperatureDriftsToTheReferenceAndTransmutes() {
		float reference = ZalvaVan_2.REFERENCE_TEMPERATURE;
		engine.Bypass_gestion_mouvements = true;
		put(water, 20, 20, 20, 20);
		try {
			// 5 lies above the 2.0 level for WATER to STEAM; 0.4 below lies under the 1.5 level
			// for STEAM to WATER.
			ZalvaVan_2.REFERENCE_TEMPERATURE = 5f;
			run(300);
			assertEquals(steam, engine.MAP[20][20].id_material);
			assertTrue(engine.MAP[20][20].TEMPERATURE > 4f);
			// The cell's TEMPERATURE must equal map_temperature exactly, with zero tolerance.
			assertEquals(engine.MAP[20][20].TEMPERATURE, engine.map_temperature[20][20], 0f);
			ZalvaVan_2.REFERENCE_TEMPERATURE = 0.4f;
			run(300);
			assertEquals(water, engine.MAP[20][20].id_material);
		} finally {
			ZalvaVan_2.REFERENCE_TEMPERATURE = reference;
		}
	}

	@Test
	public void transmutationRulesFireOnTheirSideOfTheLevel() {
		// WATER->STEAM when t° >= 2.0, STEAM->WATER when t° < 1.5
		assertEquals(steam, engine.Part_Manager.laparticuledoitsetransformerenquoi(water, 2.0f));
		// A result of -1 means no transmutation; 1.99 falls just short of the 2.0 level.
		assertEquals(-1, engine.Part_Manager.laparticuledoitsetransformerenquoi(water, 1.99f));
		assertEquals(-1, engine.Part_Manager.laparticuledoitsetransformerenquoi(steam, 1.5f));
		assertEquals(water, engine.Part_Manager.laparticuledoitsetransformerenquoi(steam, 1.49f));
	}

	/** Highest row holding water between x0 and x1. */
	static int top(ZalvaVan_2 e, int x0, int x1, int id) {
		// Rows are scanned from y 0 down, so the first hit is the smallest y, and -1 means none.
		for (int y = 0; y < e.height; y++)
			for (int x = x0; x <= x1; x++)
				if (e.MAP[x][y].id_material == id)
					return y;
		return -1;
	}

	@Test
	public void pressureLevelsLiquidInAUShapedVessel() {
		int[] rightTop = new int[2];
		for (int pressure = 0; pressure < 2; pressure++) {
			engine = new ZalvaVan_2(64, 64);
			engine.Bypass_gestion_temperature = true;
			// rightTop[0] comes from the run with Bypass_Pressure false and rightTop[1] from the
			// run with it true; the water starts only in the left arm.
			engine.Bypass_Pressure = pressure == 1;
			// two arms, x 11..21 and 23..33, joined below the divider at x 22
			put(wall, 10, 10, 10, 55);
			put(wall, 34, 10, 34, 55);
			put(wall, 10, 55, 34, 55);
			put(wall, 22, 10, 22, 49);
			put(water, 11, 20, 21, 54);
			run(300);
			rightTop[pressure] = top(engine, 23, 33, water);
		}
		assertTrue(rightTop[0] + " without pressure, " + rightTop[1] + " with", rightTop[1] + 6 < rightTop[0]);
		// These checks read the last engine built, which has Bypass_Pressure true, and expect
		// cells in both arms under region 1.
		assertEquals(2, engine.getCpt_regions());
		assertEquals(1, engine.map_regions[15][50]);
		assertEquals(1, engine.map_regions[30][54]);
	}
}
