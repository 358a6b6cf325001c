/*
 * Renders a grid of float temperatures as a grayscale image in a Swing panel. The array passed in
 * is kept and read as MAP[x][y]. Each paintComponent call rebuilds the buffer from the array's
 * current values and draws it scaled by zoom. Mouse presses only record the button.
 */
package Affichage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Random;

import javax.swing.JPanel;

public class J2DArray_Temperature_Map extends JPanel {
	private static final long serialVersionUID = 1L;

	private Random rand = new Random();

	public float zoom = 1;

	private int width; // width of screen in pixels

	private int height; // height of screen in pixels

	private BufferedImage splash = null; // screen buffer

	private WritableRaster wr = null;

	float[][] MAP = null; // température en chaque point du monde virtuel

	int time = 0;

	Font font = new Font("Verdana", Font.PLAIN, 10);

	public int TYPE_CHOOSEN = 0;

	int BUTTON = 0;

	public int pressure_magnifier = 0;

	// constructeur
	public J2DArray_Temperature_Map(String named, float[][] temperatures, int width,
			int height) {
		pressure_magnifier = 4;

		this.setName(named);
		this.width = width;
		this.height = height;

		MAP = temperatures;
		time = 0;
		setSize(new Dimension(width, height));
		if (splash == null)
			splash = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_ARGB);

		createPicture();
		wr = splash.getRaster();

		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				BUTTON = e.getButton();
			}
		});

		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				if (BUTTON != MouseEvent.BUTTON3) {
				}
			}
		});

	}

	@Override
	public void paintComponent(Graphics g) {
		// The buffer is rebuilt on every repaint, so a full width by height pass runs each frame.
		// A zoom of 2 draws each cell as a 2 by 2 square.
		if (splash != null) {
			createPicture();
			((Graphics2D) g).scale(zoom, zoom);
			g.drawImage(splash, 0, 0, null);
		}
	}

	public void createPicture() {
		// fonction apppelé a chaque frame par paint
		time++;
		int x = 0;
		int y = 0;
		Graphics2D g2 = (Graphics2D) splash.getGraphics();
		// Every cell below gets an opaque gray pixel, so this fill is fully overwritten before the
		// label is drawn.
		Color c = new Color(0, 0, 0, 0.6f);
		g2.setColor(c);
		g2.fillRect(0, 0, width, height); // on efface

		WritableRaster wr = splash.getRaster(); // on raffraichis
		int[] m = new int[4];
		int gray;

		for (y = 0; y < height; y++) {

			for (x = 0; x < width; x++) {

				// Values are read as fractions of full brightness. For example, 0.5 gives (int)
				// 127.5 = 127, 1.0 or more gives white, and negative values are clamped to black.
				gray = (int) (MAP[x][y] * 255);
				if (gray >= 255)
					gray = 255;
				if (gray < 0)
					gray = 0;
				try {
					c = new Color(gray, gray, gray);
				} catch (IllegalArgumentException e) {
					System.err.println(gray + " " + e);
					e.printStackTrace();
				}
				m[0] = c.getRed();
				m[1] = c.getGreen();
				m[2] = c.getBlue();
				m[3] = c.getAlpha();
				wr.setPixel(x, y, m);
			}
		}
		// The label goes on top of the finished grid, in light gray at 40% opacity.
		c = new Color(0.8f, 0.8f, 0.8f, 0.4f);
		g2.setColor(c);
		g2.setFont(this.font);
		g2.drawString(this.getName(), 10, 10);
		g2.dispose();
	}

}
