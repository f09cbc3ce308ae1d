/*
 * Drives the menu through the Phone helpers and checks three things: the state numbers in
 * MenuScreen.state, pixels in FrameLock's back buffer, and private fields read by reflection. All
 * tests share one started game, and every static they change stays changed for later tests. That
 * is why the tests that set the best times put back 0xfffffff, which they use as "no best time",
 * and why the MIDI test restores its flag in a finally block.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest
{
    /**
     * The colour expected at x 120 of the highlighted row; the rows sit 40 px apart, from y 80 for
     * item 0 to y 200 for item 3.
     */
    private static final int HIGHLIGHT = 0xff8c00;

    @Test
    public void startSlidesTheMenuInWithTheClock() throws Exception
    {
        Phone.start();
        assertEquals(1, MenuScreen.state);
        assertEquals(HIGHLIGHT, Phone.pixel(120, 80));
        assertEquals(0xf0f0f0, Phone.pixel(7, 264));
    }

    @Test
    public void upAndDownMoveTheHighlightWrappingAndRedrawOnlyChangedRows() throws Exception
    {
        Phone.menu();
        // Paints a 4 by 4 black square at y 150. Moving from item 0 to item 1 changes only the
        // rows at y 80 and 120, so the square must survive if unchanged rows are not repainted.
        FrameLock.buffer.getGraphics().fillRect(0, 150, 4, 4);
        Phone.press(Phone.DOWN);
        assertEquals(HIGHLIGHT, Phone.pixel(120, 120));
        assertNotEquals(HIGHLIGHT, Phone.pixel(120, 80));
        assertEquals(0, Phone.pixel(1, 151));
        Phone.press(Phone.UP);
        // Key 2 at item 0 wraps to item 3 (y 200), and key 8 then wraps back to item 0 (y 80).
        Phone.press('2');
        assertEquals(HIGHLIGHT, Phone.pixel(120, 200));
        Phone.press('8');
        assertEquals(HIGHLIGHT, Phone.pixel(120, 80));
        assertNotEquals(HIGHLIGHT, Phone.pixel(120, 200));
    }

    @Test
    public void helpScrollsWithinItsLinesAndBackReturns() throws Exception
    {
        Phone.open(1);
        assertEquals(4, MenuScreen.state);
        // At the top, UP leaves the scroll at 0 rather than going below it.
        Phone.press(Phone.UP);
        assertEquals(0, Phone.field(MenuScreen.class, "helpScroll"));
        assertNotEquals(0xffd700, Phone.pixel(6, 71));
        // Twelve presses from 0 stop at 11, so one press past the end is ignored; the pixel at
        // 6,71 is expected in that colour only at this last position.
        for (int i = 0; i < 12; i++)
            Phone.press(Phone.DOWN);
        assertEquals(11, Phone.field(MenuScreen.class, "helpScroll"));
        assertEquals(0xffd700, Phone.pixel(6, 71));
        Phone.press(Phone.BACK);
        // Fifty ticks of 20 ms give the slide back one second of game time before state 1 is
        // checked.
        Phone.ticks(50, 20);
        assertEquals(1, MenuScreen.state);
    }

    @Test
    public void bestTimesShowNoBestTimeBeforeAnyRace() throws Exception
    {
        MenuScreen.bestTime = MenuScreen.bestLap = 0xfffffff;
        Phone.open(2);
        assertEquals(5, MenuScreen.state);
        assertEquals("No Best Time", Phone.field(MenuScreen.class, "bestTimeText"));
        assertEquals("No Best Time", Phone.field(MenuScreen.class, "bestLapText"));
        Phone.press(Phone.BACK);
        // Here state 0 is read right after BACK, with no ticks; the help and credits tests reach 1
        // only after ticking.
        assertEquals(0, MenuScreen.state);
    }

    @Test
    public void bestTimesAreMinutesSecondsMillisecondsAndOneDigit() throws Exception
    {
        Phone.start();
        // 83456 ms is 1 min 23.456 s, and the suffix 7 becomes the fourth decimal, giving
        // 01:23.4567; 5007 with suffix 0 gives 00:05.0070. loadAssets rebuilds both texts.
        MenuScreen.bestTime = 83456;
        MenuScreen.bestTimeSuffix = 7;
        MenuScreen.bestLap = 5007;
        MenuScreen.bestLapSuffix = 0;
        MenuScreen.loadAssets();
        assertEquals("01:23.4567", Phone.field(MenuScreen.class, "bestTimeText"));
        assertEquals("00:05.0070", Phone.field(MenuScreen.class, "bestLapText"));
        MenuScreen.bestTime = MenuScreen.bestLap = 0xfffffff;
    }

    @Test
    public void creditsShowAndBackReturns() throws Exception
    {
        Phone.open(3);
        assertEquals(6, MenuScreen.state);
        assertTrue(Phone.shows(70, 16, colour -> colour == 0));
        Phone.press(Phone.BACK);
        Phone.ticks(50, 20);
        assertEquals(1, MenuScreen.state);
    }

    @Test
    public void backOnTheMenuEndsTheGame() throws Exception
    {
        Phone.menu();
        Phone.press(Phone.BACK);
        // A null slideOffsets is taken as the sign that the menu was released.
        assertNull(Phone.field(MenuScreen.class, "slideOffsets"));
        // restart clears GameMIDlet.instance, because startApp returns at once while it is set.
        Phone.restart();
    }

    @Test
    public void menuAndPlayRunWhenMidiIsFoundButItsPlayerCouldNotBeMade() throws Exception
    {
        Phone.start();
        java.lang.reflect.Field midi = MusicPlayer.class.getDeclaredField("midiSupported");
        midi.setAccessible(true);
        // Marks MIDI as supported with no player made, then checks that the race still gets the
        // screen.
        midi.setBoolean(null, true);
        try
        {
            Phone.race();
            assertEquals(2, FrameLock.screen);
        }
        finally
        {
            midi.setBoolean(null, false);
            // Returns to the menu so later tests start from it.
            Phone.menu();
        }
    }
}
