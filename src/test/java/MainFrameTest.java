import static org.junit.Assert.*;

import ZalvaVan.ZalvaVan_2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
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

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static ZalvaVan_2 engine;
	static GUI_Particule_Manager manager;

	@BeforeClass
	public static void start() throws Exception {
		MainFrame.main(new String[0]);
		engine = SandFallClient.SFE;
		for (Window w : MainFrame.window.getOwnedWindows())
			if (w instanceof GUI_Particule_Manager)
				manager = (GUI_Particule_Manager) w;
	}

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

	static JButton button(String text) {
		for (JButton b : all(MainFrame.window, JButton.class))
			if (text.equals(b.getText()))
				return b;
		return null;
	}

	static Component view(String name) {
		for (Component c : all(MainFrame.window, Component.class))
			if (name.equals(c.getName()))
				return c;
		return null;
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Presses a mouse button on the Normal view at (x, y). */
	static void press(int button, int x, int y) throws Exception {
		Component normal = view("Normal");
		onEdt(() -> normal.dispatchEvent(new MouseEvent(normal, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.getMaskForButton(button), x, y, 1, false, button)));
	}

	static int id(int x, int y) {
		return engine.MAP[x][y].id_material;
	}

	static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		return condition.getAsBoolean();
	}

	static JMenuItem menuItem(MenuElement parent, String text) {
		for (MenuElement m : parent.getSubElements()) {
			if (m instanceof JMenuItem && text.equals(((JMenuItem) m).getText()))
				return (JMenuItem) m;
			JMenuItem inside = menuItem(m, text);
			if (inside != null)
				return inside;
		}
		return null;
	}

	static <T extends Component> T showing(Class<T> type) throws InterruptedException {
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
		SwingUtilities.invokeLater(menu::doClick);
		JFileChooser chooser = showing(JFileChooser.class);
		onEdt(() -> {
			chooser.setSelectedFile(f);
			chooser.approveSelection();
		});
		onEdt(() -> {});
	}

	static Thread simulationThread() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getName().startsWith("MainFrame$"))
				return t;
		return null;
	}

	/** Water pouring from above keeps the simulation thread busy during a load. */
	static void pourWater() {
		int water = engine.Part_Manager.get_id_from_name("WATER");
		for (int x = 1; x < engine.width; x++)
			for (int y = 0; y < 150; y++)
				engine.MAP[x][y].set_id_meterial(water);
	}

	static Document read(File f) throws Exception {
		return new SAXBuilder().build(f);
	}

	static void write(Document d, File f) throws Exception {
		try (java.io.FileWriter w = new java.io.FileWriter(f)) {
			new XMLOutputter().output(d, w);
		}
	}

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
		assertEquals(2, all(manager, JList.class).get(1).getModel().getSize());
	}

	@Test
	public void paintedSandFallsOntoAPaintedWall() throws Exception {
		onEdt(() -> button("SAND").doClick());
		press(MouseEvent.BUTTON3, 60, 200);
		press(MouseEvent.BUTTON1, 60, 100);
		assertEquals(engine.Part_Manager.get_id_from_name("SAND"), id(59, 99));
		assertTrue(waitFor(() -> id(59, 197) == engine.Part_Manager.get_id_from_name("SAND")));
		assertEquals(engine.Part_Manager.get_id_from_name("WALL"), id(59, 198));
	}

	@Test
	public void managerListsTheLinksOfTheChosenSource() throws Exception {
		JComboBox<?> sources = all(manager, JComboBox.class).get(0);
		onEdt(() -> sources.setSelectedItem("STEAM"));
		JList<?> links = all(manager, JList.class).get(0);
		assertEquals(1, links.getModel().getSize());
		String link = links.getModel().getElementAt(0).toString();
		assertTrue(link, link.contains("WALL") && link.contains("WATER") && link.contains("20.0"));
		onEdt(() -> sources.setSelectedItem("SAND"));
		assertEquals(0, links.getModel().getSize());
	}

	@Test
	public void savedParticleListEditedAndLoadedWhileRunningDrivesButtonsAndEngine() throws Exception {
		int sand = engine.Part_Manager.get_id_from_name("SAND");
		int water = engine.Part_Manager.get_id_from_name("WATER");
		pourWater();
		// the sand lies on a wall, one water cell in a cup of walls
		int wall = engine.Part_Manager.get_id_from_name("WALL");
		for (int x = 39; x <= 41; x++)
			engine.MAP[x][201].set_id_meterial(wall);
		engine.MAP[39][200].set_id_meterial(wall);
		engine.MAP[41][200].set_id_meterial(wall);
		engine.MAP[40][200].set_id_meterial(water);
		engine.MAP[30][201].set_id_meterial(wall);
		engine.MAP[30][200].set_id_meterial(sand);
		File saved = new File(folder.getRoot(), "list");
		choose("Save Particules infos", saved);
		File file = new File(folder.getRoot(), "list.xml_pid");
		Document d = read(file);
		d.getRootElement().removeContent(withAttribute(d, "named", "SAND"));
		withAttribute(d, "named", "WATER").setAttribute("DENSITY", "0.2");
		write(d, file);

		// saving again over the edited file asks first; No keeps the edit
		choose("Save Particules infos", saved);
		JOptionPane question = showing(JOptionPane.class);
		onEdt(() -> question.setValue(JOptionPane.NO_OPTION));
		onEdt(() -> {});
		assertNull(withAttribute(read(file), "named", "SAND"));

		choose("Load Particules infos", file);
		try {
			assertNull(button("SAND"));
			assertNotNull(button("WATER"));
			for (int x = 0; x <= engine.width + 1; x++)
				for (int y = 0; y <= engine.height + 1; y++)
					assertNotEquals(sand, id(x, y));
			assertEquals(water, id(40, 200));
			assertEquals(0.2f, engine.MAP[40][200].DENSITY, 0f);
			assertEquals(3.0f, engine.Part_Manager.list_particules_by_name.get("STEAM").TEMPERATURE, 0f);
			Thread.sleep(300);
			assertTrue(simulationThread().isAlive());
		} finally {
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
			assertEquals("STEAM->WATER when t° < 0.5", rules.getModel().getElementAt(1).toString());
			assertEquals(-1, engine.Part_Manager.laparticuledoitsetransformerenquoi(
					engine.Part_Manager.get_id_from_name("STEAM"), 1.0f));
			Thread.sleep(300);
			assertTrue(simulationThread().isAlive());
		} finally {
			choose("Load transmutations", new File("TransmutRules1.xml_trules"));
		}
	}

	@Test
	public void interactionsSavedEditedAndLoadedRefreshTheLinks() throws Exception {
		JComboBox<?> sources = all(manager, JComboBox.class).get(0);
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
			assertTrue(link, link.endsWith("probability 5.0"));
			Thread.sleep(300);
			assertTrue(simulationThread().isAlive());
		} finally {
			choose("Load interactions", new File("interactions1.xml_interact"));
		}
	}

	@Test
	public void savedMapComesBackWithItsBottomRow() throws Exception {
		int wall = engine.Part_Manager.get_id_from_name("WALL");
		int bottom = engine.height - 1;
		for (int x = 1; x < engine.width; x++)
			engine.MAP[x][bottom].set_id_meterial(wall);
		onEdt(() -> menuItem(MainFrame.window.getJMenuBar(), "Save MAP").doClick());
		for (int x = 1; x < engine.width; x++)
			engine.MAP[x][bottom].set_id_meterial(engine.Part_Manager.get_id_from_name("BLANK"));
		onEdt(() -> menuItem(MainFrame.window.getJMenuBar(), "Load Map").doClick());
		for (int x = 1; x < engine.width; x++)
			assertEquals(wall, id(x, bottom));
	}
}
