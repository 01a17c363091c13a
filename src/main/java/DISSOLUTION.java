import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;

public class DISSOLUTION extends PApplet {

	/** Poeme
	 *   LE POEME
	 *	 se change a l'analyse en don instant précieux 

  	 EST LA SOMME
	 che non avea pensato la gente alta e eterna

  	 DE L'ENSEMBLE
	 selon que il s'était confié à l'oeuvre   


  	 DES FORMES
	 multitude di folle che piange tutto il di e che non conosce


  	 A L'INTERIEUR
	 tanta potenza il ciel non dona per simil arte  et è fuso del tutto  et è fatto il cuocer suo di lui

  	 DESQUELLES
	 nos pensers grevent
	 ch'ormai non si contrappasso al peccare
	 al fuoco

  	 IL SE SENT
	 Lasso Timone
	 che mi ricorda il gioco che m'hanno fatto
	 travaglia

  	 TOUJOURS
	 la corruzion ch'è la memoria fatta

  	 EGALEMENT
	 al fedir de le cetere appicate perch'e' non si rintuzzin le sinestre e gli altri legni di difesa

  	 A L'ETROIT
	 Io mi diparto dal martire

  */


  // Variables globales   
	PImage img;
	PImage imgBase;
	Ripple ripple;
	int mX;
	int mY;
	int nbre = 0;
	PGraphics pg;
	float angle = 1;
	float inc = 5e-19f;
	boolean premiere = true;


	public void setup() {
		size(1024, 768);
		background(0.0f, 0.0f, 255.0f);   
		pg = createGraphics(width, height, "processing.core.PGraphicsJava2D");  // ceci est la source pour le PImage img
		imgBase = loadImage("diving2.jpg");
		img = createImage(width, height, RGB);
		ripple = new Ripple();
		frameRate(60);
	}


	public void draw() {
		// The poem is drawn into pg and copied to img only on the first frame.
		if (premiere) {
			pg.beginDraw(); 
			pg.fill(2.0f, 9.0f, 52.0f);
			pg.stroke(68.0f, 46.0f, 255.0f);
			pg.image(imgBase, 0.0f, 0);

			for (int p = 0; p < 100; p++) {
				float rx = random(200, 800);
				float ry = random(30, 600);
				pg.point(rx, ry);
			}

			// Ceci va dans le pgraphics, pour generer le texte une fois pour toutes 
			pg.textSize(48);
			int lineGap = 50;
			int topOffset = 40;
			pg.text("LE POEME", (width / 2) - textWidth("LE POEME") * 2, 100+topOffset);
			pg.text("EST LA SOMME", (width / 2) - textWidth("EST LA SOMME") * 2, 100+lineGap+topOffset);
			pg.text("DE L'ENSEMBLE", (width / 2) - textWidth("DE L'ENSEMBLE") * 2, 150 + lineGap + topOffset);
			pg.text("INFINI", (width / 2) - textWidth("INFINI") * 2, 200 + lineGap + topOffset);
			pg.text("DES FORMES", (width / 2) - textWidth("DES FORMES") * 2, 250 + lineGap + topOffset);
			pg.text("A L'INTERIEUR", (width / 2) - textWidth("A L'INTERIEUR") * 2, 300 + lineGap + topOffset);
			pg.text("DESQUELLES", (width / 2) - textWidth("DESQUELLES") * 2, 350 + lineGap + topOffset);
			pg.text("IL SE SENT", (width / 2) - textWidth("IL SE SENT") * 2, 400 + lineGap + topOffset);
			pg.text("TOUJOURS", (width / 2) - textWidth("TOUJOURS") * 2, 450 + lineGap + topOffset);
			pg.text("EGALEMENT", (width / 2) - textWidth("EGALEMENT") * 2, 500 + lineGap + topOffset);
			pg.text("A L'ETROIT", (width / 2) - textWidth("A L'ETROIT") * 2, 550 + lineGap + topOffset);

			pg.textSize(14);

			pg.fill(12.0f, 6.0f, 98.0f);
			pg.text("J. Moreau - 2015", 850.0f, 700.0f);

			img.copy(pg, 0, 0, pg.width, pg.height, 0, 0, pg.width, pg.height);
			pg.endDraw();
		}
		// Shows col from the previous frame before newframe refills it, so the first frame is all
		// zero.
		image(img, 0.0f, 0.0f);
		loadPixels();
		for (int p = 0; p < width * height; p++) {
			pixels[p] = ripple.col[p];
		}
		updatePixels();
		ripple.newframe();

		autoDragged();
		inc++;
		premiere = false;

	}


	class Ripple {

		int size;
		int i;
		int sx, sy;
		int oldind, newind, mapind;
		short[] ripplemap;
		int[] col;
		int riprad = 100;
		int rwidth, rheight;
		int[] ttexture;


		Ripple() {
			rwidth = width >> 1;
			println("width shifté =======" + rwidth);
			rheight = height >> 1;
			// Two stacked height+2 row buffers: oldind and newind each skip one padding row, so
			// reading mapind-width or mapind+width stays in bounds. At width 1024, oldind is 1024
			// and newind is 789504.
			size = width * (height + 2) * 2;
			ripplemap = new short[size];
			col = new int[width * height];
			ttexture = new int[width * height];
			oldind = width;
			newind = width * (height + 3);
		}


		public void newframe() {
			// Gives 2 to 9, because parseInt truncates.
			riprad = parseInt(random(2, 10));
			// Toggle our two data indices
			// Offset into our source data
			i = oldind;
			oldind = newind;
			newind = i;
			i = 0;
			mapind = oldind;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// The new height is the four-neighbour sum halved, minus this cell's value two
					// frames ago.
					short data = (short) (((ripplemap[mapind - width]
											+ ripplemap[mapind + width]
											+ ripplemap[mapind - 1]
											+ ripplemap[mapind + 1]) >> 1)
										  - ripplemap[newind + i]);
					// Dissipate 
					data -= data >> 5;
					// The top row and left column stay at zero, keeping the edges flat.
					if (x == 0 || y == 0) {
						ripplemap[newind + i] = 0;
					} else {
						ripplemap[newind + i] = data;
					}
					// DISSOLUTION
					data = (short) (1024 - data);

					// Offset into our screen, y
					sx = ((x - rwidth) * data / 1024) + rwidth;
					sy = ((y - rheight) * data / 1024) + rheight;
					// The scaling can leave the screen, so the source coordinate is clamped.
					if(sx >= width)
						sx = width - 1;
					if(sx < 0)
						sx = 0;
					if(sy >= height)
						sy = height - 1;
					if(sy < 0)
						sy = 0;
					// Offset into bitmap
					int texture = sx + (sy * width);

					col[i] = img.pixels[texture];
					mapind++;
					i++;
				}
			} 
		}  
	}


		public void mouseDragged() {
			for (int y = mouseY - ripple.riprad; y < mouseY + ripple.riprad; y++) {
				for (int x = mouseX - ripple.riprad; x < mouseX + ripple.riprad; x++) {
					// Skips cells off the screen.
					if (y >= 0 && y < height && x >= 0 && x < width) {
						ripple.ripplemap[ripple.oldind + (y * width) + x] += 512;
					}
				}
			}
		} 

		
		public void autoDragged() {
			
				mY = parseInt(random(height));
				mX = parseInt(random(width));
	        for (int y = mY - ripple.riprad; y < mY + ripple.riprad; y++) {
	                for (int x = mX - ripple.riprad; x < mX + ripple.riprad; x++) {
	                        if (y >= 0 && y < height && x >= 0 && x < width) {
	                                // Adds one random 512 impulse per frame, covering a square
	                                // 2*riprad wide. It goes into oldind, which the next swap
	                                // makes the buffer being overwritten.
	                                ripple.ripplemap[ripple.oldind + (y * width) + x] += 512;
	                        }                                
	                }
	        }
		} 

		
		
		static public void main(String[] args) {
			PApplet.main(new String[] { "--present", "--bgcolor=#666666", "--stop-color=#cccccc", "DISSOLUTION" });
		}
	}
