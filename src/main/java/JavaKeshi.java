/*
 * Runs a scratch-off picture applet whose off-screen buffer is twice the applet's width. A
 * background thread waits for the images, then puts the first on the buffer's left half and the
 * second on its right. Dragging copies small patches from the right half onto the left and draws
 * them, so the second image shows through. Once the given percent of 32-pixel cells is touched,
 * the right half becomes the third image. Mouse handlers ignore input until loading ends.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

public class JavaKeshi extends Applet implements Runnable {
	int WIDTH = getSize().width;
	int HEIGHT = getSize().height;
	Graphics bg1;
	Image backimg1;
	Image CG1, CG2, CG3;
	MediaTracker mt;
	boolean isLoading = true;
	int percent;
	/**
	 * all_block is the cell count times percent, so comparing now_block * 100 against it avoids
	 * division.
	 */
	int all_block = 0, now_block = 0;
	/**
	 * One flag per whole 32-pixel cell, true until a drag first lands in it.
	 */
	boolean[][] base;

	Thread thread = null;

	@Override
	public void init() {
		System.out.println("JAVA Keshi v1.3 - SampleWorks 2002");
		mt = new MediaTracker(this);
		String widthParam = getParameter("width");
		if (widthParam != null)
			WIDTH = Integer.parseInt(widthParam);
		String heightParam = getParameter("height");
		if (heightParam != null)
			HEIGHT = Integer.parseInt(heightParam);
		String cg1Param = getParameter("cg1");
		if (cg1Param != null) {
			CG1 = getImage(getCodeBase(), cg1Param);
			// All images share tracker ID 0, so run and paint wait on and check them as one group.
			mt.addImage(CG1, 0);
		} else
			CG1 = null;
		String cg2Param = getParameter("cg2");
		if (cg2Param != null) {
			CG2 = getImage(getCodeBase(), cg2Param);
			mt.addImage(CG2, 0);
		} else
			CG2 = null;
		String cg3Param = getParameter("cg3");
		if (cg3Param != null) {
			CG3 = getImage(getCodeBase(), cg3Param);
			mt.addImage(CG3, 0);
		} else
			CG3 = null;
		String percentParam = getParameter("percent");
		if (percentParam != null) {
			percent = Integer.parseInt(percentParam);
		} else
			percent = 80;
		/*
		 * 左半分が表示用、右半分が消した後に現れるイメージ
		 */
		backimg1 = createImage(WIDTH * 2, HEIGHT);
		bg1 = backimg1.getGraphics();

		base = new boolean[WIDTH / 32][HEIGHT / 32];
		for (int i = 0; i < WIDTH / 32; i++)
			for (int j = 0; j < HEIGHT / 32; j++)
				base[i][j] = true;
		// For 320 by 320 at percent 80: 10 * 10 * 80 = 8000, so the swap comes on the 80th touched
		// cell.
		all_block = (WIDTH / 32) * (HEIGHT / 32) * percent;
		if (thread == null)
			thread = new Thread(this);
		thread.start();

		repaint();

	}

	@Override
	public boolean mouseDown(Event event, int x, int y) {
		if (isLoading == true)
			return true;
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		mouseDrag(event, x, y);
		return true;
	}

	@Override
	public boolean mouseUp(Event event, int x, int y) {
		if (isLoading == true)
			return true;
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		return true;
	}

	@Override
	public boolean mouseDrag(Event event, int x, int y) {
		if (isLoading == true)
			return true;
		// Clamping keeps the brush rectangles at non-negative x, since x2 = x - 16.
		if (x < 16)
			x = 16;
		if (y < 16)
			y = 16;
		Graphics g = getGraphics();
		int x2 = x - 16;
		int y2 = y - 8;
		// Each copyArea moves a patch left by WIDTH, from the hidden half onto the shown half; the
		// three overlapping rectangles form a rounded brush.
		bg1.copyArea(x2 + WIDTH, y2, 32, 16, -WIDTH, 0);
		g.drawImage(backimg1, x2, y2, x2 + 32, y2 + 16, x2, y2, x2 + 32,
				y2 + 16, this);
		int x3 = x - 8;
		int y3 = y - 16;
		bg1.copyArea(x3 + WIDTH, y3, 16, 32, -WIDTH, 0);
		g.drawImage(backimg1, x3, y3, x3 + 16, y3 + 32, x3, y3, x3 + 16,
				y3 + 32, this);
		int x4 = x - 12;
		int y4 = y - 12;
		bg1.copyArea(x4 + WIDTH, y4, 24, 24, -WIDTH, 0);
		g.drawImage(backimg1, x4, y4, x4 + 24, y4 + 24, x4, y4, x4 + 24,
				y4 + 24, this);
		// At the clamped corner the three rectangles leave the top-left pixels uncovered, so an
		// extra patch fills them.
		if (x == 16 && y == 16) {
			int x5 = x - 16;
			int y5 = y - 16;
			bg1.copyArea(x5 + WIDTH, y5, 10, 10, -WIDTH, 0);
			g.drawImage(backimg1, x5, y5, x5 + 10, y5 + 10, x5, y5, x5 + 10,
					y5 + 10, this);
		}
		if (CG3 != null) {
			int i = x / 32, j = y / 32;
			if (i < WIDTH / 32 && j < HEIGHT / 32) {
				if (base[i][j] == true) {
					base[i][j] = false;
					now_block++;
					if (now_block * 100 >= all_block) {
						bg1.setColor(Color.white);
						bg1.fillRect(WIDTH, 0, WIDTH, HEIGHT);
						bg1.drawImage(CG3, WIDTH, 0, this);
						// Nulling CG3 makes the swap happen once and stops further cell counting.
						CG3 = null;
					}
				}
			}
		}
		g.dispose();
		return true;
	}

	@Override
	public void paint(Graphics g) {
		if (mt.isErrorID(0)) {
			g.setColor(Color.red);
			g.fillRect(0, 0, WIDTH, HEIGHT);
			g.setFont(new Font("Dialog", Font.ITALIC, 16));
			g.setColor(Color.yellow);
			g.drawString("CG読み込みエラー", 100, 60);
			thread = null;
			return;
		}
		if (!mt.checkID(0)) {
			g.setColor(Color.white);
			g.fillRect(0, 0, WIDTH, HEIGHT);
			g.setColor(Color.blue);
			g.setFont(new Font("Dialog", Font.ITALIC, 16));
			g.drawString("Now Loading ...", WIDTH / 2 - 50, HEIGHT / 2 - 30);
			return;
		}
		/*
		 * バッファイメージの左半分を画面に描画
		 */
		g.drawImage(backimg1, 0, 0, WIDTH, HEIGHT, 0, 0, WIDTH, HEIGHT, this);
	}

	/**
	 * Skipping the default background clear lets the buffer draw straight over the old frame.
	 */
	@Override
	public void update(Graphics g) {
		paint(g);
	}

	@Override
	public void start() {
		// stop disposes the buffer's graphics, so each start takes a new one.
		bg1 = backimg1.getGraphics();
	}

	@Override
	public void stop() {
		bg1.dispose();
		thread = null;
	}

	@Override
	public void run() {
		repaint();
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		try {
			mt.waitForID(0);
		} catch (Exception e) {
			return;
		}
		bg1.setColor(Color.white);
		bg1.fillRect(0, 0, WIDTH * 2, HEIGHT);
		bg1.drawImage(CG1, 0, 0, this);
		bg1.drawImage(CG2, WIDTH, 0, this);
		repaint();
		// Set only after both halves are drawn, so drags never copy from an unfilled buffer.
		isLoading = false;
		System.out.println("- Thread Stop -");
	}
}
