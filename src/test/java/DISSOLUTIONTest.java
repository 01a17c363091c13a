/*
 * Launches the sketch through its main, finds its component among the open frames, stops its loop
 * and then drives single frames by hand with redraw. The tests read the sketch's fields directly:
 * window and picture sizes, the text painted into img, the ripple map and the displaced colour
 * buffer col. All tests share one running sketch, so those touching the map clear it first.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Frame;
import java.util.Arrays;

import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Starts the sketch through its own main (a display is needed: xvfb-run -a) and checks each job. */
public class DISSOLUTIONTest {

	static DISSOLUTION sketch;

	@BeforeClass
	public static void start() throws Exception {
		DISSOLUTION.main(new String[0]);
		// Polls every 100 ms for at most 30 s until the component is found and has drawn five
		// frames.
		for (int t = 0; sketch == null || sketch.frameCount < 5; t++) {
			assertTrue("the sketch runs no frames", t < 300);
			Thread.sleep(100);
			for (Frame f : Frame.getFrames())
				for (Component c : ((JFrame) f).getContentPane().getComponents())
					if (c instanceof DISSOLUTION) sketch = (DISSOLUTION) c;
		}
		sketch.noLoop();
		// Lets a frame already in progress finish before tests read state.
		Thread.sleep(300);
	}

	@AfterClass
	public static void stop() {
		sketch.dispose();   // never exit(): it calls System.exit
		sketch.frame.dispose();
	}

	/** Runs one frame of the animation thread. */
	static void frame() throws Exception {
		int n = sketch.frameCount;
		sketch.redraw();
		// Waits up to 2 s for the frame counter to move, then 100 ms more for drawing to settle.
		for (int t = 0; sketch.frameCount == n; t++) {
			assertTrue("no frame", t < 200);
			Thread.sleep(10);
		}
		Thread.sleep(100);
	}

	@Test
	public void startsPresentAt1024x768WithThePicture() {
		assertEquals(1024, sketch.width);
		assertEquals(768, sketch.height);
		assertEquals(0x666666, ((JFrame) sketch.frame).getContentPane().getBackground().getRGB() & 0xffffff);
		assertEquals(1024, sketch.imgBase.width);
		assertEquals(768, sketch.imgBase.height);
	}

	/**
	 * True if any pixel of the 1024-wide page in the half-open box has a red channel below 100,
	 * that is, dark ink.
	 */
	static boolean ink(int[] page, int x0, int x1, int y0, int y1) {
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if ((page[y * 1024 + x] >> 16 & 0xff) < 100) return true;
		return false;
	}

	@Test
	public void poemIsDrawnOnceOverThePicture() throws Exception {
		int[] page = sketch.img.pixels.clone();
		assertTrue("first line", ink(page, 400, 620, 100, 145));
		assertTrue("credit", ink(page, 850, 980, 688, 702));
		assertFalse("blank margin", ink(page, 20, 180, 650, 760));
		frame();
		// A further frame must leave img untouched, so the text is drawn only once.
		assertArrayEquals(page, sketch.img.pixels);
	}

	@Test
	public void dissolutionDisplacesImgWhereTheMapMoves() throws Exception {
		DISSOLUTION.Ripple r = sketch.ripple;
		int[] picture = sketch.img.pixels;
		int[] ramp = new int[1024 * 768];
		// Each ramp value equals its own index, so col reveals which source pixel each pixel was
		// copied from.
		for (int i = 0; i < ramp.length; i++) ramp[i] = i;
		sketch.img.pixels = ramp;
		try {
			Arrays.fill(r.ripplemap, (short) 0);
			r.newframe();
			assertArrayEquals("flat map", ramp, r.col);

			// Only this pixel moves: 407*1024+642 means it reads the source at (642,407), 42 right
			// and 7 down.
			r.ripplemap[r.oldind + 400 * 1024 + 600] += 512;
			r.newframe();
			int[] expected = ramp.clone();
			expected[400 * 1024 + 600] = 407 * 1024 + 642;   // the trough pulls from outward
			assertArrayEquals(expected, r.col);

			sketch.mouseX = 0;
			sketch.mouseY = 0;
			sketch.mouseDragged();
			r.newframe();   // sources far off the screen are clamped
			// Pixel (1,1) reading index 0 shows the source was clamped to the corner.
			assertEquals(0, r.col[1025]);
			for (int i = 0; i < 1024; i++) assertEquals(0, r.ripplemap[r.newind + i]);
			for (int y = 0; y < 768; y++) assertEquals(0, r.ripplemap[r.newind + y * 1024]);

			// Copied before frame(), since the drawn pixels must match this earlier col.
			int[] shown = r.col.clone();
			frame();
			sketch.loadPixels();
			for (int i = 0; i < shown.length; i++)
				assertEquals("draw shows the previous frame", shown[i], sketch.pixels[i] & 0xffffff);
		} finally {
			sketch.img.pixels = picture;
		}
	}

	/** On a flat map, only the on-screen cells of the 2*riprad square around (cx, cy) in oldind hold 512. */
	static void assertSquare(int cx, int cy) {
		DISSOLUTION.Ripple r = sketch.ripple;
		for (int i = 0; i < r.ripplemap.length; i++) {
			// Cells before oldind must stay 0; x and y place a cell within the oldind buffer.
			int x = (i - r.oldind) % 1024, y = (i - r.oldind) / 1024;
			// This keeps x-cx in -riprad..riprad-1; with riprad 3 that is -3..2, six cells. Since
			// x comes from %, off-screen parts are never wrapped.
			boolean in = i >= r.oldind && y < 768 && Math.abs(2 * (x - cx) + 1) <= 2 * r.riprad
					&& Math.abs(2 * (y - cy) + 1) <= 2 * r.riprad;
			assertEquals("cell " + x + "," + y, in ? 512 : 0, r.ripplemap[i]);
		}
	}

	@Test
	public void autoDraggedDropsOneRipple() {
		Arrays.fill(sketch.ripple.ripplemap, (short) 0);
		sketch.autoDragged();
		assertSquare(sketch.mX, sketch.mY);
	}

	@Test
	public void mouseDragRipplesUnderThePointerOnScreenOnly() {
		// Covers the centre, the bottom-right corner, a pointer just off the left edge and one far
		// outside.
		for (int[] p : new int[][] {{500, 300}, {1023, 767}, {-1, 400}, {-50, 2000}}) {
			Arrays.fill(sketch.ripple.ripplemap, (short) 0);
			sketch.mouseX = p[0];
			sketch.mouseY = p[1];
			sketch.mouseDragged();
			assertSquare(p[0], p[1]);
		}
	}
}
