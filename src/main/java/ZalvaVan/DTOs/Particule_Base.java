/*
 * Holds the property set shared by material descriptors and live particles; the defaults mean no
 * decay (-1), no mutation target (-1), nature type 1 and density 0.1.
 */
package ZalvaVan.DTOs;

public class Particule_Base {

	public int id_material;
	public String named = null;
	
	public int DEAD_PROBABILITY = -1;

	public int NATURE_TYPE = 1;

	public float DENSITY = 0.1f;
	public float LATERAL_DENSITY = 0.1f;
	public int MUTATE_TO_newid = -1;

	public float ENERGY = 0.0f;
	public float TEMPERATURE = 0.0f;

	Particule_Base(int id_material) {
		this.id_material = id_material;
	}
}
