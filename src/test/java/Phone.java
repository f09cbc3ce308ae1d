import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;
import javax.microedition.lcdui.Display;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator with no display, as the phone does, then stops its loop, so
 * that a test steps the game itself through FrameLock.tick and the canvas's key events.
 */
final class Phone
{
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int BACK = -7;

    private static FrameLock canvas;


    static void start() throws InterruptedException
    {
        if (canvas == null)
        {
            Headless.main(new String[] { "--appclassloader", "system", "--resizableDevice", "240",
                    "320", "GameMIDlet" });
            for (int wait = 0; MenuScreen.state != 1 && wait < 100; wait++)
                Thread.sleep(50);
            FrameLock.stop();
            Thread.sleep(200);
            canvas = (FrameLock)Display.getDisplay(GameMIDlet.instance).getCurrent();
        }
    }

    /**
     * Starts the game anew, as the phone does after it has ended.
     */
    static void restart() throws InterruptedException
    {
        GameMIDlet.instance = null;
        canvas = null;
        start();
    }

    /**
     * The menu as it is after its slide-in.
     */
    static void menu() throws InterruptedException
    {
        start();
        FrameLock.screen = 1;
        MenuScreen.loadAssets();
        ticks(50, 20);
    }

    /**
     * Play from the menu: the race on its pace lap.
     */
    static void race() throws InterruptedException
    {
        menu();
        press(FIRE);
        tickUntil(() -> FrameLock.screen == 2);
        FrameLock.tick(20);
    }

    /**
     * Runs the pace lap until the race clock starts.
     */
    static void racing() throws InterruptedException
    {
        race();
        tickUntil(() -> RaceGame.state == RaceGame.STATE_RACING);
    }

    /**
     * Opens menu item (0 Play to 3 Credits) from the menu with 5 and lets the slide-out end.
     */
    static void open(int item) throws InterruptedException
    {
        menu();
        for (int i = 0; i < item; i++)
            press(DOWN);
        press('5');
        ticks(50, 20);
    }

    static void ticks(int count, int elapsed)
    {
        for (int i = 0; i < count; i++)
            FrameLock.tick(elapsed);
    }

    /**
     * Steps the game 20 ms at a time until done holds, for at most 100 s of game time.
     */
    static void tickUntil(BooleanSupplier done)
    {
        for (int wait = 0; !done.getAsBoolean() && wait < 5000; wait++)
            FrameLock.tick(20);
        assertTrue(done.getAsBoolean());
    }

    static void press(int keyCode)
    {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        FrameLock.tick(20);
    }

    static void hold(int keyCode, boolean down)
    {
        if (down)
            canvas.keyPressed(keyCode);
        else
            canvas.keyReleased(keyCode);
    }

    static Object field(Class<?> type, String name) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Whether any pixel of the full-width band from y, height high, has that colour.
     */
    static boolean shows(int y, int height, IntPredicate colour)
    {
        int[] band = new int[240 * height];
        FrameLock.buffer.getRGB(band, 0, 240, 0, y, 240, height);
        for (int i = 0; i < band.length; i++)
            if (colour.test(band[i] & 0xffffff))
                return true;
        return false;
    }

    static int pixel(int x, int y)
    {
        int[] rgb = new int[1];
        FrameLock.buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
