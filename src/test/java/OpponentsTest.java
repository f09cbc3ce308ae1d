/*
 * Checks the starting grid that Opponents.reset builds, the player's place as Opponents.rankPlayer
 * counts it, and that laps driven by the computer cars leave the race state and the player's
 * timing alone.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class OpponentsTest
{
    @Test
    public void gridSlotsSurroundThePlayerWhoStartsEighthOnTheTie() throws Exception
    {
        Phone.race();
        Car player = RaceGame.player;
        // Slots 1 to 6 and 8: units ahead of the player and lane.
        int[][] grid = { { 60, -16 }, { 60, -6 }, { 40, -16 }, { 40, -6 }, { 20, -16 }, { 20, -6 },
            { 0, -6 } };
        for (int i = 0; i < Opponents.CARS; i++)
        {
            Car car = Opponents.cars[i];
            // Distances and lanes are in 1024ths of a unit, hence the shift by 10.
            assertEquals(grid[i][0] << 10, car.distance - player.distance);
            assertEquals(grid[i][1] << 10, car.lateralPos);
            assertEquals(player.speed, car.speed);
            assertEquals(0, car.lap);
            assertEquals(9, car.stage);
            // Boost is (slot - 5) * SPEED_UNIT / 2, so it is negative only for slots 1 to 4, which
            // are indices 0 to 3.
            assertEquals(i < 4, car.boost < 0);
        }
        // The slot 8 car starts level with the player, and the tie counts against the player, so
        // all seven cars are at or ahead and the place is 7.
        assertEquals(7, player.place);
    }

    @Test
    public void placeFollowsOvertakingBothWaysAndHoldsFromTheFinish() throws Exception
    {
        Phone.racing();
        Car player = RaceGame.player;
        assertEquals(7, player.place);
        // At 200 units the player passes every car, reaching place 0; at speed 0 all seven pass
        // back, returning it to place 7.
        player.speed = 200 << 10;
        Phone.tickUntil(() -> player.place == 0);
        player.speed = 0;
        Phone.tickUntil(() -> player.place == 7);
        RaceGame.state = RaceGame.STATE_FINISHED;
        // The extra lap would rank the player first, but rankPlayer returns at once after the
        // finish, so 7 holds.
        player.lap++;
        Opponents.rankPlayer();
        assertEquals(7, player.place);
    }

    @Test
    public void computerCarsLapsNeverChangeTheRaceOrThePlayersTiming() throws Exception
    {
        MenuScreen.bestTime = MenuScreen.bestLap = 0xfffffff;
        Phone.race();
        Car car = Opponents.cars[0];
        long start = RaceGame.startTime;
        // One unit short of the line, a single 20 ms update carries the car over it into lap 1
        // while the race is still waiting.
        car.distance = Car.TRACK_LENGTH - 1;
        Opponents.update(20);
        assertEquals(1, car.lap);
        assertEquals(RaceGame.STATE_WAITING, RaceGame.state);
        RaceGame.state = RaceGame.STATE_RACING;
        // Zeroes the lap timer so that any change caused by the opponents' laps would show.
        Car.lapTime = 0;
        while (car.lap < RaceGame.laps)
        {
            car.distance = Car.TRACK_LENGTH - 1;
            Opponents.update(20);
        }
        assertEquals(RaceGame.STATE_RACING, RaceGame.state);
        assertEquals(start, RaceGame.startTime);
        assertEquals(0, Car.lapTime);
        assertEquals(0xfffffff, MenuScreen.bestLap);
        assertEquals(0xfffffff, MenuScreen.bestTime);
    }
}
