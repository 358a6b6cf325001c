/*
 * Describes one material, with its name, display colour and the physical properties that Particule
 * copies when it takes this material's id.
 */
package ZalvaVan.DTOs;

import java.awt.Color;
import java.util.Random;

public class Particule_Descriptor extends Particule_Base {
	
	public Color col = new Color(0);

	private static Random rand = new Random();
	
	public Particule_Descriptor(String name,int id, float DENSITY, float LDENSITY, int NAT_T, int DEAD_PROBABILITY,
			int MUTATE_TO_newid, float Energy, float Temperature, Color col) {
		super(id);
		this.col = col;
		this.id_material = id;
		TEMPERATURE = Temperature;
		ENERGY = Energy;
		this.NATURE_TYPE = NAT_T;
		this.DENSITY = DENSITY;
		this.LATERAL_DENSITY = LDENSITY;
		this.DEAD_PROBABILITY = DEAD_PROBABILITY;

		this.MUTATE_TO_newid = MUTATE_TO_newid;
		this.named = name;
	}

	/**
	 * Builds a placeholder material with a random name suffix and a random colour, keeping the
	 * base defaults for every physical property.
	 */
	public Particule_Descriptor(int id) {
		super(id);
		named = "Particule_" + rand.nextInt();

		this.id_material = id;

		// Each channel comes from nextInt(255), so it ranges from 0 to 254.
		col = new Color(rand.nextInt(255),rand.nextInt(255),rand.nextInt(255));
	}

	@Override
	public String toString() {
		// Gives the name and lateral density only, for example "Sand = 0.5".
		return named + " = " + LATERAL_DENSITY;
	}

}
