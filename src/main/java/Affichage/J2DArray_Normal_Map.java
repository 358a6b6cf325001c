package Affichage;

import ZalvaVan.DTOs.Particule;
import ZalvaVan.Particule_Manager;
import ZalvaVan.ZalvaVan_2;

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

/**
 * Panel showing the particle map at a float zoom; the mouse paints particles with a brush.
 */
public class J2DArray_Normal_Map extends JPanel {
	private static final long serialVersionUID = 1L;

	private Random rand = new Random();

	public float zoom = 1;

	private int width; // width of screen in pixels

	private int height; // height of screen in pixels

	private BufferedImage splash = null; // screen buffer

	private WritableRaster wr = null;

	Particule[][] MAP = null; // stocke le type des particules du monde virtuel

	Font font = new Font("Verdana", Font.PLAIN, 10);

	int time = 0;

	// normalement on a plusieurs types de peinture
	public int TYPE_CHOOSEN = 0;

	public int PAINTER_CHOOSEN = 0;

	public float PAINT_SIZE = 1;

	int BUTTON = 0;

	public ZalvaVan_2 SFE = null;

	// Constructeur , initialise le JPanel
	public J2DArray_Normal_Map(String named, Particule[][] particules,
			int width, int height, ZalvaVan_2 SFE) {
		this.setName(named);
		this.SFE = SFE;
		this.width = width;
		this.height = height;

		MAP = particules;
		time = 0;
		setSize(new Dimension(width, height));
		if (splash == null)
			splash = new BufferedImage(width, height,
					BufferedImage.TYPE_INT_ARGB);

		createPicture();
		wr = splash.getRaster();

		// on ajoute les evenements sur la souris
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				BUTTON = e.getButton();
				// Screen coordinates are passed unscaled; throw_particules divides them by zoom.
				int x = e.getX();
				int y = e.getY();
				// Mode 0 paints with a PAINT_SIZE brush (truncated to int); mode 1 always uses
				// size 1.
				if (PAINTER_CHOOSEN == 0) {
					// on jette le type
					if (BUTTON == MouseEvent.BUTTON3)
						throw_particules(Particule_Manager.get_id_from_name("WALL"), x, y,
								(int) PAINT_SIZE);
					if (BUTTON == MouseEvent.BUTTON2)
						throw_particules(Particule_Manager.get_id_from_name("BLANK"), x, y,
								(int) PAINT_SIZE);
					if (BUTTON == MouseEvent.BUTTON1)
						throw_particules(TYPE_CHOOSEN, x, y, (int) PAINT_SIZE);
				} else if (PAINTER_CHOOSEN == 1) {
					// on jette le type
					if (BUTTON == MouseEvent.BUTTON3) // on pose un mur
						throw_particules(Particule_Manager.get_id_from_name("WALL"), x, y,
								1);
					if (BUTTON == MouseEvent.BUTTON2) // on efface
						throw_particules(Particule_Manager.get_id_from_name("BLANK"), x, y,
								1);
					if (BUTTON == MouseEvent.BUTTON1) // on jette le type slectionné
						throw_particules(TYPE_CHOOSEN, x, y, 1);
				}
			}
		});

		// on ajoute les evenements sur la souris
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				int x = e.getX();
				int y = e.getY();
				if (PAINTER_CHOOSEN == 0) {
					// on jette le type
					if (BUTTON == MouseEvent.BUTTON3)
						throw_particules(Particule_Manager.get_id_from_name("WALL"), x, y,
								(int) PAINT_SIZE);
					if (BUTTON == MouseEvent.BUTTON2)
						throw_particules(Particule_Manager.get_id_from_name("BLANK"), x, y,
								(int) PAINT_SIZE);
					if (BUTTON == MouseEvent.BUTTON1)
						throw_particules(TYPE_CHOOSEN, x, y, (int) PAINT_SIZE);
				} else if (PAINTER_CHOOSEN == 1) {
					// on jette le type
					if (BUTTON == MouseEvent.BUTTON3) // on pose un mur
						throw_particules(Particule_Manager.get_id_from_name("WALL"), x, y,
								1);
					if (BUTTON == MouseEvent.BUTTON2) // on efface
						throw_particules(Particule_Manager.get_id_from_name("BLANK"), x, y,
								1);
					if (BUTTON == MouseEvent.BUTTON1) // on jette le type slectionné
						throw_particules(TYPE_CHOOSEN, x, y, 1);
				}
			}
		});

	}

	// fonction reproduire une particule donée
	public void throw_particules(int id_particule, int xCenter, int yCenter,
			int paint_size) {
		// Float copies, because the circle branch reuses x and y as offsets from the center.
		float x = xCenter;
		float y = yCenter;

		// At size 7 or more the brush is a disk; below that it is a square.
		if (paint_size >= 7) {
			// Each half circle is drawn from radius paint_size down to 0, so together the outlines
			// fill the disk.
			for (int i = paint_size; i >= 0; i--) {
				float r2 = i * i;

				for (x = -i; x <= i; x++)
				{
					// Adding 0.5 rounds to the nearest cell: at i = 7 and x = 0, y = 7.5, and with
					// zoom 1 the cell is yCenter + 7.
					y = (float) (Math.sqrt(r2 - x * x) + 0.5); // demi cercle
					// As in the square below, only cells strictly between 0 and the panel size are
					// written, so row and column 0 and cells past the world are left alone.
					int column = (int) ((xCenter + x) / zoom);
					int below = (int) ((yCenter + y) / zoom);
					int above = (int) ((yCenter - y) / zoom);
					if ((column > 0) && (column < width)) {
						if ((below > 0) && (below < height))
							MAP[column][below].set_id_meterial(id_particule);
						if ((above > 0) && (above < height))
							MAP[column][above].set_id_meterial(id_particule);
					}
				}

			}
		} else {
			// Square of paint_size × paint_size cells starting 2 cells up and left of the click:
			// size 3 at (10, 10) with zoom 1 covers cells 8 to 10 on each axis. Only cells whose
			// scaled coordinate is strictly between 0 and the panel size are written, so row and
			// column 0 are never painted here.
			for (int i = 0; i < paint_size; i++)
				if (((x + i - 2) / zoom) > 0)
					if (((x + i - 2) / zoom) < width)
						for (int j = 0; j < paint_size; j++)
							if (((y + j - 2) / zoom) > 0)
								if (((y + j - 2) / zoom) < height)
									MAP[(int) ((x + i - 2) / zoom)][(int) ((y
											+ j - 2) / zoom)]
											.set_id_meterial(id_particule);
		}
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
		time++;
		Graphics2D g2 = (Graphics2D) splash.getGraphics();
		int x = 0;
		int y = 0;
		// Alpha 1.0 clears the buffer to opaque black, so nothing from the previous frame remains.
		Color c = new Color(0, 0, 0, 1.0f);
		g2.setColor(c);
		g2.fillRect(0, 0, width, height); // on efface

		WritableRaster wr = splash.getRaster(); // on raffraichis
		int[] m = new int[4];
		// MAP must be at least width × height, since every screen pixel is read from it.
		for (y = 0; y < height; y++)
			for (x = 0; x < width; x++) {
				int id = MAP[x][y].id_material;
				// The color is looked up before the BLANK test, so every id in MAP, BLANK
				// included, must be present in list_particules_by_id.
				c = Particule_Manager.list_particules_by_id.get(id).col;
				if (MAP[x][y].id_material != Particule_Manager.BLANK) {
					m[0] = c.getRed();
					m[1] = c.getGreen();
					m[2] = c.getBlue();
					m[3] = c.getAlpha();
					wr.setPixel(x, y, m);
				}
			}
		// The int literals widen to float, so this picks the float constructor: full red at 80 %
		// alpha.
		c = new Color(1, 0, 0, 0.8f);
		g2.setColor(c);
		g2.setFont(this.font);
		g2.drawString(this.getName(), 10, 10);
		g2.dispose();
	}

}
