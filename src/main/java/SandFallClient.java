/*
 * Loads and saves the material layout of a shared 256 by 256 world. SFE is static, so every
 * instance reads and writes the same world. Sauve_MAP writes one int per cell, row by row, through
 * Java serialization, and Charge_MAP reads them back in the same order. A file therefore loads
 * correctly only with the loop bounds it was saved with.
 */
import ZalvaVan.DTOs.Particule_interaction_description;
import ZalvaVan.Particule_Manager;
import ZalvaVan.ZalvaVan_2;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/***
 * Cette classe permet de faire la liaison entre les entrées/sorties
 * (fichiers de niveau) et le ZalvaVan.
 * 
 */
public class SandFallClient {
	static ZalvaVan_2 SFE = new ZalvaVan_2(256, 256);
	// Moteur physique du monde "Sable en chute"

	/** Particule Manager du moteur */
	protected Particule_Manager PM = SFE.Part_Manager;

	/** Constructeur */
	public SandFallClient() {
		;
	}

	public boolean modifie_lien(Particule_interaction_description Selected_Links,
			String Type1, String Type2, String Type3, String Type4,
			float probability) {
		int id_1, id_2;
		id_1 = Particule_Manager.get_id_from_name(Type1);
		id_2 = Particule_Manager.get_id_from_name(Type2);
		Particule_interaction_description pid = Particule_Manager
				.recherche_interaction(id_1, id_2);
		id_1 = Particule_Manager.get_id_from_name(Type3);
		id_2 = Particule_Manager.get_id_from_name(Type4);
		pid = Selected_Links;
		// Returns true on every path.
		return true;
	}

	public void Charge_MAP(String name) {

		FileInputStream fis;
		ObjectInputStream ois;
		try {
			fis = new FileInputStream(name);
			ois = new ObjectInputStream(fis);
			// The loop bounds and order must stay the same as in Sauve_MAP. On an I/O error the
			// stack trace is printed, and cells already read keep their new materials.
			for (int y = 0; y <= SFE.height; y++) {
				for (int x = 0; x < SFE.width; x++) {
					int material = ois.readInt();
					SFE.MAP[x][y].set_id_meterial(material);
				}
			}
			ois.close();
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void Sauve_MAP(String name) {

		FileOutputStream fos;
		ObjectOutputStream oos;
		try {
			fos = new FileOutputStream(name);
			// ObjectOutputStream writes its own stream header, so the file can be read back only
			// through an ObjectInputStream, as in Charge_MAP.
			oos = new ObjectOutputStream(fos);
			for (int y = 0; y <= SFE.height; y++) {
				for (int x = 0; x < SFE.width; x++) {
					oos.writeInt(SFE.MAP[x][y].id_material);
				}
			}
			oos.close();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
