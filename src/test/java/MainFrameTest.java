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
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

/** The program as its README starts it: MainFrame.main, with its timers and simulation thread. */
public class MainFrameTest {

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
}
