/*
 * Builds and runs the window of a grid simulation. It shows four views of the engine's grids (cell
 * materials, pressure, temperature and regions) in a 2 × 2 layout, a control column of sliders,
 * check boxes and one button per particle type, and a File menu that loads and saves maps and
 * particle descriptions. Each widget is built lazily by its getter, and the getters call one
 * another, so the single call to getJContentPane from initialize builds the whole tree; most
 * listeners write straight into fields of SFC.SFE or of the views. main starts two Swing timers
 * that repaint views and a separate thread that advances the engine in a loop, and the engine
 * object is the lock shared by that thread, the File menu loaders and the Pressure and Regions
 * painting. reinit rebuilds the particle buttons and the particle manager window's lists after
 * anything that changes the set of particle descriptions.
 */
import Affichage.J2DArray_Normal_Map;
import Affichage.J2DArray_Pressure_Map;
import Affichage.J2DArray_Recognition_Map;
import Affichage.J2DArray_Temperature_Map;

import ZalvaVan.DTOs.Particule_Descriptor;
import ZalvaVan.Particule_Manager;

import WaxLibrary.FileChooser.FileFiltre;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MainFrame extends JFrame {

	static Random rand=new Random();
	/**
	 * Set once in main and read by the timer listeners and the simulation thread; it stays null
	 * until main has built the frame, so those callbacks work only for a frame started through
	 * main.
	 */
	static MainFrame window; 
	 

	static Timer timer = null;
	static Timer timer_Normal_Map = null;
	protected static Timer timer3;
	private static Timer timer_Temperature_and_Regions;
	private static Timer timer5;
	/**
	 * Static so that the static timer listener in main can write the region count into it; it is
	 * created in getJPanel_BASE.
	 */
	private static JLabel jLabel_NBR_REGIONS = null;
	/**
	 * Must stay declared before Gui_particule_manager: field initializers run in declaration
	 * order, and that field's initializer passes SFC along, which would be null if the order were
	 * swapped.
	 */
	private SandFallClient SFC = new SandFallClient();

	private JPanel jContentPane = null;  //  @jve:decl-index=0:visual-constraint="160 42"
	private J2DArray_Normal_Map jPanel_2DMAP = null;  //  @jve:decl-index=0:visual-constraint="609,70"
	private J2DArray_Temperature_Map jPanel_Temperature_Map = null;  //  @jve:decl-index=0:visual-constraint="1084,680"
	private J2DArray_Pressure_Map jPanel_PRESSURE_MAP = null;
	private J2DArray_Recognition_Map jPanel_REGIONS_MAP = null;
	/**
	 * Scale factor that each view getter applies to both the view's size and its position; at 1f
	 * every view is exactly width × height pixels.
	 */
	float zoom=1f;
	private JPanel jPanel_BOUTONS_DROITE = null;
	/**
	 * Slots are indexed by the running counter in reinit, which starts at 1, so slot 0 stays null
	 * and at most 49 descriptors get a button.
	 */
	private JButton jButton_Mag[]=new JButton[50];
	private JPanel jPanel_BASE = null;
	private JTabbedPane jTabbedPane_1 = null;
	private JTabbedPane jTabbedPane_2 = null;
	private JPanel jPanel1 = null;
	private JPanel jPanel_PICEAUX = null;
	private JComboBox jComboBox_TYPE_PINCEAU = null;
	private JSlider jSlider_PRESSURE_MAGNIFIER = null;
	private JLabel jLabel_PRESSURE_MAGNIFIER = null;
	private JLabel jLabelPAINT_SIZE = null;
	private JSlider jSlider_PAINTER_SIZE = null;
	private JCheckBox jCheckBox_PRESSURE_ACTIVATOR = null;
	private JSlider jSlider_Temperature = null;
	private JLabel jLabel_Temperature = null;
	/**
	 * Built during field initialization, before initialize runs, and only made visible by the
	 * constructor once the frame's own widgets exist.
	 */
	private GUI_Particule_Manager Gui_particule_manager=new GUI_Particule_Manager(this, SFC);  //  @jve:decl-index=0:visual-constraint="1346,11"
	private JCheckBox jCheckBox_BYPASS_TEMPERATURE = null;
	private JCheckBox jCheckBox_Bypass_gestion_mouvements = null;
	private JCheckBox jCheckBox_Bypass_gestion_interactions = null;
	private JPanel jPanel_BUTTONS_MAGIQUE = null;
	private JScrollPane jScrollPane = null;
	private JLabel jLabel1_PencilType = null;
	private JMenuBar jJMenuBar = null;
	private JMenu jMenu_Fichiers = null;
	private JMenuItem jMenuItem_File_Load_MAP = null;
	private JMenuItem jMenuItem_File_Save_MAP = null;
	private JMenuItem jMenuItem_File_Load_ParticulesInfos = null;
	private JMenuItem jMenuItem_File_Save_ParticulesInfos = null;
	private JMenuItem jMenuItem_File_Load_TransmutationInfos = null;
	private JMenuItem jMenuItem_File_Save_TransmutationInfos = null;
	private JPanel jPanel_Bypass = null;
	private JMenu jMenu_FILE_MAP = null;
	private JMenu jMenu_FILE_PARTINFOS = null;
	private JMenu jMenu_FILE_TRANSMUTATIONS = null;
	private JMenuItem jMenuItem_FILE_SAVE_INTERACTIONS = null;
	private JMenuItem jMenuItem_FILE_LOAD_INTERACTIONS = null;

	public MainFrame() {
		super();
		// initialize must come first: it builds the views and the button column, and its call to
		// reinit fills the manager window's combo and link list before that window is shown.
		initialize();
		Gui_particule_manager.setVisible(true);
	}

	/**
	 * This method initializes jPanel_2DMAP
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel_2DMAP() {
		if (jPanel_2DMAP == null) {

			// The view is built from the engine's MAP grid, its size and the engine itself. The
			// size is set twice, and the later, zoom-scaled call is the one that holds: a 300 ×
			// 200 world at zoom 1.5 gives a 450 × 300 view at (0, 0).
			jPanel_2DMAP = new J2DArray_Normal_Map("Normal",SFC.SFE.MAP, SFC.SFE.width, SFC.SFE.height,SFC.SFE);
			jPanel_2DMAP.zoom=zoom;
	        jPanel_2DMAP.setSize(new Dimension(SFC.SFE.width , SFC.SFE.height ));

	        jPanel_2DMAP.setToolTipText("Normal Map where u can draw thing");
	        jPanel_2DMAP.setLocation(new Point(0, 0));
	        jPanel_2DMAP.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
	        	public void mouseMoved(java.awt.event.MouseEvent e) {
	            }
        });
	        jPanel_2DMAP.setSize(new Dimension((int) (SFC.SFE.width*jPanel_2DMAP.zoom), (int) (SFC.SFE.height*jPanel_2DMAP.zoom)));
		}
		return jPanel_2DMAP;
	}

	/**
	 * This method initializes jPanel_PRESSURE_MAP
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel_PRESSURE_MAP() {
		if (jPanel_PRESSURE_MAP == null) {

			jPanel_PRESSURE_MAP = new J2DArray_Pressure_Map("Pressure",SFC.SFE.map_pressure, SFC.SFE.width, SFC.SFE.height);
			jPanel_PRESSURE_MAP.zoom=zoom;
	        // Top-right cell with a 20-pixel gap: x = width × zoom + 20, so a 300-wide world at
	        // zoom 1 puts this view at x 320.
	        jPanel_PRESSURE_MAP.setLocation(new Point((int) (SFC.SFE.width*jPanel_PRESSURE_MAP.zoom + 20), 0));
	        jPanel_PRESSURE_MAP.setToolTipText("The pressure map");
	        jPanel_PRESSURE_MAP.setSize(new Dimension((int) (SFC.SFE.width*jPanel_PRESSURE_MAP.zoom), (int) (SFC.SFE.height*jPanel_PRESSURE_MAP.zoom)));
		}
		return jPanel_PRESSURE_MAP;
	}

	/**
	 * This method initializes jPanel_Temperature_Map
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel_Temperature_Map() {
		if (jPanel_Temperature_Map == null) {
			jPanel_Temperature_Map = new J2DArray_Temperature_Map("Temperature",SFC.SFE.map_temperature, SFC.SFE.width, SFC.SFE.height);
			jPanel_Temperature_Map.zoom=zoom;
	        // Bottom-right cell: both coordinates are the scaled size plus 20, e.g. (320, 220) for
	        // a 300 × 200 world at zoom 1.
	        jPanel_Temperature_Map.setLocation(new Point((int) (SFC.SFE.width*jPanel_Temperature_Map.zoom)+20, (int) (SFC.SFE.height*jPanel_Temperature_Map.zoom)+20));
	        jPanel_Temperature_Map.setToolTipText("The t° map");
	        jPanel_Temperature_Map.setSize(new Dimension((int) (SFC.SFE.width*jPanel_Temperature_Map.zoom), (int) (SFC.SFE.height*jPanel_Temperature_Map.zoom)));
		}
		return jPanel_Temperature_Map;
	}
	private JPanel getJPanel_REGIONS_MAP() {
		if (jPanel_REGIONS_MAP == null) {
			jPanel_REGIONS_MAP = new J2DArray_Recognition_Map("Regions",SFC.SFE.map_regions, SFC.SFE.width, SFC.SFE.height);
			jPanel_REGIONS_MAP.zoom=zoom;
	        // Bottom-left cell: x stays 0 and y = height × zoom + 20, right under the Normal view.
	        jPanel_REGIONS_MAP.setLocation(new Point(0, (int) (SFC.SFE.height*jPanel_REGIONS_MAP.zoom + 20)));
	        jPanel_REGIONS_MAP.setSize(new Dimension((int) (SFC.SFE.width*jPanel_REGIONS_MAP.zoom), (int) (SFC.SFE.height*jPanel_REGIONS_MAP.zoom)));
		}
		return jPanel_REGIONS_MAP;
	}
	/**
	 * This method initializes jPanel_BOUTONS_DROITE
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel_BASE_BOUTONS_DROITE() {
		if (jPanel_BOUTONS_DROITE == null) {
			jLabel_Temperature = new JLabel();
			jLabel_Temperature.setText("Temperature=XX");
			jLabelPAINT_SIZE = new JLabel();
			jLabelPAINT_SIZE.setText("Pencil Size");
			jLabelPAINT_SIZE.setName("jLabelPAINT_SIZE");
			jLabel_PRESSURE_MAGNIFIER = new JLabel();
			jLabel_PRESSURE_MAGNIFIER.setText("Pressure Magnifier");
			jLabel_PRESSURE_MAGNIFIER.setName("jLabel_PRESSURE_MAGNIFIER");
			jPanel_BOUTONS_DROITE = new JPanel();
			jPanel_BOUTONS_DROITE.setLayout(new FlowLayout());
			jPanel_BOUTONS_DROITE.setName("jPanel_BOUTONS_DROITE");
			// jPanel_BASE has no layout manager, so this size and location, not the preferred
			// size, decide where the column appears in that parent.
			jPanel_BOUTONS_DROITE.setSize(new Dimension(221, 842));
			jPanel_BOUTONS_DROITE.setLocation(new Point(785, 0));
			jPanel_BOUTONS_DROITE.setPreferredSize(new Dimension(320, 600));
			jPanel_BOUTONS_DROITE.setComponentOrientation(java.awt.ComponentOrientation.UNKNOWN);
			// Add order is the on-screen order; FlowLayout wraps the items into rows that fit the
			// column's width.
			jPanel_BOUTONS_DROITE.add(getJPanel_PICEAUX(), null);
			// getJPanel_PICEAUX on the line above creates this label, so that call must stay first
			// or a null label would be added.
			jPanel_BOUTONS_DROITE.add(jLabel1_PencilType, null);
			jPanel_BOUTONS_DROITE.add(getJComboBox_TYPE_PINCEAU(), null);
			jPanel_BOUTONS_DROITE.add(jLabelPAINT_SIZE, null);
			jPanel_BOUTONS_DROITE.add(getJSlider_PAINTER_SIZE(), null);
			jPanel_BOUTONS_DROITE.add(jLabel_PRESSURE_MAGNIFIER, null);
			// getJSlider_PRESSURE_MAGNIFIER writes to jPanel_PRESSURE_MAP, so this column may only
			// be built after the Pressure view exists.
			jPanel_BOUTONS_DROITE.add(getJSlider_PRESSURE_MAGNIFIER(), null);
			jPanel_BOUTONS_DROITE.add(jLabel_Temperature, null);
			// The temperature slider's listener fires during its setup and writes
			// jLabel_Temperature, which is why that label is created at the top of this method.
			jPanel_BOUTONS_DROITE.add(getJSlider_Temperature(), null);
			jPanel_BOUTONS_DROITE.add(getJScrollPane(), null);
		}
		return jPanel_BOUTONS_DROITE;
	}
	/**
	 * This method initializes jButton_Magiques
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButton_Magique(int id,int id_particule) {
		// Returns the cached button for slot id. A new one is made only after reinit has cleared
		// the slot, so its text and listener are bound to the id_particule passed on that first
		// call.
		if (jButton_Mag[id] == null) {
			jButton_Mag[id] = new JButton();
			jButton_Mag[id].setName("jButton_Magique_"+id);
			// reinit passes each descriptor's id_material as id_particule, and that value is the
			// key used for list_particules_by_id here and in the listener.
			System.err.println("Buton = "+SFC.PM.list_particules_by_id.get(id_particule).named);
			jButton_Mag[id].setText(SFC.PM.list_particules_by_id.get(id_particule).named);
			jButton_Mag[id].setPreferredSize(new Dimension(200, 16));
			jButton_Mag[id].setSize(new Dimension(200, 16));
			jButton_Mag[id].addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
						// A click sets the material to paint, shows that particle in the manager
						// window, then enables every existing button and disables this one, so the
						// disabled button marks the current choice.
						jPanel_2DMAP.TYPE_CHOOSEN=SFC.PM.list_particules_by_id.get(id_particule).id_material;

						Gui_particule_manager.refresh(id_particule);

						for(int i=0;i<jButton_Mag.length;i++)
							if (jButton_Mag[i]!=null)
									jButton_Mag[i].setEnabled(true);
						jButton_Mag[id].setEnabled(false);
					}
				}
			);

		}
		return jButton_Mag[id];
	}
	/**
	 * This method initializes jPanel_BASE
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel_BASE() {
		if (jPanel_BASE == null) {
			// The label sits at fixed bounds with y 690, below the views, because jPanel_BASE lays
			// nothing out itself.
			jLabel_NBR_REGIONS = new JLabel();
			jLabel_NBR_REGIONS.setBounds(new Rectangle(14, 690, 392, 30));
			jLabel_NBR_REGIONS.setText("JLabel");
			jPanel_BASE = new JPanel();
			// With a null layout each child keeps the bounds its getter set; the 1024 × 1024
			// preferred size is what the content pane's BoxLayout uses for this panel.
			jPanel_BASE.setLayout(null);
			jPanel_BASE.setPreferredSize(new Dimension(1024, 1024));
			jPanel_BASE.add(getJPanel_2DMAP(), null);
			jPanel_BASE.add(getJPanel_PRESSURE_MAP(), null);
			jPanel_BASE.add(getJPanel_REGIONS_MAP(), null);
			jPanel_BASE.add(getJPanel_Temperature_Map(), null);
			// The views are added before the button column because the pressure slider in that
			// column reads the Pressure view's field during its setup.
			jPanel_BASE.add(getJPanel_BASE_BOUTONS_DROITE(), null);
			jPanel_BASE.add(jLabel_NBR_REGIONS, null);
		}
		return jPanel_BASE;
	}
	/**
	 * This method initializes jPanel_PICEAUX
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel_PICEAUX() {
		if (jPanel_PICEAUX == null) {
			jLabel1_PencilType = new JLabel();
			jLabel1_PencilType.setText("Pencil Type");
			jPanel_PICEAUX = new JPanel();
			// The getter call inside its own setup returns the panel just assigned, since the
			// field is no longer null; BoxLayout must be given the very container it lays out.
			jPanel_PICEAUX.setLayout(new BoxLayout(getJPanel_PICEAUX(), BoxLayout.Y_AXIS));
			jPanel_PICEAUX.setName("jPanel_PICEAUX");
			// This panel holds only the bypass check boxes; the pencil label created above is
			// added by getJPanel_BASE_BOUTONS_DROITE instead.
			jPanel_PICEAUX.add(getJPanel_Bypass(), null);
		}
		return jPanel_PICEAUX;
	}

	/**
	 * This method initializes jComboBox_TYPE_PINCEAU
	 *
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJComboBox_TYPE_PINCEAU() {
		if (jComboBox_TYPE_PINCEAU == null) {
			jComboBox_TYPE_PINCEAU = new JComboBox();
			jComboBox_TYPE_PINCEAU.insertItemAt("X Grains",0);
			jComboBox_TYPE_PINCEAU.insertItemAt("1 Grain",1);
			// The selected index itself is what goes into PAINTER_CHOOSEN, 0 for the multi-grain
			// brush and 1 for the single grain. Selecting 0 before the listener exists fires
			// nothing, so the view keeps its own starting value until the user picks one.
			jComboBox_TYPE_PINCEAU.setSelectedIndex(0);
			jComboBox_TYPE_PINCEAU.setToolTipText("Here u can choose type of painter");
			jComboBox_TYPE_PINCEAU.addActionListener(new java.awt.event.ActionListener() {


				public void actionPerformed(java.awt.event.ActionEvent e) {
					jPanel_2DMAP.PAINTER_CHOOSEN=jComboBox_TYPE_PINCEAU.getSelectedIndex();
				}
			});
		}
		return jComboBox_TYPE_PINCEAU;
	}

	/**
	 * This method initializes jSlider_PRESSURE_MAGNIFIER
	 *
	 * @return javax.swing.JSlider
	 */
	private JSlider getJSlider_PRESSURE_MAGNIFIER() {
		if (jSlider_PRESSURE_MAGNIFIER == null) {
			jSlider_PRESSURE_MAGNIFIER = new JSlider();
			// The range is 1 to 32367. The engine's pressure_magnifier is put on the slider, which
			// holds it inside that range, while the view receives the engine value directly on the
			// next line because no listener is attached yet.
			jSlider_PRESSURE_MAGNIFIER.setMinimum(1);
			jSlider_PRESSURE_MAGNIFIER.setMaximum(32367);
			jSlider_PRESSURE_MAGNIFIER.setName("jSlider_PRESSURE_MAGNIFIER");
			jSlider_PRESSURE_MAGNIFIER.setToolTipText("Can adjust brightness level of pressure map");
			jSlider_PRESSURE_MAGNIFIER.setValue(SFC.SFE.pressure_magnifier);
			jPanel_PRESSURE_MAP.pressure_magnifier=SFC.SFE.pressure_magnifier;
			jSlider_PRESSURE_MAGNIFIER.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// Only the view's copy changes when the slider moves; the engine's
					// pressure_magnifier keeps its startup value.
					jPanel_PRESSURE_MAP.pressure_magnifier=jSlider_PRESSURE_MAGNIFIER.getValue();

				}
			});

		}
		return jSlider_PRESSURE_MAGNIFIER;
	}


	/**
	 * This method initializes jSlider_PAINTER_SIZE
	 *
	 * @return javax.swing.JSlider
	 */
	private JSlider getJSlider_PAINTER_SIZE() {
		if (jSlider_PAINTER_SIZE == null) {
			jSlider_PAINTER_SIZE = new JSlider();
			jSlider_PAINTER_SIZE.setMinimum(1);
			jSlider_PAINTER_SIZE.setMaximum(64);
			jSlider_PAINTER_SIZE.setName("jSlider_PAINTER_SIZE");
			jSlider_PAINTER_SIZE.setToolTipText("Change the size of the pencil");
			// Setting 1 before the listener exists moves the slider off its default without
			// touching the view; setting 4 after it fires the listener, so PAINT_SIZE starts at 4.
			jSlider_PAINTER_SIZE.setValue(1);
			jSlider_PAINTER_SIZE.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					jPanel_2DMAP.PAINT_SIZE=jSlider_PAINTER_SIZE.getValue();
				}
			});
			jSlider_PAINTER_SIZE.setValue(4);
		}
		return jSlider_PAINTER_SIZE;
	}

	/**
	 * This method initializes jCheckBox_PRESSURE_ACTIVATOR
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCheckBox_PRESSURE_ACTIVATOR() {
		if (jCheckBox_PRESSURE_ACTIVATOR == null) {
			jCheckBox_PRESSURE_ACTIVATOR = new JCheckBox();
			jCheckBox_PRESSURE_ACTIVATOR.setText("ComputePressure");
			jCheckBox_PRESSURE_ACTIVATOR.setToolTipText("Click to Enable Pressure computation (like communicating muds problem)");
			jCheckBox_PRESSURE_ACTIVATOR.addActionListener(new java.awt.event.ActionListener() {

				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The flag takes the box's state as is on every click; the box starts
					// unchecked and is not initialised from the engine's flag.
					SFC.SFE.Bypass_Pressure=jCheckBox_PRESSURE_ACTIVATOR.isSelected();
				}
			});
		}
		return jCheckBox_PRESSURE_ACTIVATOR;
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BoxLayout(getJContentPane(), BoxLayout.Y_AXIS));
			jContentPane.add(getJPanel_BASE(), null);
		}
		return jContentPane;
	}

	/**
	 * This method initializes jSlider_Temperature
	 *
	 * @return javax.swing.JSlider
	 */
	private JSlider getJSlider_Temperature() {
		if (jSlider_Temperature == null) {
			jSlider_Temperature = new JSlider();
			// The minimum stays at the JSlider default of 0, so with the division by 1000 below,
			// the reference temperature spans 0.0 to 8.0 in steps of 0.001.
			jSlider_Temperature.setMaximum(8000);
			jSlider_Temperature.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
			    	// Example: a slider value of 2500 gives v = 2.5, which is written to
			    	// REFERENCE_TEMPERATURE and shown in the label.
			    	float v=jSlider_Temperature.getValue()/1000.f;
			    	System.out.println("stateChanged() = "+v);
			    	SFC.SFE.REFERENCE_TEMPERATURE=v;
			    	jLabel_Temperature.setText("Tempareture="+v);
			    }
			});
			// Applied after the listener is attached so that the engine and the label are synced
			// from the start, e.g. 0.3 becomes 300 and is written back as 0.3. If the product
			// equals the slider's current value, no change event fires and the label keeps its
			// placeholder text.
			jSlider_Temperature.setValue((int) (1000*SFC.SFE.REFERENCE_TEMPERATURE));
		}
		return jSlider_Temperature;
	}

	/**
	 * This method initializes jCheckBox_BYPASS_TEMPERATURE
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCheckBox_BYPASS_TEMPERATURE() {
		if (jCheckBox_BYPASS_TEMPERATURE == null) {
			// Like the other bypass boxes, this one copies its checked state into a single engine
			// flag on each click and never reads the flag back.
			jCheckBox_BYPASS_TEMPERATURE = new JCheckBox();
			jCheckBox_BYPASS_TEMPERATURE.setText("Bypass Temperature");
			jCheckBox_BYPASS_TEMPERATURE.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					SFC.SFE.Bypass_gestion_temperature=jCheckBox_BYPASS_TEMPERATURE.isSelected();
				}
			});
		}
		return jCheckBox_BYPASS_TEMPERATURE;
	}

	/**
	 * This method initializes jCheckBox_Bypass_gestion_mouvements
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCheckBox_Bypass_gestion_mouvements() {
		if (jCheckBox_Bypass_gestion_mouvements == null) {
			jCheckBox_Bypass_gestion_mouvements = new JCheckBox();
			jCheckBox_Bypass_gestion_mouvements.setText("Bypass gestion mouvements");
			jCheckBox_Bypass_gestion_mouvements.addActionListener(new java.awt.event.ActionListener() {

				public void actionPerformed(java.awt.event.ActionEvent e) {
					SFC.SFE.Bypass_gestion_mouvements=jCheckBox_Bypass_gestion_mouvements.isSelected();
				}
			});
		}
		return jCheckBox_Bypass_gestion_mouvements;
	}

	/**
	 * This method initializes jCheckBox_Bypass_gestion_interactions
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCheckBox_Bypass_gestion_interactions() {
		if (jCheckBox_Bypass_gestion_interactions == null) {
			jCheckBox_Bypass_gestion_interactions = new JCheckBox();
			jCheckBox_Bypass_gestion_interactions.setText("Bypass_gestion_interactions");
			jCheckBox_Bypass_gestion_interactions.addActionListener(new java.awt.event.ActionListener() {

				public void actionPerformed(java.awt.event.ActionEvent e) {
					SFC.SFE.Bypass_gestion_interactions=jCheckBox_Bypass_gestion_interactions.isSelected();
				}
			});
		}
		return jCheckBox_Bypass_gestion_interactions;
	}


	/**
	 * This method initializes jPanel_BUTTONS_MAGIQUE
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel_BUTTONS_MAGIQUE() {
		if (jPanel_BUTTONS_MAGIQUE == null) {
			jPanel_BUTTONS_MAGIQUE = new JPanel();
			jPanel_BUTTONS_MAGIQUE.setLayout(new BoxLayout(getJPanel_BUTTONS_MAGIQUE(), BoxLayout.Y_AXIS));
		}
		return jPanel_BUTTONS_MAGIQUE;
	}

	/**
	 * This method initializes jScrollPane
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			// Both scroll bars always show. The viewport holds the particle button panel, which
			// reinit empties and refills.
			jScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
			jScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			jScrollPane.setViewportView(getJPanel_BUTTONS_MAGIQUE());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jJMenuBar
	 *
	 * @return javax.swing.JMenuBar
	 */
	private JMenuBar getJJMenuBar() {
		if (jJMenuBar == null) {
			jJMenuBar = new JMenuBar();
			jJMenuBar.add(getJMenu_Fichiers());
		}
		return jJMenuBar;
	}

	/**
	 * This method initializes jMenu_Fichiers	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getJMenu_Fichiers() {
		if (jMenu_Fichiers == null) {
			// Menu order: the Map, Particules and Transmutations submenus, then the two
			// interaction items placed directly on File.
			jMenu_Fichiers = new JMenu("File");
			jMenu_Fichiers.add(getJMenu_FILE_MAP());
			jMenu_Fichiers.add(getJMenu_FILE_PARTINFOS());
			jMenu_Fichiers.add(getJMenu_FILE_TRANSMUTATIONS());
			jMenu_Fichiers.add(getJMenuItem_FILE_SAVE_INTERACTIONS());
			jMenu_Fichiers.add(getJMenuItem_FILE_LOAD_INTERACTIONS());
		}
		return jMenu_Fichiers;
	}

	/**
	 * This method initializes jMenuItem_File_Load_MAP	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItem_File_Load_MAP() {
		if (jMenuItem_File_Load_MAP == null) {
			jMenuItem_File_Load_MAP = new JMenuItem();
			jMenuItem_File_Load_MAP.setText("Load Map");
			jMenuItem_File_Load_MAP.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Reads the fixed file map.map from the working directory with no chooser.
					// reinit then rebuilds the particle buttons and manager lists and resets the
					// painted material to WATER.
					SFC.Charge_MAP("map.map");
			    	reinit();
				}
			});
		}
		return jMenuItem_File_Load_MAP;
	}

	/**
	 * This method initializes jMenuItem_File_Save_MAP		
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItem_File_Save_MAP() {
		if (jMenuItem_File_Save_MAP == null) {
			jMenuItem_File_Save_MAP = new JMenuItem();
			jMenuItem_File_Save_MAP.setText("Save MAP");
			jMenuItem_File_Save_MAP.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
                	// Writes to the same fixed name that Load Map reads, with no chooser and no
                	// overwrite prompt.
                	SFC.Sauve_MAP("map.map");
				}
			});
		}
		return jMenuItem_File_Save_MAP;
	}

	/**
	 * This method initializes jMenuItem_File_Load_ParticulesInfos	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItem_File_Load_ParticulesInfos() {
		if (jMenuItem_File_Load_ParticulesInfos == null) {
			jMenuItem_File_Load_ParticulesInfos = new JMenuItem();
			jMenuItem_File_Load_ParticulesInfos.setText("Load Particules infos");
			jMenuItem_File_Load_ParticulesInfos.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// timer_Normal_Map and timer_Temperature_and_Regions are created in main, so this
					// item relies on the frame having been started from there. Both repaint timers
					// are paused while the description loads and the engine is reinitialised. The
					// simulation thread waits meanwhile, as both run holding the engine's lock.
					// reinitialise and reinit run even when the chooser is cancelled or loading
					// fails, because ChargeModel_Particule handles both cases itself.
					timer_Normal_Map.stop();
					timer_Temperature_and_Regions.stop();
					synchronized (SFC.SFE) {
						ChargeModel_Particule();
						SFC.SFE.reinitialise();
					}
					reinit();
					timer_Normal_Map.start();
					timer_Temperature_and_Regions.start();
				}
			});
		}
		return jMenuItem_File_Load_ParticulesInfos;
	}

	/**
	 * This method initializes jMenuItem_File_Save_ParticulesInfos		
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItem_File_Save_ParticulesInfos() {
		if (jMenuItem_File_Save_ParticulesInfos == null) {
			jMenuItem_File_Save_ParticulesInfos = new JMenuItem();
			jMenuItem_File_Save_ParticulesInfos.setText("Save Particules infos");
			jMenuItem_File_Save_ParticulesInfos.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try{
						// Repainting is paused for the dialog and the save. The engine's lock is
						// not taken here, unlike the particle load, and a cancelled dialog still
						// reaches the restart lines.
						timer_Normal_Map.stop();
            			timer_Temperature_and_Regions.stop();
                		SaveAsModel_Particule();
                		timer_Normal_Map.start();
        				timer_Temperature_and_Regions.start();
					}catch(Exception e1){
						e1.printStackTrace();
					}
				}
			});
		}
		return jMenuItem_File_Save_ParticulesInfos;
	}

	/**
	 * This method initializes jMenuItem_File_Load_TransmutationInfos	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItem_File_Load_TransmutationInfos() {
		if (jMenuItem_File_Load_TransmutationInfos == null) {
			jMenuItem_File_Load_TransmutationInfos = new JMenuItem();
			jMenuItem_File_Load_TransmutationInfos.setText("Load transmutations");
			jMenuItem_File_Load_TransmutationInfos.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Unlike the particle load, this does not pause the timers or call reinit; the
					// loader takes the engine's lock itself.
					Charge_Particule_Transmutation();
				}
			});
		}
		return jMenuItem_File_Load_TransmutationInfos;
	}

	/**
	 * This method initializes jMenuItem_File_Save_TransmutationInfos	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItem_File_Save_TransmutationInfos() {
		if (jMenuItem_File_Save_TransmutationInfos == null) {
			jMenuItem_File_Save_TransmutationInfos = new JMenuItem();
			jMenuItem_File_Save_TransmutationInfos.setText("Save transmtations");
			jMenuItem_File_Save_TransmutationInfos.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Asks for a target file and writes the transmutation rules; the returned path
					// is ignored here.
					SaveAsModel_Particule_Transmutation();
				}
			});
		}
		return jMenuItem_File_Save_TransmutationInfos;
	}

	/**
	 * This method initializes jPanel_Bypass	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel_Bypass() {
		if (jPanel_Bypass == null) {
			jPanel_Bypass = new JPanel();
			jPanel_Bypass.setLayout(new BoxLayout(getJPanel_Bypass(), BoxLayout.Y_AXIS));
			jPanel_Bypass.add(getJCheckBox_PRESSURE_ACTIVATOR(), null);
			jPanel_Bypass.add(getJCheckBox_BYPASS_TEMPERATURE(), null);
			jPanel_Bypass.add(getJCheckBox_Bypass_gestion_mouvements(), null);
			jPanel_Bypass.add(getJCheckBox_Bypass_gestion_interactions(), null);
		}
		return jPanel_Bypass;
	}

	/**
	 * This method initializes jMenu_FILE_MAP	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getJMenu_FILE_MAP() {
		if (jMenu_FILE_MAP == null) {
			jMenu_FILE_MAP = new JMenu();
			jMenu_FILE_MAP.setText("Map");
			jMenu_FILE_MAP.add(getJMenuItem_File_Load_MAP());
			jMenu_FILE_MAP.add(getJMenuItem_File_Save_MAP());
		}
		return jMenu_FILE_MAP;
	}

	/**
	 * This method initializes jMenu_FILE_PARTINFOS	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getJMenu_FILE_PARTINFOS() {
		if (jMenu_FILE_PARTINFOS == null) {
			jMenu_FILE_PARTINFOS = new JMenu();
			jMenu_FILE_PARTINFOS.setText("Particules");
			jMenu_FILE_PARTINFOS.add(getJMenuItem_File_Load_ParticulesInfos());
			jMenu_FILE_PARTINFOS.add(getJMenuItem_File_Save_ParticulesInfos());
		}
		return jMenu_FILE_PARTINFOS;
	}

	/**
	 * This method initializes jMenu_FILE_TRANSMUTATIONS	
	 * 	
	 * @return javax.swing.JMenu	
	 */
	private JMenu getJMenu_FILE_TRANSMUTATIONS() {
		if (jMenu_FILE_TRANSMUTATIONS == null) {
			jMenu_FILE_TRANSMUTATIONS = new JMenu();
			jMenu_FILE_TRANSMUTATIONS.setText("Transmutations");
			jMenu_FILE_TRANSMUTATIONS.add(getJMenuItem_File_Load_TransmutationInfos());
			jMenu_FILE_TRANSMUTATIONS.add(getJMenuItem_File_Save_TransmutationInfos());
		}
		return jMenu_FILE_TRANSMUTATIONS;
	}

	/**
	 * This method initializes jMenuItem_FILE_SAVE_INTERACTIONS	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItem_FILE_SAVE_INTERACTIONS() {
		if (jMenuItem_FILE_SAVE_INTERACTIONS == null) {
			jMenuItem_FILE_SAVE_INTERACTIONS = new JMenuItem();
			jMenuItem_FILE_SAVE_INTERACTIONS.setText("Save interactions");
			jMenuItem_FILE_SAVE_INTERACTIONS.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Asks for a target file and writes the interaction descriptions; the returned
					// path is ignored here.
					SaveAsModel_Particule_Interaction();
				}
			});
		}
		return jMenuItem_FILE_SAVE_INTERACTIONS;
	}

	/**
	 * This method initializes jMenuItem_FILE_LOAD_INTERACTIONS	
	 * 	
	 * @return javax.swing.JMenuItem	
	 */
	private JMenuItem getJMenuItem_FILE_LOAD_INTERACTIONS() {
		if (jMenuItem_FILE_LOAD_INTERACTIONS == null) {
			jMenuItem_FILE_LOAD_INTERACTIONS = new JMenuItem();
			jMenuItem_FILE_LOAD_INTERACTIONS.setText("Load interactions");
			jMenuItem_FILE_LOAD_INTERACTIONS.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Loads interactions under the engine's lock and refreshes the manager
					// window's link list; repainting keeps running meanwhile.
					Charge_Particule_Interactions();
				}
			});
		}
		return jMenuItem_FILE_LOAD_INTERACTIONS;
	}

	public static void main(String[] args) throws InterruptedException {
		// Building the frame runs initialize and reinit, so the particle buttons exist before the
		// window is shown.
		window = new MainFrame();
		window.setVisible(true);
		// Every 1000 ms on the event thread, this repaints the Temperature view and shows the
		// engine's region counter minus one, so a counter of 4 displays 3 regions.
		timer_Temperature_and_Regions = new Timer(1000, new ActionListener() {
		      public void actionPerformed(ActionEvent evt) {
					window.jPanel_Temperature_Map.repaint();
					jLabel_NBR_REGIONS.setText((MainFrame.window.SFC.SFE.getCpt_regions()-1)+" regions de liquide différentes");
			  }
         });
		timer_Temperature_and_Regions.start();

		// Every 40 ms, about 25 times a second, the Normal view is asked to repaint on the event
		// thread.
		timer_Normal_Map = new Timer(40, new ActionListener() {
		      public void actionPerformed(ActionEvent evt) {
					window.jPanel_2DMAP.repaint();
			  }
         });
		timer_Normal_Map.start();

		// simulation loop, runs until the process exits; its stack holds the region fill
		// (search_and_fill_area), which recurses once per cell of a region, over a whole world
		Thread t=new Thread(null, null, "simulation", 16 * 1024 * 1024)
				{
		         // Calls evolue back to back, outside the Swing event thread, while
		         // the timers repaint the Normal and Temperature views on the event thread. This is
		         // not a daemon thread, so the process ends only through System.exit in windowClosing.
		         public void run()
		         {
		        	 // Starting at 0 makes the first pass paint at once; after that, next_paint is
		        	 // moved 40,000,000 ns (40 ms) ahead, and each pass also parks for 20,000 ns,
		        	 // which is 20 microseconds.
		        	 long next_paint = 0;
		        	 while(true)
		        	 {
		        		 window.SFC.SFE.evolue();
		        		 // About every 40 ms, between two ticks, the event thread paints the Pressure
		        		 // and Regions views holding the engine's lock: they never show the maps that
		        		 // evolue clears at the start of a tick, and the event thread never waits for one.
		        		 if (System.nanoTime() >= next_paint) {
		        			 next_paint = System.nanoTime() + 40000000L;
		        			 try {
		        				 // invokeAndWait blocks this thread until both paints are done, so
		        				 // evolue never runs while the event thread holds the lock for
		        				 // them.
		        				 SwingUtilities.invokeAndWait(new Runnable() {
		        					 public void run() {
		        						 synchronized (window.SFC.SFE) {
		        							 window.jPanel_PRESSURE_MAP.paintImmediately(window.jPanel_PRESSURE_MAP.getVisibleRect());
		        							 window.jPanel_REGIONS_MAP.paintImmediately(window.jPanel_REGIONS_MAP.getVisibleRect());
		        						 }
		        					 }
		        				 });
		        			 } catch (Exception e) {
		        				 // An interrupt or an exception thrown by the paint is printed,
		        				 // and the loop carries on with the next tick.
		        				 System.err.println("Paint of the Pressure and Regions views: " + e);
		        			 }
		        		 }
		        		 // A short pause between ticks lets a File menu load that waits for the
		        		 // engine's lock take it.
		        		 java.util.concurrent.locks.LockSupport.parkNanos(20000);
		        	 }
		         }
				};
		// In the Thread constructor, the null group means the creating thread's group, the null
		// Runnable is unused because run is overridden, and the 16 MiB stack size is a request the
		// JVM may choose not to honour.
		t.start();
	}

	/**
	 * This method initializes this
	 * 	
	 * @return void
	 */
	private  void initialize() {
        // The shown size is 1024 × 900 even though the preferred size is 1027 × 1027, because the
        // frame is never packed.
        this.setSize(1024, 900);
        this.setJMenuBar(getJJMenuBar());
        this.setPreferredSize(new Dimension(1027, 1027));
        this.setContentPane(getJContentPane());
        this.setTitle("Wax SandFall Simulator V2.4beta");
        this.addWindowListener(new java.awt.event.WindowAdapter() {  
        public void windowClosing(java.awt.event.WindowEvent e) {      
        	// Status 1 ends the whole process, including the non-daemon simulation thread.
        	System.exit(1);  
        }
        });
      
		// Must follow setContentPane, since reinit fills jPanel_BUTTONS_MAGIQUE and writes to
		// jPanel_2DMAP, both of which that getter chain creates.
		reinit();
	}


	/**
	 * Opens a chooser in the working directory filtered to .xml_trules. The load runs under the
	 * engine's lock so it does not overlap a simulation tick, and the transmutation list is
	 * refreshed after the lock is released; any exception is printed.
	 */
	protected void Charge_Particule_Transmutation() {
        File selFile = null;
        JFileChooser fc = new JFileChooser("./");

        FileFiltre mfi = new FileFiltre(new String[]{"xml_trules"}, "*.xml_trules");
        fc.addChoosableFileFilter(mfi);

        fc.setDialogTitle("Loading particules transmutations");
        fc.showOpenDialog(this);
        selFile=fc.getSelectedFile();
        try {
        	if (selFile!=null)
        	{
        		synchronized (SFC.SFE) {
        			SFC.PM.Charge_Particule_Transmutation_Description(selFile.getAbsolutePath());
        		}
        		Gui_particule_manager.refraichis_list_transmutations();
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same flow as the transmutation loader, filtered to .xml_interact; afterwards the manager
	 * window's link list is refilled outside the lock.
	 */
	protected void Charge_Particule_Interactions() {
        File selFile = null;
        JFileChooser fc = new JFileChooser("./");

        FileFiltre mfi = new FileFiltre(new String[]{"xml_interact"}, "*.xml_interact");
        fc.addChoosableFileFilter(mfi);

        fc.setDialogTitle("Loading particules interactions");
        fc.showOpenDialog(this);
        selFile=fc.getSelectedFile();
        try {
        	if (selFile!=null)
        	{
        		synchronized (SFC.SFE) {
        			SFC.PM.Charge_Particule_Interactions(selFile.getAbsolutePath());
        		}
        		Gui_particule_manager.remplis_List_LINKS();
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes no lock itself, unlike the two loaders above; its caller in the Load Particules item
	 * holds the engine's lock around it. A cancelled chooser skips the load, and an exception is
	 * printed.
	 */
	protected void ChargeModel_Particule() {
        File selFile = null;
        JFileChooser fc = new JFileChooser("./");

        FileFiltre mfi = new FileFiltre(new String[]{"xml_pid"}, "*.xml_pid");
        fc.addChoosableFileFilter(mfi);

        fc.setDialogTitle("Loading particules informations");
        fc.showOpenDialog(this);
        selFile=fc.getSelectedFile();
        try {
        	if (selFile!=null)
        	{
        		SFC.PM.Charge_Particule_Description(selFile.getAbsolutePath());
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void ChargeModel_Map() {
		// Selecteur de fichiers
        File selFile = null;
        JFileChooser fc = new JFileChooser("./");

        FileFiltre mfi = new FileFiltre(new String[]{"map"}, "*.map");
        fc.addChoosableFileFilter(mfi);

        fc.setDialogTitle("Sauve la map");
        fc.showSaveDialog(this);
        selFile=fc.getSelectedFile();

	}
	/**
	 * Asks for a target file and adds the .xml_pid extension when it is missing. Asks before
	 * overwriting, then returns the path used. Returns null when nothing was chosen, on Cancel or
	 * a closed dialog, or after an exception.
	 */
	protected String SaveAsModel_Particule() {
		// Selecteur de fichiers
        File selFile = null;
        JFileChooser fc = new JFileChooser("./");

        FileFiltre mfi = new FileFiltre(new String[]{"xml_pid"}, "*.xml_pid");
        fc.addChoosableFileFilter(mfi);

        fc.setDialogTitle("Sauve l'ensemble des informations particules");
        fc.showSaveDialog(this);
        selFile=fc.getSelectedFile();
        try {
        	String str="";
        	if (selFile!=null)
        	{
        		str=selFile.getPath();
        		// The check ignores case, so save.XML_PID is kept as is while world becomes
        		// world.xml_pid.
        		if (str.toLowerCase().endsWith(".xml_pid")==false)
        			str+=".xml_pid";
        		System.err.println("Filename to write = "+str);
        		File f=new File(str);
        		boolean doit_sauver=true;
        		// The existence check uses the name with the extension added, so choosing world
        		// prompts when world.xml_pid already exists.
        		if (f.exists())
        		{
	        		String message="Voulez vous ecrasez le fichier deja existant ("+str+") avant ?";
	        		int bact=JOptionPane.showConfirmDialog(this, message);
	
	        		// Cancel or a closed dialog returns null. No skips the write but returns the path.
	        		if (bact==JOptionPane.YES_OPTION)//yes click on button
	        		{
	        			doit_sauver=true;
	        		}
	        		else
	        			if (bact==JOptionPane.NO_OPTION)//no click on button
	        			{
	        				doit_sauver=false;
	        			}
	        			else
	        				if ((bact==JOptionPane.CANCEL_OPTION) || (bact==JOptionPane.CLOSED_OPTION))//cancel click on button, or dialog closed
	        				{
	        					doit_sauver=false;
	        					return null;
	        				}
        		}

        		if (doit_sauver==true)
        			SFC.PM.Sauve_Particule_Description(f.getAbsolutePath());
        		// Reached only when no exception was thrown; if the save throws, the catch prints
        		// it and the method ends with null instead of the path.
        		return str;
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same flow as SaveAsModel_Particule with the .xml_trules extension. It returns the path used,
	 * or null when nothing was chosen, on Cancel or a closed dialog, or after an exception; No
	 * skips the write but still returns the path.
	 */
	protected String SaveAsModel_Particule_Transmutation() {
		// Selecteur de fichiers
		File selFile = null;
		JFileChooser fc = new JFileChooser("./");

		FileFiltre mfi = new FileFiltre(new String[]{"xml_trules"}, "*.xml_trules");
		fc.addChoosableFileFilter(mfi);

		fc.setDialogTitle("Sauve l'ensemble des informations de transmutation particules");
		fc.showSaveDialog(this);
		selFile=fc.getSelectedFile();
		try {
			String str="";
			if (selFile!=null)
			{
				str=selFile.getPath();
				if (str.toLowerCase().endsWith(".xml_trules")==false)
					str+=".xml_trules";
				System.err.println("Filename to write = "+str);
				File f=new File(str);
				boolean doit_sauver=true;
				if (f.exists())
				{
					String message="Voulez vous ecrasez le fichier deja existant ("+str+") avant ?";
					int bact=JOptionPane.showConfirmDialog(this, message);

					if (bact==JOptionPane.YES_OPTION)//yes click on button
					{
						doit_sauver=true;
					}
					else
						if (bact==JOptionPane.NO_OPTION)//no click on button
						{
							doit_sauver=false;
						}
						else
							if ((bact==JOptionPane.CANCEL_OPTION) || (bact==JOptionPane.CLOSED_OPTION))//cancel click on button, or dialog closed
							{
								doit_sauver=false;
								return null;
							}
				}

				if (doit_sauver==true)
					SFC.PM.Sauve_Particule_Transmutation_Description(f.getAbsolutePath());
				return str;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same flow again for interaction descriptions with the .xml_interact extension, with the same
	 * return rules.
	 */
	protected String SaveAsModel_Particule_Interaction() {
		// Selecteur de fichiers
		File selFile = null;
		JFileChooser fc = new JFileChooser("./");

		FileFiltre mfi = new FileFiltre(new String[]{"xml_interact"}, "*.xml_interact");
		fc.addChoosableFileFilter(mfi);

		fc.setDialogTitle("Sauve l'ensemble des informations des interactions de particules");
		fc.showSaveDialog(this);
		selFile=fc.getSelectedFile();
		try {
			String str="";
			if (selFile!=null)
			{
				str=selFile.getPath();
				if (str.toLowerCase().endsWith(".xml_interact")==false)
					str+=".xml_interact";
				System.err.println("Filename to write = "+str);
				File f=new File(str);
				boolean doit_sauver=true;
				if (f.exists())
				{
					String message="Voulez vous ecrasez le fichier deja existant ("+str+") avant ?";
					int bact=JOptionPane.showConfirmDialog(this, message);

					if (bact==JOptionPane.YES_OPTION)//yes click on button
					{
						doit_sauver=true;
					}
					else
						if (bact==JOptionPane.NO_OPTION)//no click on button
						{
							doit_sauver=false;
						}
						else
							if ((bact==JOptionPane.CANCEL_OPTION) || (bact==JOptionPane.CLOSED_OPTION))//cancel click on button, or dialog closed
							{
								doit_sauver=false;
								return null;
							}
				}

				if (doit_sauver==true)
					SFC.PM.Sauve_Particule_Interactions_Description(f.getAbsolutePath());
				return str;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Clearing every slot first makes getJButton_Magique create new buttons, so their text and
	 * listeners follow the current descriptors instead of the previous set.
	 */
	void reinit()
	{
		for(int i=0;i<jButton_Mag.length;i++)
			jButton_Mag[i]=null;

		// The manager window's source combo and link list are refilled before the buttons, so they
		// reflect the same descriptor set.
		Gui_particule_manager.remplis_Combo_LINK_SOURCE();
		Gui_particule_manager.remplis_List_LINKS();

        // m counts descriptors in the iteration order of list_particules_by_id.values(); with
        // three descriptors the buttons land in slots 1, 2 and 3.
        int m=1;

        Collection col=SFC.PM.list_particules_by_id.values();
        Iterator it=col.iterator();

        // Drops the old buttons from the panel before the new ones are added, so no button is
        // listed twice.
        jPanel_BUTTONS_MAGIQUE.removeAll();
        while(it.hasNext())
        {
        	Particule_Descriptor p=(Particule_Descriptor)it.next();
        	System.err.println("Ajoute ="+p.named);
        	jPanel_BUTTONS_MAGIQUE.add(getJButton_Magique(m,p.id_material), null);
  			m++;
        }
        // revalidate lays out the panel inside the scroll pane again and repaint redraws the
        // frame, since buttons were added to a container that may already be showing.
        jPanel_BUTTONS_MAGIQUE.revalidate();
        repaint();

  		// After every rebuild, the paint material is reset to the id named WATER and no button is
  		// shown disabled, even if another particle was chosen before.
  		jPanel_2DMAP.TYPE_CHOOSEN=Particule_Manager.get_id_from_name("WATER");

	}

}
