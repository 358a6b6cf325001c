/*
 * Rule that turns material id_name1 into id_name2 when a level threshold is crossed.
 * operateur_plusgrand picks the test: true means at or above level, false means below. The text
 * form shows the test as a temperature.
 */
package ZalvaVan.DTOs;

import ZalvaVan.Particule_Manager;

public class TransmutationRule {
	public int id_name1;
	public int id_name2;
	public float level;
	public boolean operateur_plusgrand;

	@Override
	public String toString() {
		// Both ids must be present in list_particules_by_id for their names to be found; with
		// operateur_plusgrand false and level 0 the text reads "A->B when t° < 0.0".
		if (!this.operateur_plusgrand)
			return (Particule_Manager.list_particules_by_id.get(id_name1).named) + "->"
					+ (Particule_Manager.list_particules_by_id.get(id_name2).named) + " when t° < " + level;
		else
			return (Particule_Manager.list_particules_by_id.get(id_name1).named) + "->"
					+ (Particule_Manager.list_particules_by_id.get(id_name2).named) + " when t° >= " + level;
	}

	public synchronized int getId_name1() {
		return id_name1;
	}

	public synchronized void setId_name1(int id_name1) {
		this.id_name1 = id_name1;
	}

	public synchronized int getId_name2() {
		return id_name2;
	}

	public synchronized void setId_name2(int id_name2) {
		this.id_name2 = id_name2;
	}

	public synchronized float getLevel() {
		return level;
	}

	public synchronized void setLevel(float level) {
		this.level = level;
	}

	/**
	 * greater becomes operateur_plusgrand, which has no setter and can only change through the
	 * public field.
	 */
	public TransmutationRule(int id_name1, int id_name2, float level, boolean greater) {
		super();
		this.id_name1 = id_name1;
		this.id_name2 = id_name2;
		this.level = level;
		this.operateur_plusgrand = greater;
	}

}
