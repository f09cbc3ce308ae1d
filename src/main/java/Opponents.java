/**
 * The seven computer cars. They run at full throttle in their grid lanes, each with its own boost,
 * and the player's place is counted against them.
 */
final class Opponents
{
    static final int CARS = 7;


    static Car[] cars;


    static final void init()
    {
        cars = new Car[CARS];
        for (int i = 0; i < CARS; i++)
            cars[i] = new Car();
    }

    static final void release()
    {
        cars = null;
    }

    /**
     * Puts the cars on grid slots 1 to 6 and 8, around the player's 7. Boosts step by half a unit
     * from -2 units at slot 1 to +1.5 at slot 8: slots 1 to 4 are slower than a player at full
     * throttle, 5 matches it, 6 and 8 are faster.
     */
    static final void reset()
    {
        for (int i = 0; i < CARS; i++)
        {
            int slot = (i < 6) ? i + 1 : 8;
            RaceGame.setupRace(cars[i], slot);
            cars[i].boost = (slot - 5) * Car.SPEED_UNIT / 2;
        }
    }

    static final void update(int elapsed)
    {
        for (int i = 0; i < CARS; i++)
        {
            cars[i].drive(Car.TORQUE_OFFSET + 2, elapsed);
            cars[i].updateStage();
        }
    }

    /**
     * The player's place becomes the number of cars at or ahead of it, by lap and then
     * distance, so a tie counts against the player. It holds from the finish on.
     */
    static final void rankPlayer()
    {
        if (RaceGame.state == RaceGame.STATE_FINISHED)
            return;
        Car player = RaceGame.player;
        int ahead = 0;
        for (int i = 0; i < CARS; i++)
        {
            Car car = cars[i];
            if (car.lap > player.lap || (car.lap == player.lap && car.distance >= player.distance))
                ahead++;
        }
        player.place = ahead;
    }
}
