/*
 * Steps the race screen through the Phone helpers: the pace lap into the start, the driving keys,
 * a crash, pausing and leaving, the finish into the standings and best times, and the plane in the
 * sky. The banner that is showing is checked by identity against Banner's private images, read by
 * reflection. Several tests move the game's clocks or its statics directly, so that a case is
 * reached in a few ticks.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class RaceTest
{
    /**
     * Returns the very Image objects Banner holds, so that assertSame can tell which banner is
     * current.
     */
    private static Image banner(int index) throws Exception
    {
        return ((Image[])Phone.field(Banner.class, "images"))[index];
    }

    @Test
    public void paceLapRollsFromSlotSevenIntoTheStart() throws Exception
    {
        Phone.race();
        Car player = RaceGame.player;
        assertEquals(RaceGame.STATE_WAITING, RaceGame.state);
        assertEquals(9, player.stage);
        Image ready = banner(Banner.READY_INDEX);
        // The READY banner appears while the race is still on its pace lap, before lap 1.
        Phone.tickUntil(() -> Banner.currentImage == ready);
        assertEquals(RaceGame.STATE_WAITING, RaceGame.state);
        assertEquals(0, player.lap);
        Phone.tickUntil(() -> RaceGame.state == RaceGame.STATE_RACING);
        assertSame(banner(Banner.START_INDEX), Banner.currentImage);
        assertEquals(1, player.lap);
        assertEquals(10, RaceGame.laps);
        assertEquals(100, player.getSpeedKmh());
        // A real 40 ms sleep and one 20 ms tick only pass if the race clock follows the wall clock
        // rather than the elapsed time given to tick.
        Thread.sleep(40);
        FrameLock.tick(20);
        assertTrue(RaceGame.elapsedTime >= 40);
    }

    @Test
    public void keysAccelerateBrakeAndSteer() throws Exception
    {
        Phone.racing();
        Car player = RaceGame.player;
        int speed = player.speed;
        // UP is held for 25 ticks, 500 ms of game time; keys 8 and 4 act as down and left, as
        // Input maps them.
        Phone.hold(Phone.UP, true);
        Phone.ticks(25, 20);
        Phone.hold(Phone.UP, false);
        assertTrue(player.speed > speed);
        speed = player.speed;
        Phone.hold('8', true);
        Phone.ticks(5, 20);
        Phone.hold('8', false);
        assertTrue(player.speed < speed);
        int lateral = player.lateralPos;
        Phone.hold('4', true);
        Phone.ticks(5, 20);
        Phone.hold('4', false);
        assertTrue(player.lateralPos < lateral);
        // Steering left tilts the roll negative, and 20 ticks of RIGHT turn it positive.
        assertTrue(Car.roll < 0);
        Phone.hold(Phone.RIGHT, true);
        Phone.ticks(20, 20);
        Phone.hold(Phone.RIGHT, false);
        assertTrue(Car.roll > 0);
    }

    @Test
    public void fastWallHitOnAStraightCrashesThenRestarts() throws Exception
    {
        Phone.racing();
        Car player = RaceGame.player;
        assertEquals(1, player.stage);
        player.speed = 40 << 10;
        // The car is placed 10/1024 of a unit inside -24 units while sliding left at 8 units, so
        // one tick at speed 40 carries it into the wall.
        player.lateralPos = -(24 << 10) + 10;
        player.lateralSpeed = -(8 << 10);
        Phone.hold(Phone.LEFT, true);
        FrameLock.tick(20);
        Phone.hold(Phone.LEFT, false);
        assertTrue(Car.crashed);
        assertSame(banner(Banner.CRASH_INDEX), Banner.currentImage);
        // After the crash the lane is set to -10000.
        assertEquals(-10000, player.lateralPos);
        Phone.tickUntil(() -> !Car.crashed);
        assertSame(banner(Banner.START_INDEX), Banner.currentImage);
        // When the crash ends, the START banner is back and the car stands at speed 0.
        assertEquals(0, player.speed);
    }

    @Test
    public void backPausesAnyKeyResumesAndBackAgainLeaves() throws Exception
    {
        Phone.racing();
        Car player = RaceGame.player;
        Phone.press(Phone.BACK);
        assertTrue(RaceGame.paused);
        // With the game paused, the centre pixel at 120,160 is expected to show this colour.
        assertEquals(0x4682b4, Phone.pixel(120, 160));
        long start = RaceGame.startTime;
        int distance = player.distance;
        // Fifty real milliseconds pass while paused, and the ticks must not move the car.
        Thread.sleep(50);
        Phone.ticks(5, 20);
        assertEquals(distance, player.distance);
        Phone.press('0');
        assertFalse(RaceGame.paused);
        // On resume the start time moves forward by at least the real time spent paused, which
        // keeps the pause out of the race time.
        assertTrue(RaceGame.startTime - start >= 50);
        Phone.press(Phone.BACK);
        // The first BACK pauses, and the second leaves to the menu at state 0.
        Phone.press(Phone.BACK);
        assertEquals(1, FrameLock.screen);
        assertEquals(0, MenuScreen.state);
        Phone.race();
        assertEquals(RaceGame.STATE_WAITING, RaceGame.state);
        // A new race starts the same player object again at lap 0, waiting.
        assertEquals(0, player.lap);
    }

    @Test
    public void lastLapsFinishIntoTheStandingsAndBestTimes() throws Exception
    {
        MenuScreen.bestTime = MenuScreen.bestLap = 0xfffffff;
        Phone.racing();
        Car player = RaceGame.player;
        player.lap = 8;
        // One unit short of the line at lap 8, a single tick brings on lap 9 and the final lap
        // banner.
        player.distance = Car.TRACK_LENGTH - 1;
        FrameLock.tick(20);
        assertEquals(9, player.lap);
        assertSame(banner(Banner.FINAL_LAP_INDEX), Banner.currentImage);
        assertEquals(RaceGame.STATE_RACING, RaceGame.state);
        Car.lapTime = 100000;
        // A lap time of 100000 plus a start moved back by 60000 gives at least 160000 ms. That is
        // at least 2:40, which the text pattern 0[2-9] for minutes later checks.
        RaceGame.startTime -= 60000;
        player.distance = Car.TRACK_LENGTH - 1;
        FrameLock.tick(20);
        assertEquals(RaceGame.STATE_FINISHED, RaceGame.state);
        assertSame(banner(Banner.RACE_OVER_INDEX), Banner.currentImage);
        assertEquals(Car.lapTime, MenuScreen.bestTime);
        assertTrue(MenuScreen.bestTime >= 160000);
        int place = player.place;
        // After the finish the game returns to the menu by itself; the standings (state 3) mark
        // the player's place.
        Phone.tickUntil(() -> FrameLock.screen == 1);
        FrameLock.tick(20);
        assertEquals(3, MenuScreen.state);
        assertEquals(place, Phone.field(MenuScreen.class, "playerIndex"));
        // Looks in the band from y 100 to 239 for a strongly red pixel: red above 0xe0 and green
        // below 0x20.
        assertTrue(Phone.shows(100, 140, colour -> colour >> 16 > 0xe0 && (colour >> 8 & 0xff) < 0x20));
        Phone.press(Phone.BACK);
        assertEquals(0, MenuScreen.state);
        Phone.open(2);
        assertEquals(5, MenuScreen.state);
        assertTrue(((String)Phone.field(MenuScreen.class, "bestTimeText")).matches("0[2-9]:\\d\\d\\.\\d{4}"));
        assertTrue(((String)Phone.field(MenuScreen.class, "bestLapText")).matches("\\d\\d:\\d\\d\\.\\d{4}"));
        MenuScreen.bestTime = MenuScreen.bestLap = 0xfffffff;
    }

    @Test
    public void planeCrossesTheSkyAMinuteAfterItWasArmed() throws Exception
    {
        Phone.race();
        java.lang.reflect.Field timer = RaceRenderer.class.getDeclaredField("planeTimer");
        timer.setAccessible(true);
        // With the timer armed at 60000 ms, 59 one-second ticks leave the pixel at 239,61
        // unchanged, and the 60th shows the plane.
        timer.setInt(null, 60000);
        Phone.ticks(59, 1000);
        assertNotEquals(0xfafafa, Phone.pixel(239, 61));
        FrameLock.tick(1000);
        assertEquals(0xfafafa, Phone.pixel(239, 61));
    }
}
