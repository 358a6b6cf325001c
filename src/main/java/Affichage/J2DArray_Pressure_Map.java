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

// classe focntionalité du panel 2D
public class J2DArray_Pressure_Map extends JPanel {
	private static final long serialVersionUID = 1L;

	private Random rand = new Random();

	public float zoom = 1;

	private int width; // width of screen in pixels

	private int height; // height of screen in pixels

	private BufferedImage splash = null; // screen buffer

	private WritableRaster wr = null;

	int[][] MAP = null; // pression en chaque point du monde virtuel

	int time = 0;

	Font font = new Font("Verdana", Font.PLAIN, 10);

	public int TYPE_CHOOSEN = 0;

	int BUTTON = 0;

	// cosntante démultiplicatrice de la pression , tous les canaux saturent à 255, et il faut avoir une image la plus représentative possible.
	public int pressure_magnifier = 0;

	// constructeur
	public J2DArray_Pressure_Map(String named, int[][] pressures, int width, int height) {
		// Gray = pressure × 4 / 255 in integer arithmetic: a pressure of 1000 gives 4000 / 255 =
		// 15.
		pressure_magnifier = 4;
		// Constructeur , initialise le JPanel
		this.setName(named);
		this.width = width;
		this.height = height;

		MAP = pressures;
		time = 0;
		setSize(new Dimension(width, height));
		if (splash == null)
			splash = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

		createPicture();
		wr = splash.getRaster();

		// ajout d'un listener pur la souris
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
		// setPixel below overwrites every pixel of the map without blending, so this translucent
		// fill leaves no visible trace there.
		Color c = new Color(0, 0, 0, 0.6f);// transparence sur le fond noir
		g2.setColor(c);
		g2.fillRect(0, 0, width, height); // on efface

		WritableRaster wr = splash.getRaster(); // on raffraichis
		int[] m = new int[4];
		int gray;

		for (y = 0; y < height; y++) {

			for (x = 0; x < width; x++) {

				// The multiplication is done in int; a product that overflows turns negative and
				// is shown as white.
				gray = MAP[x][y] * pressure_magnifier / 255;
				if (gray > 255)
					gray = 255;
				// Negative values are shown white, like saturated ones, not black.
				if (gray < 0)
					gray = 255;
				// The clamping keeps values within 0 to 255; if the constructor still threw, c
				// would keep the previous pixel's color.
				try {
					c = new Color(gray, gray, gray);// nivaux de gris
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
		c = new Color(0.8f, 0.8f, 0.8f, 0.4f);
		g2.setColor(c);
		g2.setFont(this.font);
		g2.drawString(this.getName(), 10, 10);
		g2.dispose();
	}

}
