/*
 * Runs a grid particle simulation in which each call to evolue advances one tick over a padded
 * grid of Particule cells. A tick clears the per-tick maps, pulls each cell's temperature toward
 * REFERENCE_TEMPERATURE and applies temperature-driven material changes. It then moves particles
 * into BLANK cells by the sign and size of their density, and lets cells react with a random
 * neighbour or sink through lighter ones. When Bypass_Pressure is true, it also groups same-nature
 * cells into regions, evens out pressure per row and pushes pressurised cells toward smaller y.
 * Cells keep their Particule objects; every move, swap or reaction rewrites material ids through
 * set_id_meterial, while flag maps of the same padded size stop a cell from starting a second move
 * or reaction in the same pass.
 */
package ZalvaVan;

import ZalvaVan.DTOs.Particule;
import ZalvaVan.DTOs.Particule_interaction_description;

import java.util.Random;

public class ZalvaVan_2 {

	/**
	 * Static, so every instance draws from one shared random sequence.
	 */
	static Random rand = new Random();
	public int width = 0;
	public int height = 0;
	public Particule_Manager Part_Manager = new Particule_Manager();
	/**
	 * Indexed [x][y], with y growing in the direction positive-density particles fall; only cells
	 * 0..width+1 by 0..height+1 get a Particule, so the neighbour one step past each visible edge
	 * always exists.
	 */
	public Particule MAP[][] = null;

	/**
	 * Unlike the other three flags, the pressure stage in evolue runs only while this one is true.
	 */
	public boolean Bypass_Pressure = false;
	public boolean Bypass_gestion_mouvements = false;
	public boolean Bypass_gestion_interactions = false;
	public boolean Bypass_gestion_temperature = false;

	/**
	 * 1 marks a cell that moved or was moved into during the current movement pass.
	 */
	int map_moved[][] = null;

	/**
	 * Set on both cells of a density swap in essaie_move_non_missible.
	 */
	int map_miss[][] = null;
	/**
	 * 1 marks a cell that reacted this tick; traite_missible starts no new reaction from it.
	 */
	int map_non_miss[][] = null;
	private int cpt_regions = 0;
	public int map_pressure[][] = null;
	public int map_regions[][] = null;
	public float map_temperature[][] = null;
	public static float REFERENCE_TEMPERATURE = 0.4f;

	/**
	 * Region label per cell written by search_and_fill_area, 0 meaning unlabelled.
	 */
	private int tmp_map_detection_region[][] = null;

	public int pressure_magnifier = 2048;
	/**
	 * Material id of BLANK, the only target the movement code moves into.
	 */
	int BLANK = 0;
	/**
	 * Picks the movement scan order; alternates 1, 2, 1, ...
	 */
	private int step = 1;

	public ZalvaVan_2(int width, int height)
	{

		initialise(width, height);

	}

	/**
	 * Reallocates every map, so calling it again also resets the grid; Particule_Manager must
	 * already know BLANK, whose id is looked up last.
	 */
	public void initialise(int width, int height)
	{
		this.width = width;
		this.height = height;
		MAP = new Particule[width + 10][height + 10];
		for (int y = 0; y <= height + 1; y++)
		{
			for (int x = 0; x <= width + 1; x++)
			{
				MAP[x][y] = new Particule();
			}
		}
		map_moved = new int[width + 10][height + 10];
		for (int y = 0; y <= height + 1; y++)
		{
			for (int x = 0; x <= width + 1; x++)
			{
				map_moved[x][y] = 0;
			}
		}

		map_miss = new int[width + 10][height + 10];
		map_non_miss = new int[width + 10][height + 10];
		map_pressure = new int[width + 10][height + 10];
		map_temperature = new float[width + 10][height + 10];
		map_regions = new int[width + 10][height + 10];
		tmp_map_detection_region = new int[width + 10][height + 10];

		for (int y = 0; y <= height + 1; y++)
		{
			for (int x = 0; x <= width + 1; x++)
			{
				map_miss[x][y] = 0;
				map_non_miss[x][y] = 0;
				map_pressure[x][y] = 0;
				map_regions[x][y] = 0;
				tmp_map_detection_region[x][y] = 0;
				map_temperature[x][y] = 0.4f;
			}
		}

		BLANK = Particule_Manager.get_id_from_name("BLANK");

	}

	/**
	 * Tries one reaction between cell (i,j) and one of its 8 neighbours chosen at random; only
	 * cells at least one step from every edge qualify, so the neighbour is always inside the map.
	 */
	private void traite_missible(int i, int j, int sens)
	{

		if ((this.map_non_miss[i][j] != 1) && (j + 1 < this.height) && (j
				- 1 >= 0) && (i - 1 >= 0) && (i + 1 < this.width))
		{
			Particule p1 = null;
			Particule p2 = null;

			p1 = this.MAP[i][j];
			int c = rand.nextInt(8);

			if (c == 0)
				p2 = this.MAP[i - 1][j - 1];
			if (c == 1)
				p2 = this.MAP[i][j - 1];
			if (c == 2)
				p2 = this.MAP[i + 1][j - 1];
			if (c == 3)
				p2 = this.MAP[i - 1][j];
			if (c == 4)
				p2 = this.MAP[i + 1][j];
			if (c == 5)
				p2 = this.MAP[i - 1][j + 1];
			if (c == 6)
				p2 = this.MAP[i][j + 1];
			if (c == 7)
				p2 = this.MAP[i + 1][j + 1];

			Particule_interaction_description pis = Particule_Manager.recherche_interaction(p1.id_material,
					p2.id_material);
			// The 3x3 mask is indexed by the chosen neighbour's position, map[dy + 1][dx + 1], so
			// map[1][1], the cell itself, is never consulted; a zero entry cancels the reaction.
			if (pis != null)
			{

				if ((c == 0) && (pis.map[0][0] == 0))
				{
					return;
				}
				if ((c == 1) && (pis.map[0][1] == 0))
				{
					return;
				}
				if ((c == 2) && (pis.map[0][2] == 0))
				{
					return;
				}
				if ((c == 3) && (pis.map[1][0] == 0))
				{
					return;
				}
				if ((c == 4) && (pis.map[1][2] == 0))
				{
					return;
				}
				if ((c == 5) && (pis.map[2][0] == 0))
				{
					return;
				}
				if ((c == 6) && (pis.map[2][1] == 0))
				{
					return;
				}
				if ((c == 7) && (pis.map[2][2] == 0))
				{
					return;
				}
				if ((c == 8) && (pis.map[2][2] == 0))
				{
					return;
				}

				// One result is picked uniformly; the list must not be empty, since nextInt(0)
				// throws.
				Particule_interaction_description.Resultat r = pis.resultats.get(rand.nextInt(pis.resultats.size()));
				// A probability of 1 or less always fires; above 1 the reaction fires about once in
				// (int)probability tries; with 4, a 1 in 4 chance.
				if (r.getProbability() <= 1.0f || rand.nextInt((int) r.getProbability()) == 1)
				{
					p1.set_id_meterial(r.id_result1);
					p2.set_id_meterial(r.id_result2);
					// Both cells are flagged, so neither can start another reaction this tick.
					this.map_non_miss[i][j] = 1;

					if (c == 0) this.map_non_miss[i - 1][j - 1] = 1;
					if (c == 1) this.map_non_miss[i][j - 1] = 1;
					if (c == 2) this.map_non_miss[i + 1][j - 1] = 1;
					if (c == 3) this.map_non_miss[i - 1][j] = 1;
					if (c == 4) this.map_non_miss[i + 1][j] = 1;
					if (c == 5) this.map_non_miss[i - 1][j + 1] = 1;
					if (c == 6) this.map_non_miss[i][j + 1] = 1;
					if (c == 7) this.map_non_miss[i + 1][j + 1] = 1;
				}
			}
		}

	}

	/**
	 * Swaps the materials of (i,j) and (i+ox, j+oy) when they differ, the source density is at
	 * least the target's, neither density is -1 and neither id nor nature is 0. For example,
	 * density 2 over density 1 swaps, but density 1 over density 2 does not. It returns true only
	 * on a swap, and it checks no bounds, relying on the padded map.
	 */
	public boolean essaie_move_non_missible(int i, int j, int ox, int oy)
	{
		int src_id_material = this.MAP[i][j].id_material;
		int dst_id_material = this.MAP[i + ox][j + oy].id_material;
		int dst_nature = this.MAP[i + ox][j + oy].NATURE_TYPE;
		int src_nature = this.MAP[i][j].NATURE_TYPE;
		float src_DENSITY = this.MAP[i][j].DENSITY;
		final float dst_DENSITY = this.MAP[i + ox][j + oy].DENSITY;
		if ((dst_id_material != src_id_material) && (src_DENSITY >= dst_DENSITY)
				&& (src_DENSITY != -1) && (dst_DENSITY != -1)) if ((dst_id_material != 0)
						&& (src_id_material != 0) && (src_nature != 0) && (dst_nature != 0))
		{
			this.MAP[i][j].set_id_meterial(dst_id_material);
			this.MAP[i + ox][j + oy].set_id_meterial(src_id_material);
			this.map_miss[i + ox][j + oy] = 1;
			this.map_miss[i][j] = 1;
			return true;
		}

		return false;
	}

	/**
	 * On a 1 in 4 chance, tries to swap toward y+1, then diagonally to a random side, then
	 * sideways to that side, stopping at the first swap.
	 */
	private void traite_non_missible(int i, int j, int sens)
	{

		int dir = -1;
		if (rand.nextInt(4) == 1)
		{
			if (rand.nextBoolean()) dir = 1;
			if (!essaie_move_non_missible(i, j, 0, 1)) if (!essaie_move_non_missible(i, j, dir, 1)) essaie_move_non_missible(
					i, j, dir, 0);

		}
	}

	/**
	 * Swaps a TYPE2 particle at (x,y) with a TYPE1 neighbour at the offset. A probability of 0
	 * always passes; p passes with chance (p-1)/p, so 5 passes 4 times in 5 and 1 never. The
	 * bounds test keeps the target row below height and the target column in 1..width-2.
	 */
	boolean essaie_move(int x, int y, int DIRECTION_X, int DIRECTION_Y, int TYPE1, int TYPE2, int probability)
	{

		if (this.MAP[x + DIRECTION_X][y + DIRECTION_Y].id_material == TYPE1)
			if ((probability == 0) || (rand.nextInt(probability) != 0))
			{
				if ((y < this.height - DIRECTION_Y) && (x + DIRECTION_X > 0) && (x + DIRECTION_X < this.width - 1))
				{
					this.MAP[x][y].set_id_meterial(TYPE1);
					this.MAP[x + DIRECTION_X][y + DIRECTION_Y].set_id_meterial(TYPE2);
					// Flagging the target stops the particle from moving again when the scan
					// reaches its new cell.
					this.map_moved[x + DIRECTION_X][y + DIRECTION_Y] = 1;
					this.map_moved[x][y] = 1;
					return true;
				}
			}
		return false;
	}

	/**
	 * Moves one particle a step toward y+1 for positive density or y-1 for negative, trying
	 * straight, then diagonal toward a random side, then sideways, each only into BLANK.
	 */
	private void traite_mouvement(int x, int y, int sens)
	{
		final Particule p = this.MAP[x][y];

		// Without the map_moved test, a scan running in the particle's direction would meet it
		// again and move it several rows in one pass.
		if ((p.id_material == 0) || (this.map_moved[x][y] != 0)) return;

		p.evolue();
		// Read after p.evolue(), so the move uses whatever id the cell holds after that call.
		final int TYPE = this.MAP[x][y].id_material;
		int DIRECTION_Y = 1;
		if (this.MAP[x][y].DENSITY > 0) DIRECTION_Y = 1;
		else if (this.MAP[x][y].DENSITY < 0) DIRECTION_Y = -1;
		else DIRECTION_Y = 0;

		// A rising particle in row 0 has no row above it.
		if ((DIRECTION_Y == 0) || (y + DIRECTION_Y < 0)) return;

		// DENSITY 1 gives 5, a 4 in 5 chance; DENSITY 0.1 gives 0, always allowed; 0.3 gives 1,
		// never allowed.
		final int vertical_probability = ( int) Math.abs(5 * this.MAP[x][y].DENSITY);

		// LATERAL_DENSITY 1 gives 1, which blocks diagonal and sideways moves; values below 1 give
		// 0, always allowed.
		final int lateral_probability = ( int) Math.abs(this.MAP[x][y].LATERAL_DENSITY);

		int dir = -1;
		if (rand.nextBoolean()) dir = 1;

		if (!essaie_move(x, y, 0, DIRECTION_Y, this.BLANK, TYPE, vertical_probability))
			if (!essaie_move(x, y, dir, DIRECTION_Y, this.BLANK, TYPE, lateral_probability))
				if (!essaie_move(x, y, dir, 0, this.BLANK, TYPE, lateral_probability))
				{
					return;
				}

	}

	/**
	 * Pushes a pressurised particle into empty space. The cell at y-1 must be BLANK, the cell at
	 * y+1 must hold the same material, and the pressure must exceed 1 and top the pressure above
	 * by at least 2. The material then moves NATURE_TYPE rows toward smaller y, carrying pressure
	 * minus one and leaving 0. Example: NATURE_TYPE 1, pressure 5 and 0 above move it to y-1 with
	 * pressure 4.
	 */
	private void traite_mouvement_Deux(int x, int y, int sens)
	{

		final int pressure = this.map_pressure[x][y];
		final int type = this.MAP[x][y].id_material;
		if (this.MAP[x][y].DENSITY == -1) return;
		if ((this.MAP[x][y].NATURE_TYPE != 0) && (this.MAP[x][y - 1].id_material == this.BLANK) && (this.MAP[x][y + 1].id_material == type)
				&& ((pressure > 1)) && (pressure - this.map_pressure[x][y - 1] >= 2))
			if (this.MAP[x][y].id_material != 0)
			{
				this.MAP[x][y].evolue();
				final int TYPE = this.MAP[x][y].id_material;
				final int NATURE_TYPE = this.MAP[x][y].NATURE_TYPE;
				if (NATURE_TYPE != 0)
				{
					if (this.MAP[x][y - NATURE_TYPE].id_material != this.BLANK) return;
					if ((y < this.height - NATURE_TYPE) && (x > 0) && (x < this.width - 1))
					{
						this.MAP[x][y].set_id_meterial(this.BLANK);
						this.MAP[x][y - NATURE_TYPE].set_id_meterial(TYPE);
						this.map_pressure[x][y - NATURE_TYPE] = pressure - 1;
						this.map_pressure[x][y] = 0;
					}
				}
			}
	}

	/**
	 * Gives a cell one more pressure than the cell above when both share a non-zero nature; the
	 * caller scans top-down so the value above is already set. For example, matching cells in rows
	 * 3, 4 and 5 under a different row 2 get 0, 1 and 2.
	 */
	private void traite_pression(int x, int y, int sens)
	{

		final int type = this.MAP[x][y].NATURE_TYPE;
		if (type != 0)
			if (y - 1 > 0) if (this.MAP[x][y - 1].NATURE_TYPE == type)
			{
				this.map_pressure[x][y] = this.map_pressure[x][y - 1] + 1;
			}
	}

	/**
	 * Swaps the material with the BLANK cell above under the same pressure test as
	 * traite_mouvement_Deux, but with no density test and no update of map_pressure.
	 */
	private void traite_blocked(int x, int y, int sens)
	{

		final int type = this.MAP[x][y].id_material;
		final int type2 = this.MAP[x][y - 1].id_material;
		if ((this.MAP[x][y].NATURE_TYPE != 0) && (this.MAP[x][y - 1].id_material == this.BLANK) && (this.MAP[x][y
				+ 1].id_material == type) && (this.map_pressure[x][y] > 1))
			if ((this.map_pressure[x][y] - this.map_pressure[x][y - 1]) > 1)
			{
				this.MAP[x][y - 1].set_id_meterial(type);
				this.MAP[x][y].set_id_meterial(type2);
			}
	}

	/**
	 * When the cell at x+sens shares this cell's non-zero nature, adds that cell's map_regions
	 * value plus 1024 to this one.
	 */
	private void traite_misc(int x, int y, int sens)
	{
		final int type = this.MAP[x][y].NATURE_TYPE;
		if (type == 0) return;
		if ((x + sens > 0) && (x + sens < this.width)) if (this.MAP[x + sens][y].NATURE_TYPE == type) this.map_regions[x][y] += this.map_regions[x
				+ sens][y] + (1024);
	}

	public synchronized void evolue()
	{
		int x = 0, y = 0;

		// Clears rows height down to 1 and columns 0 to width-1.
		for (y = this.height; y > 0; y--)
		{
			for (x = 0; x < this.width; x++)
			{
				this.tmp_map_detection_region[x][y] = 0;
				this.map_regions[x][y] = 0;
				this.map_pressure[x][y] = 0;
				this.map_moved[x][y] = 0;
				this.map_miss[x][y] = 0;
				this.map_non_miss[x][y] = 0;
			}
		}

		if (!Bypass_gestion_temperature) for (y = 0; y < this.height; y++)
		{
			for (x = 0; x < this.width; x++)
			{
				Particule p = this.MAP[x][y];
				// The else pairs with the temperature test, so both branches close the gap by 5%
				// times ENERGY; for example, T 1.4 with ENERGY 1 becomes 1.4 - 0.05 * 1.0 = 1.35.
				if (rand.nextInt(4) == 1) if (p.TEMPERATURE >= REFERENCE_TEMPERATURE) p.TEMPERATURE = ( float)(p.TEMPERATURE
						- (0.05d * p.ENERGY * Math.abs(p.TEMPERATURE - REFERENCE_TEMPERATURE)));
				else p.TEMPERATURE = ( float)(p.TEMPERATURE + (0.05d * p.ENERGY * Math.abs(p.TEMPERATURE
						- REFERENCE_TEMPERATURE)));
				this.map_temperature[x][y] = p.TEMPERATURE;
				int newId = Part_Manager.laparticuledoitsetransformerenquoi(p.id_material, p.TEMPERATURE);
				// -1 means the material keeps its id at this temperature.
				if (newId != -1)
				{
					this.MAP[x][y].set_id_meterial(newId);
				}

			}
		}

		if (!this.Bypass_gestion_mouvements)
		{
			// Steps 1 and 2 alternate between bottom-up and top-down row order, and each does a
			// left-to-right and a right-to-left pass; map_moved is cleared between passes so each
			// cell may move once per pass.
			if (this.step == 1)
			{
				for (int y1 = this.height; y1 > 0; y1--)
				{
					for (x = 0; x < this.width; x++)
					{
						this.map_moved[x][y1] = 0;
					}
				}

				for (int y1 = this.height; y1 > 0; y1--)
				{
					for (x = 0; x < this.width; x++)
					{
						traite_mouvement(x, y1, 1);
					}
				}

				for (int y1 = this.height; y1 > 0; y1--)
				{
					for (x = 0; x < this.width; x++)
					{
						this.map_moved[x][y1] = 0;
					}
				}
				for (int y1 = this.height; y1 > 0; y1--)
				{
					for (x = this.width; x > 0; x--)
					{
						traite_mouvement(x, y1, -1);
					}
				}
			}

			if (this.step == 2)
			{
				for (int y1 = this.height; y1 > 0; y1--)
				{
					for (x = 0; x < this.width; x++)
					{
						this.map_moved[x][y1] = 0;
					}
				}
				for (int y1 = 0; y1 < this.height; y1++)
				{
					for (x = 0; x < this.width; x++)
					{
						traite_mouvement(x, y1, 1);
					}
				}

				for (int y1 = this.height; y1 > 0; y1--)
				{
					for (x = 0; x < this.width; x++)
					{
						this.map_moved[x][y1] = 0;
					}
				}
				for (int y1 = 0; y1 < this.height; y1++)
				{
					for (x = this.width; x > 0; x--)
					{
						traite_mouvement(x, y1, -1);
					}
				}
			}
		}

		// The next tick uses the other row order.
		this.step++;
		if (this.step >= 3) this.step = 1;

		// Scans right to left and bottom to top; each cell first tries a reaction, then a density
		// swap.
		if (!this.Bypass_gestion_interactions)
			for (int y1 = this.height; y1 > 0; y1--)
			{
				for (x = this.width; x > 0; x--)
				{
					traite_missible(x, y1, 1);
					traite_non_missible(x, y1, 1);

				}
			}

		if (this.Bypass_Pressure)
		{
			// Pressures are built top-down first, because traite_pression reads the finished row
			// above.
			for (int y1 = 0; y1 < this.height; y1++)
			{
				for (x = this.width; x > 0; x--)
				{
					traite_pression(x, y1, 0);
				}
			}

			// Labels the regions: each cell of a non-zero nature not labelled yet seeds a fill
			// over its nature, and the id is used up only when the fill entered a cell.
			this.cpt_regions = 1;
			for (int y1 = 0; y1 < this.height; y1++)
			{
				for (x = 0; x < this.width; x++)
				{
					if ((this.MAP[x][y1].NATURE_TYPE != 0) && (this.tmp_map_detection_region[x][y1] == 0)
							&& (search_and_fill_area(x, y1, this.cpt_regions, 0, this.MAP[x][y1].NATURE_TYPE) > 0))
						this.cpt_regions++;
				}
			}
			for (int y1 = 0; y1 < this.height; y1++)
			{
				for (x = 0; x < this.width; x++)
				{
					this.map_regions[x][y1] = this.tmp_map_detection_region[x][y1];
				}
			}

			// Labels run from 1 to cpt_regions - 1; the loop also passes 0, the label of cells no
			// fill reached.
			for (int i = 0; i < this.cpt_regions; i++)
				Calcul_Pression_Region(i);

			// Rows start at 1, so y-1 stays inside the map; each row is swept in both directions.
			for (int y1 = 1; y1 < this.height; y1++)
			{
				for (x = this.width; x > 0; x--)
				{
					this.traite_mouvement_Deux(x, y1, 1);


				}
				for (x = 0; x < this.width; x++)
				{
					this.traite_mouvement_Deux(x, y1, 1);

				}

			}

		}

	}

	/**
	 * Sets one pressure per row for a region. At the region's first cell in a row, it writes the
	 * highest pressure found from there to the row end into all of the region's cells. A row below
	 * the previous row's value gets that value plus 1, so values never drop going down; for
	 * example, maxima 0, 3 and 2 give 0, 3 and 4.
	 */
	private void Calcul_Pression_Region(int id_pression)
	{
		int prec_max = 0;
		for (int j = 0; j < this.height; j++)
			for (int i = 0; i < this.width; i++)
			{
				if (this.tmp_map_detection_region[i][j] == id_pression)
				{
					int max = Cherche_Maximum(i, j, id_pression);
					if (max < prec_max) max = prec_max + 1;
					for (int xx = i; xx < this.width; xx++)
					{
						if (this.tmp_map_detection_region[xx][j] == id_pression) this.map_pressure[xx][j] = max;
						// Advancing i with xx ends the outer loop's row once it is written, so
						// each row is handled once.
						i++;
					}
					prec_max = max;
				}
			}
	}

	/**
	 * Highest pressure among cells of the region in row y from column x to width-1, or 0 if there
	 * are none.
	 */
	public int Cherche_Maximum(int x, int y, int id_region)
	{
		int max = 0;
		for (int xx = x; xx < this.width; xx++)
		{
			if ((id_region == this.tmp_map_detection_region[xx][y] && this.map_pressure[xx][y] >= max)) max = this.map_pressure[xx][y];
		}
		return max;
	}

	/**
	 * Recursive eight-way fill that stamps id and returns cpt plus the number of matching cells it
	 * entered. Cells already labelled, cells of another nature, and cells with x or y of 2 or
	 * less, x of width-2 or more or y of height-2 or more are stamped but not counted. A cell is
	 * stamped before each recursive call, so a neighbour looking back stops there; a matching cell
	 * with no matching neighbour is counted but left at 0.
	 */
	private int search_and_fill_area(int x, int y, int id, int cpt, int NATURE_TYPE)
	{
		if ((this.tmp_map_detection_region[x][y] != 0) || (x
				- 1 <= 1) || (y - 1 <= 1) || (x + 1 >= this.width - 1) || (y + 1 >= this.height - 1))
		{
			this.tmp_map_detection_region[x][y] = id;
			return cpt;
		}
		if (this.MAP[x][y].NATURE_TYPE != NATURE_TYPE)
		{
			this.tmp_map_detection_region[x][y] = id;
			return cpt;
		}

		cpt++;

		if (this.MAP[x - 1][y - 1].NATURE_TYPE == NATURE_TYPE)
		{
			this.tmp_map_detection_region[x][y] = id;
			cpt = search_and_fill_area(x - 1, y - 1, id, cpt, NATURE_TYPE);
		}
		if (this.MAP[x - 0][y - 1].NATURE_TYPE == NATURE_TYPE)
		{
			this.tmp_map_detection_region[x][y] = id;
			cpt = search_and_fill_area(x - 0, y - 1, id, cpt, NATURE_TYPE);
		}
		if (this.MAP[x + 1][y - 1].NATURE_TYPE == NATURE_TYPE)
		{
			this.tmp_map_detection_region[x][y] = id;
			cpt = search_and_fill_area(x + 1, y - 1, id, cpt, NATURE_TYPE);
		}

		if (this.MAP[x - 1][y - 0].NATURE_TYPE == NATURE_TYPE)
		{
			this.tmp_map_detection_region[x][y] = id;
			cpt = search_and_fill_area(x - 1, y - 0, id, cpt, NATURE_TYPE);
		}
		if (this.MAP[x + 1][y - 0].NATURE_TYPE == NATURE_TYPE)
		{
			this.tmp_map_detection_region[x][y] = id;
			cpt = search_and_fill_area(x + 1, y - 0, id, cpt, NATURE_TYPE);
		}

		if (this.MAP[x - 1][y + 1].NATURE_TYPE == NATURE_TYPE)
		{
			this.tmp_map_detection_region[x][y] = id;
			cpt = search_and_fill_area(x - 1, y + 1, id, cpt, NATURE_TYPE);
		}
		if (this.MAP[x - 0][y + 1].NATURE_TYPE == NATURE_TYPE)
		{
			this.tmp_map_detection_region[x][y] = id;
			cpt = search_and_fill_area(x - 0, y + 1, id, cpt, NATURE_TYPE);
		}
		if (this.MAP[x + 1][y + 1].NATURE_TYPE == NATURE_TYPE)
		{
			this.tmp_map_detection_region[x][y] = id;
			cpt = search_and_fill_area(x + 1, y + 1, id, cpt, NATURE_TYPE);
		}

		return cpt;
	}

	/**
	 * 0 until the pressure stage first runs, then one more than the last region label;
	 * synchronized with evolue so a tick is never read halfway through.
	 */
	public synchronized int getCpt_regions()
	{
		return this.cpt_regions;
	}

	/**
	 * Brings every cell in line with the particle list just loaded, in place: a cell whose
	 * material the list still has takes its new properties, any other becomes BLANK.
	 */
	public void reinitialise()
	{
		// The new list may give BLANK another id, so it is fetched before any cell is remapped.
		BLANK = Particule_Manager.get_id_from_name("BLANK");
		for (int y = 0; y <= height + 1; y++)
		{
			for (int x = 0; x <= width + 1; x++)
			{
				int id = this.MAP[x][y].id_material;
				this.MAP[x][y].set_id_meterial(Particule_Manager.list_particules_by_id.containsKey(id) ? id : BLANK);
			}
		}
	}

}
