import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows up to two images, about 2 seconds each, then shows the next screen; a key press or tap
 * skips straight to it.
 */
public final class SplashScreen extends Canvas {

    private String[] imagePaths;
    public BaseScreen nextScreen;
    private int count;
    private Image image;
    private boolean ticking;
    private boolean closed;

    private Timer timer = new Timer();

    public SplashScreen(Display display, BaseScreen screen, String file1, String file2) {
		image = null;
		count = 0;

        nextScreen = screen;
        imagePaths = new String[2];
        if (null != file1) {
            imagePaths[count] = file1;
            count++;
        }
        if (null != file2) {
            imagePaths[count] = file2;
            count++;
        }
		// The first image loads at once; if loading fails, close() runs before this screen is made
		// current.
		image = loadImage(imagePaths[0]);
        setFullScreenMode(true);
        display.setCurrent(this);
    }
	
	private Image loadImage(String filePath) {
		Image image = null;
		try {
			image = Image.createImage("/images/" + filePath);
		} catch (Exception exception) {
			exception.printStackTrace();
			close();
		}
		return image;
	}

    public final void keyPressed(int keyCode) {
        close();
    }

    public final void paint(Graphics g) {
        int canvasWidth = getWidth();
        int canvasHeight = getHeight();
        // A lone image is scaled to fit the canvas. With two images, one is shrunk only when wider
        // than the canvas, keeping its aspect. For example, 480x320 on a 240-wide canvas becomes
        // 240x160, drawn on white.
        if (1 == count) {
            image = ImageUtil.scaleImage(image, canvasWidth, canvasHeight, 1);
        } else {
            if (image.getWidth() > canvasWidth) {
                int height = image.getHeight() * canvasWidth / image.getWidth();
                image = ImageUtil.scale(image, canvasWidth, height);
            }
            g.setColor(0xffffff);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
        }
        g.drawImage(image, canvasWidth >> 1, canvasHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
    }

    public final void pointerPressed(int x, int y) {
        close();
    }

    /**
     * Fires every 2000 ms, first after 2000 ms. count is the number of images left to show. Showing
     * the splash again starts no second tick.
     */
    public final void showNotify() {
		if (ticking) {
			return;
		}
		ticking = true;
		long interval = 2000;
        timer.schedule(new TimerTask() {
            public final synchronized void run() {
                count--;
                if (0 == count) {
                    close();
                } else {
			        // With two images, the first tick leaves count at 1 and loads index 2 - 1 = 1,
			        // the second image; the next tick reaches 0 and closes.
			        image = loadImage(imagePaths[imagePaths.length - count]);
                    repaint();
				}
			}
		}, interval, interval);
    }

    /**
     * The first call once nextScreen is set cancels the timer and shows it; a call before
     * then tries again 2000 ms later, and calls after the close do nothing.
     */
    private void close() {
		if (null != nextScreen) {
			closed = true;
			timer.cancel();
			nextScreen.show();
			nextScreen = null;
			image = null;
		} else if (!closed) {
			timer.schedule(new TimerTask() {
                public final synchronized void run() {
                    count--;
                    if (0 == count) {
                        close();
                    } else {
                        image = loadImage(imagePaths[imagePaths.length - count]);
                        repaint();
                    }
                }
            }, 2000);
		}
    }
}
