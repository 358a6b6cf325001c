/*
 * Shows particle data in a non-modal dialog with four parts: a read-only description, a combo of
 * link sources, the links of the chosen source, and the transmutation rules. Each component is
 * built on first use by its getter, and the content pane stacks them in add order. Selecting a
 * source in the combo triggers remplis_List_LINKS, so refilling the combo also refreshes the
 * links. The description, combo and rule list are read from Particule_Manager's static
 * collections, and they change only when refresh, remplis_Combo_LINK_SOURCE or
 * refraichis_list_transmutations is called.
 */
import ZalvaVan.DTOs.Particule_Descriptor;
import ZalvaVan.DTOs.Particule_interaction_description;
import ZalvaVan.DTOs.Particule_interaction_description.Resultat;
import ZalvaVan.DTOs.TransmutationRule;
import ZalvaVan.Particule_Manager;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Particle manager window, non-modal and placed beside the main window: the chosen particle's
 * description, the links (interactions) of a source particle, and the transmutation rules.
 */
public class GUI_Particule_Manager extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Used only to turn ids back into names when the links are listed.
	 */
	private SandFallClient SFC = null;
	/**
	 * This and the component fields below are filled lazily, so other code reaches them through
	 * their getters.
	 */
	private JPanel jContentPane = null;
	private JTextArea jTextArea_DESCRIPTION = null;
	private JComboBox jComboBox_LINK_SOURCE = null;
	private JList jList_LINKS = null;
	private JList jList_TRANSMUTATIONS = null;

	public GUI_Particule_Manager(JFrame owner, SandFallClient SFC) {
		super(owner, "Particule Manager", false);
		this.SFC = SFC;
		initialize();
	}

	private void initialize() {
		this.setSize(300, 700);
		// The main window is 1024 pixels wide at (0, 0).
		this.setLocation(new Point(1030, 0));
		this.setContentPane(getJContentPane());
		// The rules are listed at construction; the description and the combo stay empty until a
		// caller runs refresh and remplis_Combo_LINK_SOURCE.
		refraichis_list_transmutations();
	}

	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// The nested getJContentPane() call returns the panel just assigned, because the field
			// is already non-null, so the BoxLayout targets the same container it lays out.
			jContentPane.setLayout(new BoxLayout(getJContentPane(), BoxLayout.Y_AXIS));
			jContentPane.add(new JScrollPane(getJTextArea_DESCRIPTION()), null);
			jContentPane.add(new JLabel("Links from"), null);
			jContentPane.add(getJComboBox_LINK_SOURCE(), null);
			jContentPane.add(new JScrollPane(getJList_LINKS()), null);
			jContentPane.add(new JLabel("Transmutations"), null);
			jContentPane.add(new JScrollPane(getJList_TRANSMUTATIONS()), null);
		}
		return jContentPane;
	}

	private JTextArea getJTextArea_DESCRIPTION() {
		if (jTextArea_DESCRIPTION == null) {
			// Nine rows fit the nine lines that refresh writes, from the name down to TEMPERATURE.
			jTextArea_DESCRIPTION = new JTextArea(9, 20);
			jTextArea_DESCRIPTION.setEditable(false);
		}
		return jTextArea_DESCRIPTION;
	}

	private JComboBox getJComboBox_LINK_SOURCE() {
		if (jComboBox_LINK_SOURCE == null) {
			jComboBox_LINK_SOURCE = new JComboBox();
			// BoxLayout stretches a child up to its maximum size, so without this cap the combo
			// would grow tall.
			jComboBox_LINK_SOURCE.setMaximumSize(new Dimension(300, 24));
			jComboBox_LINK_SOURCE.setToolTipText("Source of the links listed below");
			jComboBox_LINK_SOURCE.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					remplis_List_LINKS();
				}
			});
		}
		return jComboBox_LINK_SOURCE;
	}

	private JList getJList_LINKS() {
		if (jList_LINKS == null) {
			jList_LINKS = new JList();
		}
		return jList_LINKS;
	}

	private JList getJList_TRANSMUTATIONS() {
		if (jList_TRANSMUTATIONS == null) {
			jList_TRANSMUTATIONS = new JList();
		}
		return jList_TRANSMUTATIONS;
	}

	/** Shows the description of the particle with this id. */
	public void refresh(int id_particule) {
		// id_particule must be a key of the map; otherwise pd is null and reading pd.named throws.
		Particule_Descriptor pd = Particule_Manager.list_particules_by_id.get(id_particule);
		getJTextArea_DESCRIPTION().setText(pd.named + "\ncolour = " + pd.col + "\nDENSITY = " + pd.DENSITY
				+ "\nLATERAL_DENSITY = " + pd.LATERAL_DENSITY + "\nNATURE_TYPE = " + pd.NATURE_TYPE
				+ "\nDEAD_PROBABILITY = " + pd.DEAD_PROBABILITY + "\nMUTATE_TO_newid = " + pd.MUTATE_TO_newid
				+ "\nENERGY = " + pd.ENERGY + "\nTEMPERATURE = " + pd.TEMPERATURE);
	}

	/** Fills the combo of link sources with the particle types. */
	public void remplis_Combo_LINK_SOURCE() {
		// Clearing first keeps repeated calls from duplicating names; the combo ends with one name
		// per map entry, in the map's iteration order.
		getJComboBox_LINK_SOURCE().removeAllItems();
		Iterator<Particule_Descriptor> it = Particule_Manager.list_particules_by_id.values().iterator();
		while (it.hasNext())
			jComboBox_LINK_SOURCE.addItem(it.next().named);
	}

	/** Lists the links of the source chosen in the combo, one line per result. */
	public void remplis_List_LINKS() {
		Vector<String> links = new Vector<String>();
		Object source = getJComboBox_LINK_SOURCE().getSelectedItem();
		// An empty combo, for instance while it is being refilled, has no selection, and the list
		// is then set to empty.
		if (source != null) {
			int id_source = Particule_Manager.get_id_from_name((String) source);
			// Every particle type is tried as the second member of the pair, with the chosen
			// source always first, so a link stored only the other way round does not appear.
			Iterator<Particule_Descriptor> it = Particule_Manager.list_particules_by_id.values().iterator();
			while (it.hasNext()) {
				int id_partner = it.next().id_material;
				Particule_interaction_description pid = Particule_Manager.recherche_interaction(id_source, id_partner);
				// Pairs with no interaction are skipped; otherwise each Resultat adds one line, so
				// one partner can add several lines.
				if (pid != null)
					for (Resultat r : pid.resultats)
						links.add("with " + SFC.PM.get_name_from_id(id_partner) + " gives "
								+ SFC.PM.get_name_from_id(r.id_result1) + " & " + SFC.PM.get_name_from_id(r.id_result2)
								+ ", probability " + r.probability);
			}
		}
		// Replaces the whole list model, so stale links from the previous source vanish.
		getJList_LINKS().setListData(links);
	}

	/** Lists the transmutation rules. */
	public void refraichis_list_transmutations() {
		// The rules are copied into a new Vector, so later changes to TransmutRules appear only
		// after this is called again; each line is the rule's toString.
		getJList_TRANSMUTATIONS().setListData(new Vector<TransmutationRule>(Particule_Manager.TransmutRules));
	}
}
