/*
 * Describes what can happen when materials id_1 and id_2 meet: a list of possible result pairs,
 * each with a probability, plus a 3x3 integer map. The class and its results are Serializable.
 */
package ZalvaVan.DTOs;

import java.io.Serializable;
import java.util.Vector;

public class Particule_interaction_description implements Serializable {

	private static final long serialVersionUID = 168403044007693709L;
	public int id_1;
	public int id_2;

	/**
	 * Being a non-static inner class, each Resultat keeps a reference to its enclosing
	 * description, and Java serialization writes that description along with it.
	 */
	public class Resultat implements Serializable {
		public int id_result1;
		public int id_result2;

		public float probability;

		public Resultat(int id_result1, int id_result2, float probability) {
			this.id_result1 = id_result1;
			this.id_result2 = id_result2;
			this.probability = probability;
		}

		public float getProbability() {
			return probability;
		}

		@Override
		public String toString() {
			return id_result1 + " & " + id_result2 + "with chance =" + probability;
		}

	}

	public Vector<Resultat> resultats;

	public int[][] map;

	@Override
	public String toString() {
		return null;
	}

	/**
	 * Appends to the very vector passed to the constructor, so the caller's vector grows as well;
	 * if that vector was null, this call throws NullPointerException.
	 */
	public void ajoute_resultat(int id_result1, int id_result2, float prob) {
		Resultat r = new Resultat(id_result1, id_result2, prob);
		resultats.add(r);
	}

	public Particule_interaction_description(int id_1, int id_2, Vector<Resultat> results) {
		// This fresh vector is overwritten by results at the end of the constructor.
		resultats = new Vector<Resultat>();
		// Every map cell starts at 1.
		map = new int[3][3];
		for (int i = 0; i < 3; ++i)
			for (int j = 0; j < 3; ++j)
				map[j][i] = 1;
		this.id_1 = id_1;
		this.id_2 = id_2;
		resultats = results;
	}

	protected synchronized int getId_1() {
		return id_1;
	}

	protected synchronized void setId_1(int id_1) {
		this.id_1 = id_1;
	}

	protected synchronized int getId_2() {
		return id_2;
	}

	protected synchronized void setId_2(int id_2) {
		this.id_2 = id_2;
	}

}
