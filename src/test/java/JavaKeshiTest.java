/*
 * Tests an applet that shows one image over another and lets mouse drags erase the top one. The
 * test hosts it in a Frame, with a stub and a context that serve generated single-colour PNGs.
 * start writes the images, sets the parameters, calls init and polls isLoading. The tests then
 * call the mouse handlers directly and read pixels back through paint or the backimg1 buffer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/*
 * Plays the host: a Frame holds the applet, an AppletStub hands it its parameters and an
 * AppletContext loads its images from a temp folder of solid-colour PNGs.
 */
public class JavaKeshiTest {
	/**
	 * Each of cg1 to cg3 gets a distinct colour, so one sampled pixel shows which image is
	 * visible; comparisons mask off alpha.
	 */
	static final int CG1 = 0x0000ff, CG2 = 0x00ff00, CG3 = 0xff00ff;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Frame frame = new Frame();

	@After
	public void close() {
		frame.dispose();
	}

	/**
	 * Each call writes cg1.png to cg3.png again, filled with CG1, CG2 and CG3, and maps cg1 to cg3
	 * to those files by default.
	 */
	JavaKeshi start(String... params) throws Exception {
		Map<String, String> map = new HashMap<>();
		map.put("width", "320");
		map.put("height", "320");
		int[] colours = { CG1, CG2, CG3 };
		for (int n = 0; n < 3; n++) {
			String name = "cg" + (n + 1);
			map.put(name, name + ".png");
			BufferedImage img = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
			Graphics g = img.getGraphics();
			g.setColor(new Color(colours[n]));
			g.fillRect(0, 0, 320, 320);
			ImageIO.write(img, "png", new File(folder.getRoot(), name + ".png"));
		}
		// params must come as name/value pairs, so an odd count throws; a pair replaces a default
		// of the same name, such as cg2.
		for (int n = 0; n < params.length; n += 2)
			map.put(params[n], params[n + 1]);
		URL codeBase = folder.getRoot().toURI().toURL();
		// Only getImage does anything; the other members of the context return nothing.
		AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AppletContext.class }, (proxy, method, args) -> method.getName().equals("getImage")
						? Toolkit.getDefaultToolkit().getImage((URL) args[0]) : null);
		JavaKeshi applet = new JavaKeshi();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return codeBase; }
			public URL getCodeBase() { return codeBase; }
			public String getParameter(String name) { return map.get(name); }
			public AppletContext getAppletContext() { return context; }
			public void appletResize(int width, int height) {}
		});
		frame.add(applet);
		frame.pack();
		applet.init();
		// The wait is capped at 10000 ms, checked every 20 ms, so a load that never finishes fails
		// the assertion instead of hanging the test.
		long end = System.currentTimeMillis() + 10000;
		while (applet.isLoading && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertFalse("loading ends", applet.isLoading);
		return applet;
	}

	/**
	 * Paints into a fresh 320x320 image and returns the RGB of one pixel without its alpha byte.
	 */
	static int shown(JavaKeshi applet, int x, int y) {
		BufferedImage screen = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
		applet.paint(screen.getGraphics());
		return screen.getRGB(x, y) & 0xffffff;
	}

	static int hidden(JavaKeshi applet) {
		// Samples 300 px into the second 320-px column of backimg1 (x = 620), where loadAndShow
		// expects the next image.
		return ((BufferedImage) applet.backimg1).getRGB(320 + 300, 300) & 0xffffff;
	}

	static void scratch(JavaKeshi applet, int cell) {
		// Cells run 0 to 99 on a 10x10 grid of 32-px squares; the drag hits the centre, e.g. cell
		// 55 maps to (176, 176).
		applet.mouseDrag(null, cell % 10 * 32 + 16, cell / 10 * 32 + 16);
	}

	@Test
	public void loadAndShow() throws Exception {
		JavaKeshi applet = start();
		assertEquals(CG1, ((BufferedImage) applet.backimg1).getRGB(10, 10) & 0xffffff);
		assertEquals(CG2, hidden(applet));
		assertEquals(CG1, shown(applet, 160, 160));
	}

	@Test
	public void scratch() throws Exception {
		JavaKeshi applet = start();
		applet.mouseDown(null, 100, 100);
		assertEquals(Cursor.HAND_CURSOR, applet.getCursor().getType());
		applet.mouseDrag(null, 104, 100);
		applet.mouseUp(null, 104, 100);
		assertEquals(Cursor.DEFAULT_CURSOR, applet.getCursor().getType());
		// A 4-px drag at (100, 100) should expose CG2 there, while (250, 250) still shows CG1.
		assertEquals(CG2, shown(applet, 100, 100));
		assertEquals(CG1, shown(applet, 250, 250));
		assertEquals(1, applet.now_block);
		// Leaving the page and coming back must not stop the erasing.
		applet.stop();
		applet.start();
		applet.mouseDrag(null, 250, 250);
		assertEquals(CG2, shown(applet, 250, 250));
	}

	@Test
	public void reveal() throws Exception {
		// With percent 3, the hidden image stays CG2 after two cells and becomes CG3 on the third,
		// which then shows through a newly scratched cell.
		JavaKeshi applet = start("percent", "3");
		scratch(applet, 0);
		scratch(applet, 1);
		assertEquals(CG2, hidden(applet));
		scratch(applet, 2);
		assertEquals(CG3, hidden(applet));
		scratch(applet, 55);
		assertEquals(CG3, shown(applet, 5 * 32 + 16, 5 * 32 + 16));

		// With the default parameters, 79 scratched cells keep CG2 and the 80th switches to CG3.
		applet = start();
		for (int cell = 0; cell < 79; cell++)
			scratch(applet, cell);
		assertEquals(CG2, hidden(applet));
		scratch(applet, 79);
		assertEquals(CG3, hidden(applet));
	}

	@Test
	public void loadError() throws Exception {
		// cg2 points to a file that was never written; the test expects pure red at (5, 5).
		JavaKeshi applet = start("cg2", "missing.png");
		assertEquals(0xff0000, shown(applet, 5, 5));
	}
}
