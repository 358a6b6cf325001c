package Affichage;

import ZalvaVan.DTOs.Particule;
import ZalvaVan.Particule_Manager;
import ZalvaVan.ZalvaVan_2;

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
 * Panel showing the particle map enlarged by an integer zoom; mouse clicks set single cells.
 */
public class J2DArray_NormalZoom_Map extends JPanel {
	private static final long serialVersionUID = 1L;

	private Random rand = new Random();

	public int zoom = 1;

	private int width; // width of screen in pixels

	private int height; // height of screen in pixels

	private BufferedImage splash = null; // screen buffer

	private WritableRaster wr = null;

	Particule[][] MAP = null; // stocke le type des particules du monde
								// virtuel

	Font font = new Font("Verdana", Font.PLAIN, 10);

	int time = 0;

	// normalement on a plusieurs types de peinture
	public int TYPE_CHOOSEN = 0;

	public int PAINTER_CHOOSEN = 0;

	public float PAINT_SIZE = 1;

	int BUTTON = 0;

	public int offsx = 0;

	public int offsy = 0;

	public ZalvaVan_2 SFE = null;

	private float zoom_factor = 1;

	// Constructeur , initialise le JPanel
	public J2DArray_NormalZoom_Map(String named, Particule[][] particules,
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
				// The picture is drawn scaled by zoom, so the clicked cell is the pixel divided by zoom.
				int x = e.getX() / zoom;
				int y = e.getY() / zoom;
				// clic droit : mur, clic milieu : on efface, clic gauche : type sélectionné
				if (BUTTON == MouseEvent.BUTTON3) // on pose un mur
					throw_particules(Particule_Manager.get_id_from_name("WALL"), x, y,
							1);
				if (BUTTON == MouseEvent.BUTTON2) // on efface
					throw_particules(Particule_Manager.get_id_from_name("BLANK"), x, y,
							1);
				if (BUTTON == MouseEvent.BUTTON1) // on jette le type slectionné
					throw_particules(TYPE_CHOOSEN, x, y, 1);
			}
		});

		// on ajoute les evenements sur la souris
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
			}
		});

	}

	// fonction reproduire une particule donée
	public void throw_particules(int id_particule, int x, int y, int size) {
		// Writes exactly one cell whatever size is passed.
		MAP[x][y].set_id_meterial(id_particule);
	}

	@Override
	public void paintComponent(Graphics g) {
		if (splash != null) {
			// The picture is rebuilt on every repaint before it is drawn.
			createPicture(); // update splash
			((Graphics2D) g).scale(zoom, zoom);
			g.drawImage(splash, 0, 0, null);
		}
	}

	public void createPicture() {

	}
}
