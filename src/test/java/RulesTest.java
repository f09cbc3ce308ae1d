/*
 * Unit tests for the race rules, driving static game state set up by the Phone helper. Each test
 * sets the statics it needs on RaceGame, Car and MenuScreen and checks the result of one rule. The
 * rules covered are speed change under throttle, stage lookup by distance, wall contact, lap
 * counting, banner timing and opponent standings. Car.crashed and the best-time fields are static
 * and outlive a single test, so they are reset before each test or at its end.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class RulesTest
{
    @Before
    public void phone() throws Exception
    {
        Phone.start();
        // The crash flag is static, so a crash asserted in one test would otherwise carry into the
        // next.
        Car.crashed = false;
    }

    @Test
    public void driveTakesTheTorqueBandRateAndSlowsOffTheRoad()
    {
        RaceGame.state = RaceGame.STATE_RACING;
        Car car = new Car();
        // Speed, throttle and the change over 1024 ms.
        int[][] cases = {
            { 46079, 3, 12288 }, { 46080, 3, 9216 }, { 68608, 3, 6144 }, { 91136, 3, 3072 },
            { 113664, 3, 1024 }, { 68607, 1, -23552 }, { 113664, 2, -20480 }, { 100, 1, -100 } };
        for (int[] c : cases)
        {
            car.speed = c[0];
            // Distance is cleared on every pass so that no case crosses the lap line.
            car.distance = 0;
            car.drive(c[1], 1024);
            assertEquals(c[0] + c[2], car.speed);
        }
        car.boost = 1024;
        car.speed = 46080;
        car.drive(3, 1024);
        // A boost of 1024 adds exactly its own value on top of the band gain.
        assertEquals(46080 + 9216 + 1024, car.speed);
        car.boost = 0;
        car.lateralPos = -21 << 10;
        car.speed = 46080;
        car.drive(2, 1024);
        // Off the road at -21 << 10, throttle 2 costs the 13 << 10 seen coasting plus a further 15
        // << 10.
        assertEquals(46080 - 13312 - 15360, car.speed);
        car.speed = 14 << 10;
        car.drive(2, 1024);
        // At 14 << 10 the expected drop is 12 << 10 in total.
        assertEquals((14 << 10) - 12288, car.speed);
        RaceGame.state = RaceGame.STATE_WAITING;
        car.speed = 46080;
        car.distance = 0;
        // While the state is waiting, drive leaves speed untouched.
        car.drive(1, 1024);
        assertEquals(46080, car.speed);
    }

    @Test
    public void stagesFollowTheDistanceAndWrapToTheFirst()
    {
        int[] starts = { 0, 500, 800, 1200, 1500, 2500, 2800, 3200, 3500 };
        Car car = new Car();
        car.stage = 1;
        for (int stage = 2; stage <= 9; stage++)
        {
            // Distance is scaled by 1024, so one unit below a stage's start still gives the
            // previous stage.
            car.distance = (starts[stage - 1] << 10) - 1;
            car.updateStage();
            assertEquals(stage - 1, car.stage);
            car.distance = starts[stage - 1] << 10;
            car.updateStage();
            assertEquals(stage, car.stage);
        }
        // Distance 0 maps back to stage 1.
        car.distance = 0;
        car.updateStage();
        assertEquals(1, car.stage);
    }

    @Test
    public void wallsBounceAndSlowAndOnlyAFastStraightHitCrashes()
    {
        Car car = new Car();
        car.stage = 1;
        car.speed = 29 << 10;
        car.lateralPos = -(24 << 10) + 1;
        car.lateralSpeed = -8 << 10;
        car.steer(Car.TURN_STRAIGHT, 20);
        assertEquals(-(24 << 10) + 1, car.lateralPos);
        assertTrue(car.lateralSpeed > 0);
        // Hitting the outer wall at 29 << 10 keeps the position, reverses the lateral speed, cuts
        // speed to 5 << 10 and sets no crash.
        assertEquals(5 << 10, car.speed);
        assertEquals(10 << 10, Car.wallBounce);
        assertFalse(Car.crashed);

        car.speed = 30 << 10;
        car.lateralPos = -(1 << 10) - 1;
        car.lateralSpeed = 8 << 10;
        car.steer(Car.TURN_STRAIGHT, 20);
        assertEquals(-(1 << 10) - 1, car.lateralPos);
        assertEquals(-10 << 10, Car.wallBounce);
        // One step faster, 30 << 10, into the inner wall at -(1 << 10) crashes and moves the
        // player to -10000.
        assertTrue(Car.crashed);
        assertEquals(-10000, RaceGame.player.lateralPos);
        Car.crashed = false;

        car.stage = 2;
        car.speed = 100 << 10;
        car.lateralPos = -2561;
        car.lateralSpeed = 8 << 10;
        car.steer(Car.TURN_STRAIGHT, 20);
        // On stage 2 the walls sit at -2560 and -(24 << 10); each hit clamps the position and
        // takes 30 << 10 off the speed.
        assertEquals(-2560, car.lateralPos);
        assertEquals(70 << 10, car.speed);
        car.lateralPos = -(24 << 10) + 1;
        car.lateralSpeed = -8 << 10;
        car.steer(Car.TURN_STRAIGHT, 20);
        assertEquals(-24 << 10, car.lateralPos);
        assertEquals(40 << 10, car.speed);
        assertFalse(Car.crashed);
    }

    @Test
    public void crossingsCountLapsAndTheFinishKeepsTheTotal() throws Exception
    {
        MenuScreen.bestTime = MenuScreen.bestLap = 0xfffffff;
        Phone.race();
        Car player = RaceGame.player;
        player.distance = Car.TRACK_LENGTH - 1;
        player.drive(2, 20);
        assertEquals(1, player.lap);
        assertEquals(0, player.distance);
        assertEquals(RaceGame.STATE_RACING, RaceGame.state);
        for (int lap = 2; lap <= RaceGame.laps; lap++)
        {
            // Moving the start back 1000 per lap makes each later lap last about one second.
            RaceGame.startTime -= 1000;
            player.distance = Car.TRACK_LENGTH - 1;
            player.drive(2, 20);
            assertEquals(lap, player.lap);
        }
        assertEquals(RaceGame.STATE_FINISHED, RaceGame.state);
        // After the final crossing the total race time is stored as the best time.
        assertTrue(Car.lapTime >= 9000 && Car.lapTime < 9500);
        assertEquals(Car.lapTime, MenuScreen.bestTime);
        assertTrue(MenuScreen.bestLap >= 1000 && MenuScreen.bestLap < 1100);
        MenuScreen.bestTime = MenuScreen.bestLap = 0xfffffff;
    }

    @Test
    public void bannerSlidesInHoldsAndSlidesOut() throws Exception
    {
        Banner.show(Banner.CRASH_INDEX, 100);
        // The banner advances 240 then 500 time units, leaving imageX at 140 and then at 20.
        Banner.update(240);
        assertEquals(140, Phone.field(Banner.class, "imageX"));
        Banner.update(500);
        assertEquals(20, Phone.field(Banner.class, "imageX"));
        // Phase 1 follows the slide-in and phase 2 the hold, after which the image clears.
        Banner.update(60);
        assertEquals(1, Phone.field(Banner.class, "phase"));
        Banner.update(40);
        assertEquals(2, Phone.field(Banner.class, "phase"));
        Banner.update(400);
        assertNotNull(Banner.currentImage);
        Banner.update(100);
        assertNull(Banner.currentImage);
    }

    @Test
    public void standingsGiveFasterTimesBeforeThePlayerAndSlowerAfter() throws Exception
    {
        MenuScreen.bestTime = 100000;
        MenuScreen.placePlayer(3);
        int[] times = (int[])Phone.field(MenuScreen.class, "opponentTimes");
        assertEquals(100000, times[3]);
        assertEquals(3, Phone.field(MenuScreen.class, "playerIndex"));
        for (int i = 0; i < 7; i++)
            assertTrue(times[i] <= times[i + 1]);
        // Opponents at indexes 0 to 2 are faster than the player's time and those at 4 to 7 are
        // slower, each within 2000 per place.
        assertTrue(times[0] > 100000 - 3 * 2000 && times[7] < 100000 + 4 * 2000);
        MenuScreen.bestTime = 0xfffffff;
    }
}
