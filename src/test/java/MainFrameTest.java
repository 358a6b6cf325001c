/*
 * Starts the whole program once through MainFrame.main and drives it through its Swing components
 * while its timers and simulation thread keep running. The engine and the manager dialog are
 * captured once and shared by every test, so each test restores in a finally block the files,
 * switches and cells it changes. Helpers find components recursively by type, text or name, run
 * work on the event thread, write cells straight into engine.MAP, and poll for conditions. The
 * tests cover painting and falling, the manager's lists, save-edit-load round trips of the XML
 * lists while the simulation runs, brush shapes, temperature and pressure views, and the bypass
 * switches.
 */
import static org.junit.Assert.*;

import Affichage.J2DArray_Normal_Map;
import ZalvaVan.ZalvaVan_2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The program as its README starts it: MainFrame.main, with its timers and simulation thread. */
public class MainFrameTest {

	/**
	 * Each test gets a fresh directory that is deleted afterwards, so saved lists never land in
	 * the working directory.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static ZalvaVan_2 engine;
	/**
	 * Stays null if no window owned by the main window is a GUI_Particule_Manager.
	 */
	static GUI_Particule_Manager manager;

	@BeforeClass
	public static void start() throws Exception {
		MainFrame.main(new String[0]);
		engine = SandFallClient.SFE;
		for (Window w : MainFrame.window.getOwnedWindows())
			if (w instanceof GUI_Particule_Manager)
				manager = (GUI_Particule_Manager) w;
	}

	/**
	 * Depth-first, in component order, so get(0) and get(1) depend on add order: in the manager,
	 * list 0 shows links and list 1 shows transmutations.
	 */
	static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	/**
	 * Returns null when no button has exactly this text, which lets tests check that a removed
	 * particle lost its button.
	 */
	static JButton button(String text) {
		for (JButton b : all(MainFrame.window, JButton.class))
			if (text.equals(b.getText()))
				return b;
		return null;
	}

	/**
	 * Anything that is not a JLabel is cast to JCheckBox, so only those two types may be passed.
	 */
	static <T extends Component> T withText(Class<T> type, String start) {
		for (T c : all(MainFrame.window, type))
			if ((c instanceof JLabel ? ((JLabel) c).getText() : ((JCheckBox) c).getText()).startsWith(start))
				return c;
		return null;
	}

	static Component view(String name) {
		for (Component c : all(MainFrame.window, Component.class))
			if (name.equals(c.getName()))
				return c;
		return null;
	}

	/**
	 * invokeAndWait blocks until r has run on the event thread; an empty Runnable therefore works
	 * as a barrier behind events already queued.
	 */
	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Presses a mouse button on the Normal view at (x, y). */
	static void press(int button, int x, int y) throws Exception {
		Component normal = view("Normal");
		// A synthetic press with click count 1, dispatched straight to the view, so no real mouse
		// is needed; the view maps the pixel to a cell, and a press at (60, 100) is expected to
		// paint cell (59, 99).
		onEdt(() -> normal.dispatchEvent(new MouseEvent(normal, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.getMaskForButton(button), x, y, 1, false, button)));
	}

	static int id(String name) {
		return engine.Part_Manager.get_id_from_name(name);
	}

	/**
	 * Both corners are inclusive; there is no lock here, so callers that need a whole change
	 * inside one tick wrap the call in synchronized (engine).
	 */
	static void put(String name, int x0, int y0, int x1, int y1) {
		for (int x = x0; x <= x1; x++)
			for (int y = y0; y <= y1; y++)
				engine.MAP[x][y].set_id_meterial(id(name));
	}

	static void clear() {
		// Holds the same monitor as the synchronized evolue, so no tick sees the world half
		// cleared; the range covers the outer ring 0..width+1 as well.
		synchronized (engine) {
			put("BLANK", 0, 0, engine.width + 1, engine.height + 1);
		}
	}

	static int id(int x, int y) {
		return engine.MAP[x][y].id_material;
	}

	static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Polls every 50 ms for up to 200 tries, about 10 seconds, then reports the final check so
		// a late success still counts.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		return condition.getAsBoolean();
	}

	static JMenuItem menuItem(MenuElement parent, String text) {
		for (MenuElement m : parent.getSubElements()) {
			if (m instanceof JMenuItem && text.equals(((JMenuItem) m).getText()))
				return (JMenuItem) m;
			// Descends into submenus when the current level has no match.
			JMenuItem inside = menuItem(m, text);
			if (inside != null)
				return inside;
		}
		return null;
	}

	static <T extends Component> T showing(Class<T> type) throws InterruptedException {
		// Searches every showing window until a component of this type appears, for about 10
		// seconds, then fails the test.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && !all(w, type).isEmpty())
					return all(w, type).get(0);
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/** Clicks a File menu item and picks f in the chooser it opens. */
	static void choose(String item, File f) throws Exception {
		JMenuItem menu = menuItem(MainFrame.window.getJMenuBar(), item);
		// invokeLater, not invokeAndWait, because the click opens a modal chooser that would block
		// the caller until it closed.
		SwingUtilities.invokeLater(menu::doClick);
		JFileChooser chooser = showing(JFileChooser.class);
		onEdt(() -> {
			chooser.setSelectedFile(f);
			chooser.approveSelection();
		});
		// Queued behind the menu action, so this returns only after the action has finished its
		// work once the chooser closed.
		onEdt(() -> {});
	}

	static Thread simulationThread() {
		// The simulation thread is found by its class belonging to MainFrame; tests assert it is
		// still alive after a load, meaning no exception ended it.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith("MainFrame$"))
				return t;
		return null;
	}

	/** Water pouring from above keeps the simulation thread busy during a load. */
	static void pourWater() {
		// Covers rows 0 to 149 of columns 1 to width-1.
		put("WATER", 1, 0, engine.width - 1, 149);
	}

	static Document read(File f) throws Exception {
		return new SAXBuilder().build(f);
	}

	static void write(Document d, File f) throws Exception {
		// Closing the writer flushes the document before the program reads the file back.
		try (java.io.FileWriter w = new java.io.FileWriter(f)) {
			new XMLOutputter().output(d, w);
		}
	}

	/**
	 * Searches only the root's direct children and returns the first match, or null.
	 */
	static Element withAttribute(Document d, String attribute, String value) {
		for (Object e : d.getRootElement().getChildren())
			if (value.equals(((Element) e).getAttributeValue(attribute)))
				return (Element) e;
		return null;
	}

	@Test
	public void startOpensTheViewsAButtonPerParticleAndTheManagerBeside() throws Exception {
		List<?> particules = new SAXBuilder().build(new File("ParticuleList1.xml_pid")).getRootElement()
				.getChildren("Particule");
		for (Object p : particules)
			assertNotNull(button(((Element) p).getAttributeValue("named")));
		for (String name : new String[] { "Normal", "Pressure", "Regions", "Temperature" })
			assertTrue(name, view(name).isShowing());
		assertTrue(manager.isShowing());
		assertTrue(manager.getX() >= MainFrame.window.getX() + MainFrame.window.getWidth());
		assertEquals(particules.size(), all(manager, JComboBox.class).get(0).getItemCount());
		// List 1 is the transmutation list, and the default rules file holds two rules.
		assertEquals(2, all(manager, JList.class).get(1).getModel().getSize());
	}

	@Test
	public void paintedSandFallsOntoAPaintedWall() throws Exception {
		onEdt(() -> button("SAND").doClick());
		// Button 3 paints a wall and button 1 the chosen particle; the sand must settle at row
		// 197, right on top of the wall at row 198.
		press(MouseEvent.BUTTON3, 60, 200);
		press(MouseEvent.BUTTON1, 60, 100);
		assertEquals(id("SAND"), id(59, 99));
		assertTrue(waitFor(() -> id(59, 197) == id("SAND")));
		assertEquals(id("WALL"), id(59, 198));
	}

	@Test
	public void managerListsTheLinksOfTheChosenSource() throws Exception {
		JComboBox<?> sources = all(manager, JComboBox.class).get(0);
		// The combo's listener refills the links on the event thread, so the list is up to date
		// once onEdt returns.
		onEdt(() -> sources.setSelectedItem("STEAM"));
		JList<?> links = all(manager, JList.class).get(0);
		assertEquals(1, links.getModel().getSize());
		String link = links.getModel().getElementAt(0).toString();
		assertTrue(link, link.contains("WALL") && link.contains("WATER") && link.contains("20.0"));
		onEdt(() -> sources.setSelectedItem("SAND"));
		// SAND is the source of no interaction, so the list empties.
		assertEquals(0, links.getModel().getSize());
	}

	@Test
	public void savedParticleListEditedAndLoadedWhileRunningDrivesButtonsAndEngine() throws Exception {
		// Ids are read before the load, so the assertions compare against the ids the old list
		// used.
		int sand = id("SAND");
		int water = id("WATER");
		pourWater();
		// the sand lies on a wall, one water cell in a cup of walls
		put("WALL", 39, 200, 41, 201);
		put("WATER", 40, 200, 40, 200);
		put("WALL", 30, 201, 30, 201);
		put("SAND", 30, 200, 30, 200);
		File saved = new File(folder.getRoot(), "list");
		// Saving under "list" writes list.xml_pid, the file read below.
		choose("Save Particules infos", saved);
		File file = new File(folder.getRoot(), "list.xml_pid");
		Document d = read(file);
		d.getRootElement().removeContent(withAttribute(d, "named", "SAND"));
		withAttribute(d, "named", "WATER").setAttribute("DENSITY", "0.2");
		write(d, file);

		// saving again over the edited file asks first; No keeps the edit
		choose("Save Particules infos", saved);
		JOptionPane question = showing(JOptionPane.class);
		// Answering No closes the question without overwriting, so the edit removing SAND
		// survives.
		onEdt(() -> question.setValue(JOptionPane.NO_OPTION));
		onEdt(() -> {});
		assertNull(withAttribute(read(file), "named", "SAND"));
		// and so does closing the question's window
		choose("Save Particules infos", saved);
		Window asking = SwingUtilities.getWindowAncestor(showing(JOptionPane.class));
		onEdt(() -> asking.dispatchEvent(new WindowEvent(asking, WindowEvent.WINDOW_CLOSING)));
		onEdt(() -> {});
		assertNull(withAttribute(read(file), "named", "SAND"));

		choose("Load Particules infos", file);
		try {
			assertNull(button("SAND"));
			assertNotNull(button("WATER"));
			// Reloading the list turns every cell whose material left the list, margin ring
			// included, into BLANK.
			for (int x = 0; x <= engine.width + 1; x++)
				for (int y = 0; y <= engine.height + 1; y++)
					assertNotEquals(sand, id(x, y));
			assertEquals(water, id(40, 200));
			// Cells keeping their material take the edited properties in place.
			assertEquals(0.2f, engine.MAP[40][200].DENSITY, 0f);
			assertEquals(3.0f, engine.Part_Manager.list_particules_by_name.get("STEAM").TEMPERATURE, 0f);
			// Gives the simulation several ticks under the new list before checking that its
			// thread survived.
			Thread.sleep(300);
			assertTrue(simulationThread().isAlive());
		} finally {
			// Reloads the default list so later tests see the usual particles.
			choose("Load Particules infos", new File("ParticuleList1.xml_pid"));
		}
	}

	@Test
	public void transmutationsSavedEditedAndLoadedReachTheManagerAndTheEngine() throws Exception {
		File file = new File(folder.getRoot(), "rules.xml_trules");
		choose("Save transmtations", new File(folder.getRoot(), "rules"));
		Document d = read(file);
		withAttribute(d, "FromMaterial", "STEAM").setAttribute("ProbaLevel", "0.5");
		write(d, file);
		pourWater();
		choose("Load transmutations", file);
		try {
			JList<?> rules = all(manager, JList.class).get(1);
			assertEquals(2, rules.getModel().getSize());
			// Rule 1 is the STEAM rule, shown through the rule's toString with the edited
			// threshold.
			assertEquals("STEAM->WATER when t° < 0.5", rules.getModel().getElementAt(1).toString());
			// At 1.0 STEAM is above the new 0.5 threshold, so it keeps its identity and -1 comes
			// back.
			assertEquals(-1, engine.Part_Manager.laparticuledoitsetransformerenquoi(id("STEAM"), 1.0f));
			Thread.sleep(300);
			assertTrue(simulationThread().isAlive());
		} finally {
			choose("Load transmutations", new File("TransmutRules1.xml_trules"));
		}
	}

	@Test
	public void interactionsSavedEditedAndLoadedRefreshTheLinks() throws Exception {
		JComboBox<?> sources = all(manager, JComboBox.class).get(0);
		// Choosing STEAM first means the links list shows STEAM's interaction once the edited file
		// is loaded.
		onEdt(() -> sources.setSelectedItem("STEAM"));
		File file = new File(folder.getRoot(), "links.xml_interact");
		choose("Save interactions", new File(folder.getRoot(), "links"));
		Document d = read(file);
		((Element) withAttribute(d, "MaterialS1", "STEAM").getChildren("give").get(0)).setAttribute("Probability", "5.0");
		write(d, file);
		pourWater();
		choose("Load interactions", file);
		try {
			String link = all(manager, JList.class).get(0).getModel().getElementAt(0).toString();
			// Loading the interactions must refresh the links list to the edited probability.
			assertTrue(link, link.endsWith("probability 5.0"));
			Thread.sleep(300);
			assertTrue(simulationThread().isAlive());
		} finally {
			choose("Load interactions", new File("interactions1.xml_interact"));
		}
	}

	@Test
	public void savedMapComesBackWithItsBottomRow() throws Exception {
		int wall = id("WALL");
		// The last row inside the world, which the save and load must both include.
		int bottom = engine.height - 1;
		for (int x = 1; x < engine.width; x++)
			engine.MAP[x][bottom].set_id_meterial(wall);
		// These two menu items use no chooser, so doClick on the event thread runs them to the
		// end.
		onEdt(() -> menuItem(MainFrame.window.getJMenuBar(), "Save MAP").doClick());
		for (int x = 1; x < engine.width; x++)
			engine.MAP[x][bottom].set_id_meterial(id("BLANK"));
		onEdt(() -> menuItem(MainFrame.window.getJMenuBar(), "Load Map").doClick());
		for (int x = 1; x < engine.width; x++)
			assertEquals(wall, id(x, bottom));
		// the rebuilt particle buttons are laid out one below the other
		onEdt(() -> {});
		// The barrier lets the rebuilt buttons be laid out before their positions are compared.
		assertTrue(button("WALL").getY() > button("BLANK").getY());
	}

	@Test
	public void choosingAParticleDisablesItsButtonAndShowsItInTheManager() throws Exception {
		onEdt(() -> button("STEAM").doClick());
		// Only the chosen particle's button is disabled.
		assertFalse(button("STEAM").isEnabled());
		assertTrue(button("WATER").isEnabled() && button("SAND").isEnabled());
		assertEquals(id("STEAM"), ((J2DArray_Normal_Map) view("Normal")).TYPE_CHOOSEN);
		String description = all(manager, JTextArea.class).get(0).getText();
		// The description comes from refresh, which writes the name first and TEMPERATURE last.
		assertTrue(description, description.startsWith("STEAM") && description.contains("TEMPERATURE = 3.0"));
	}

	@Test
	public void pencilTypeAndSizeShapeTheBrush() throws Exception {
		// The first combo in the main window selects the pencil type.
		JComboBox<?> type = all(MainFrame.window, JComboBox.class).get(0);
		JSlider size = (JSlider) view("jSlider_PAINTER_SIZE");
		clear();
		try {
			onEdt(() -> type.setSelectedItem("1 Grain"));
			press(MouseEvent.BUTTON3, 100, 30);
			onEdt(() -> type.setSelectedItem("X Grains"));
			onEdt(() -> size.setValue(10));
			press(MouseEvent.BUTTON3, 150, 60);
			int walls = 0;
			for (int x = 0; x < engine.width; x++)
				for (int y = 0; y < 45; y++)
					walls += id(x, y) == id("WALL") ? 1 : 0;
			// "1 Grain" paints a single cell whatever the size, so the upper rows hold exactly one
			// wall.
			assertEquals(1, walls);
			assertEquals(id("WALL"), id(98, 28));
			// a disk of radius 10, not a square
			assertEquals(id("WALL"), id(143, 53));
			assertEquals(id("WALL"), id(160, 60));
			assertEquals(id("BLANK"), id(158, 68));
			// disks over the edges paint their part inside the world, never row or column 0
			press(MouseEvent.BUTTON3, 5, 5);
			onEdt(() -> size.setValue(20));
			press(MouseEvent.BUTTON3, 250, 250);
			assertEquals(id("WALL"), id(1, 1));
			assertEquals(id("WALL"), id(255, 255));
			// Checks column 0, row 0 and column width across the whole range.
			for (int i = 0; i <= engine.width + 1; i++)
				assertTrue(i + "", id(0, i) == id("BLANK") && id(i, 0) == id("BLANK") && id(engine.width, i) == id("BLANK"));
		} finally {
			onEdt(() -> size.setValue(4));
			clear();
		}
	}

	@Test
	public void temperatureSliderSetsTheReferenceThatTheTemperatureViewShows() throws Exception {
		JSlider slider = null;
		for (JSlider s : all(MainFrame.window, JSlider.class))
			if (s.getMaximum() == 8000)
				slider = s;
		JSlider temperature = slider;
		put("WALL", 119, 120, 121, 121);
		put("WATER", 120, 120, 120, 120);
		onEdt(() -> temperature.setValue(1000));
		try {
			// A value of 1000 sets the reference to 1.0, and the 400 restored below gives 0.4.
			assertEquals(1.0f, ZalvaVan_2.REFERENCE_TEMPERATURE, 0f);
			// The walled water cell relaxes toward the new reference, each tick with a one in four
			// chance and 5% times ENERGY of the gap, so this waits until it is past 0.97.
			assertTrue(waitFor(() -> engine.map_temperature[120][120] > 0.97f));
			BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
			onEdt(() -> view("Temperature").paint(image.getGraphics()));
			assertTrue(image.getRaster().getSample(120, 120, 0) >= 247);
			assertEquals(102, image.getRaster().getSample(130, 130, 0));
		} finally {
			onEdt(() -> temperature.setValue(400));
		}
	}

	static int pressurePixel(JSlider magnifier, int value) throws Exception {
		BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		onEdt(() -> {
			magnifier.setValue(value);
			// Painting under the engine's monitor draws one finished tick.
			synchronized (engine) {
				view("Pressure").paint(image.getGraphics());
			}
		});
		// The red sample at (100, 240) falls inside the larger pool.
		return image.getRaster().getSample(100, 240, 0);
	}

	@Test
	public void computePressureCountsTheLiquidRegionsAndShowsTheirPressure() throws Exception {
		clear();
		synchronized (engine) {
			// two pools side by side, the larger 60 rows deep across most of the world
			put("WALL", 3, 250, 252, 250);
			put("WALL", 3, 150, 3, 250);
			put("WALL", 200, 150, 200, 250);
			put("WALL", 252, 150, 252, 250);
			put("WATER", 4, 190, 199, 249);
			put("WATER", 201, 190, 251, 249);
		}
		JCheckBox compute = withText(JCheckBox.class, "ComputePressure");
		// The checkbox sets Bypass_Pressure, which in this engine turns the pressure step on.
		onEdt(compute::doClick);
		try {
			assertTrue(engine.Bypass_Pressure);
			assertTrue(waitFor(() -> withText(JLabel.class, "2 regions de liquide") != null));
			assertTrue(simulationThread().isAlive());
			synchronized (engine) {
				assertNotEquals(0, engine.map_regions[100][240]);
				assertNotEquals(0, engine.map_regions[220][240]);
				// The two pools must carry different non-zero region labels.
				assertNotEquals(engine.map_regions[100][240], engine.map_regions[220][240]);
			}
			JSlider magnifier = (JSlider) view("jSlider_PRESSURE_MAGNIFIER");
			int dim = pressurePixel(magnifier, 255);
			int bright = pressurePixel(magnifier, 2550);
			// A larger magnifier must give a brighter red for the same pressure.
			assertTrue(dim + " then " + bright, dim > 0 && bright > dim);
			// the pool shows in every frame that the running program paints on the screen
			Robot robot = new Robot();
			Point pressure = view("Pressure").getLocationOnScreen();
			for (int frame = 0; frame < 10; frame++, Thread.sleep(40))
				assertNotEquals("frame " + frame, 0, robot.getPixelColor(pressure.x + 100, pressure.y + 240).getRed());
		} finally {
			// A second click turns pressure back off.
			onEdt(compute::doClick);
			clear();
		}
	}

	@Test
	public void bypassSwitchesTurnTheirStepsOffAndOn() throws Exception {
		JCheckBox[] boxes = { withText(JCheckBox.class, "Bypass Temperature"),
				withText(JCheckBox.class, "Bypass gestion mouvements"),
				withText(JCheckBox.class, "Bypass_gestion_interactions") };
		// Each click sets one flag; the same clicks in finally clear them.
		onEdt(() -> {
			for (JCheckBox b : boxes)
				b.doClick();
		});
		try {
			assertTrue(engine.Bypass_gestion_temperature && engine.Bypass_gestion_mouvements
					&& engine.Bypass_gestion_interactions);
			put("SAND", 230, 50, 230, 50);
			Thread.sleep(500);
			// With temperature, movement and interactions all bypassed, the sand stays in place
			// for 500 ms.
			assertEquals(id("SAND"), id(230, 50));
		} finally {
			onEdt(() -> {
				for (JCheckBox b : boxes)
					b.doClick();
			});
		}
		assertFalse(engine.Bypass_gestion_temperature || engine.Bypass_gestion_mouvements
				|| engine.Bypass_gestion_interactions);
		// Once the steps run again, the sand leaves its cell.
		assertTrue(waitFor(() -> id(230, 50) != id("SAND")));
	}
}
