/*
 * Renders a grid of region ids as a color-coded image in a Swing panel. The constructor keeps the
 * caller's int array, read as MAP[x][y] over width by height, and draws the buffer once. Each
 * later paintComponent rebuilds the buffer from the array's current values and draws it scaled by
 * zoom, so changes made to the array elsewhere show on the next repaint. Mouse presses only record
 * the button.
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

public class J2DArray_Recognition_Map extends JPanel {
	private static final long serialVersionUID = 1L;

	private Random rand = new Random();

	public float zoom = 1;

	private int width; // width of screen in pixels

	private int height; // height of screen in pixels

	private BufferedImage splash = null; // screen buffer

	private WritableRaster wr = null;

	int[][] MAP = null; // identifiant de reconnaissance de chaque point, 0 = rien

	int time = 0;

	Font font = new Font("Verdana", Font.PLAIN, 10);

	int BUTTON = 0;

	public J2DArray_Recognition_Map(String named, int[][] regions, int width,
			int height) {
		this.setName(named);
		this.width = width;
		this.height = height;

		// The array is held by reference and must be at least width by height, or createPicture
		// fails on an index.
		MAP = regions;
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
		if (splash != null) {
			createPicture(); // update splash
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
		Color c = new Color(0, 0, 0, 0.6f);// transparence sur le fond noir
		g2.setColor(c);
		// The default composite blends this 60% opaque black over the previous frame, so cells
		// with id 0, which are never written below, keep a dimmed trace of earlier colors that
		// fades each frame.
		g2.fillRect(0, 0, width, height); // on efface

		WritableRaster wr = splash.getRaster(); // on raffraichis
		int[] m = new int[4];
		int id;

		for (y = 0; y < height; y++) {

			for (x = 0; x < width; x++) {

				id = MAP[x][y];
				// Ids above 255 and negative ids both become 255, which matches no case below and
				// so is drawn as opaque black.
				if (id > 255)
					id = 255;
				if (id < 0)
					id = 255;
				try {
					// Ids 1 to 19 pick a fixed color, and any other nonzero id stays black. For
					// example, id 3 gives pure blue (0, 0, 255).
					c = new Color(0, 0, 0);// noir
					if (id == 1)
						c = new Color(255, 0, 0);// rouge
					if (id == 2)
						c = new Color(0, 255, 0);// vert
					if (id == 3)
						c = new Color(0, 0, 255);// bleu
					if (id == 4)
						c = new Color(255, 255, 0);// jaune
					if (id == 5)
						c = new Color(0, 255, 255);// cyan
					if (id == 6)
						c = new Color(255, 0, 255);// violet
					if (id == 7)
						c = new Color(255, 255, 255);// BLanc
					if (id == 8)
						c = new Color(255, 205, 255);
					if (id == 9)
						c = new Color(205, 255, 205);
					if (id == 10)
						c = new Color(155, 155, 255);
					if (id == 11)
						c = new Color(5, 155, 200);
					if (id == 12)
						c = new Color(5, 45, 200);
					if (id == 13)
						c = new Color(0, 210, 38);
					if (id == 14)
						c = new Color(55, 15, 25);
					if (id == 15)
						c = new Color(80, 255, 0);
					if (id == 16)
						c = new Color(0, 255, 80);
					if (id == 17)
						c = new Color(0, 80, 255);
					if (id == 18)
						c = new Color(255, 80, 0);
					if (id == 19)
						c = new Color(12, 127, 35);

				} catch (IllegalArgumentException e) {
					System.err.println(id + " " + e);
					e.printStackTrace();
				}
				// Id 0 is left as translucent background, while every other id overwrites the
				// pixel with an opaque color.
				if (id != 0) {
					m[0] = c.getRed();
					m[1] = c.getGreen();
					m[2] = c.getBlue();
					m[3] = c.getAlpha();
					wr.setPixel(x, y, m);
				}
			}
		}
		// The name label is drawn last so it sits on top of the cells.
		c = new Color(0.8f, 0.8f, 0.8f, 0.4f);
		g2.setColor(c);
		g2.setFont(this.font);
		g2.drawString(this.getName(), 10, 10);
		g2.dispose();
	}

}
