import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's full-screen Canvas and its loop. Each tick updates the current screen and draws it
 * into a back buffer, which paint copies to the display; one lock keeps a tick and a paint from
 * running at once. The buffer keeps earlier pixels, so a screen may redraw only what changed.
 */
final class FrameLock extends Canvas implements Runnable
{
    /**
     * 0 while a screen is being swapped (nothing is updated or drawn), 1 menu, 2 race.
     */
    static volatile int screen;

    private static final Object lock = new Object();
    private static final int FRAME_TIME = 25;

    private static FrameLock canvas;
    static Image buffer;
    private static Graphics graphics;
    private static volatile boolean running;
    private static boolean redraw;
    private static boolean fullRedraw;


    static final void start(Display display)
    {
        canvas = new FrameLock();
        canvas.setFullScreenMode(true);
        buffer = Image.createImage(240, 320);
        graphics = buffer.getGraphics();
        fullRedraw = true;
        display.setCurrent(canvas);
        screen = 1;
        running = true;
        new Thread(canvas).start();
    }

    static final void stop()
    {
        running = false;
    }

    public void run()
    {
        long last = System.currentTimeMillis();
        while (running)
        {
            long now = System.currentTimeMillis();
            tick((int)(now - last));
            last = now;
            repaint();
            serviceRepaints();
            long rest = FRAME_TIME - (System.currentTimeMillis() - now);
            try
            {
                if (rest > 0)
                    Thread.sleep(rest);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /**
     * One loop step of elapsed milliseconds. The menu moves 3 px per 4 ms, so a row crosses the
     * 240 px screen in 320 ms, and is drawn only when it asked for it; the race draws itself
     * through waitFrame.
     */
    static final void tick(int elapsed)
    {
        synchronized (lock)
        {
            if (screen == 1)
            {
                MenuScreen.update(elapsed * 3 >> 2);
                if (screen == 1 && (redraw || fullRedraw))
                {
                    boolean full = fullRedraw;
                    redraw = fullRedraw = false;
                    graphics.setClip(0, 0, 240, 320);
                    MenuScreen.render(graphics, full);
                }
            }
            else if (screen == 2)
                RaceGame.update(elapsed);
        }
    }

    protected void paint(Graphics g)
    {
        synchronized (lock)
        {
            g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected void keyPressed(int keyCode)
    {
        Input.press(keyCode, getGameAction(keyCode));
    }

    protected void keyReleased(int keyCode)
    {
        Input.release(keyCode, getGameAction(keyCode));
    }

    static final void requestRedraw()
    {
        redraw = true;
    }

    static final void requestFullRedraw()
    {
        fullRedraw = true;
    }

    /**
     * Draws the race frame that the update just made, cleared in full on the first frame after a
     * full-redraw request; the loop shows it before the next update.
     */
    static final void waitFrame()
    {
        boolean clear = fullRedraw;
        redraw = fullRedraw = false;
        graphics.setClip(0, 0, 240, 320);
        RaceGame.render(graphics, clear);
    }

    /**
     * The race has handed the screen back to the menu: it is drawn in full next.
     */
    static final void releaseFrame()
    {
        requestFullRedraw();
    }

    /**
     * Ends the game: the loop stops, the menu and music are released and the phone is told.
     */
    static final void quit()
    {
        running = false;
        MenuScreen.release();
        MusicPlayer.close();
        GameMIDlet.instance.notifyDestroyed();
    }
}
