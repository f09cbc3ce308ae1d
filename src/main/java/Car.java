/**
 * Moves a car around a closed track in fixed point, where 1024 raw units make one unit of speed,
 * distance or lateral position. drive applies a speed-dependent acceleration from torqueCurve and
 * advances distance; for the player it also turns line crossings into race-state changes, lap
 * timing and banners. updateStage then maps distance onto nine track stages, the odd ones being
 * straights. steer moves the car across the road with wall hits, bounce and crash spin. RaceGame
 * calls drive before updateStage and, while racing, steer after them. crashed, spinAngle, lapTime,
 * wallBounce, drift and roll are static, so every Car shares them, and RaceRenderer reads them for
 * the camera.
 */
final class Car 
{
    static final int SPEED_UNIT = 1 << 10;
    static final int KMH_DIVISOR = 1609;
    /**
     * 500 units in raw form; the stage bounds in updateStage are multiples and fifths of it, and a
     * lap of eight of these is 4000 units.
     */
    static final int STAGE_LENGTH = 512000;
    static final int TRACK_LENGTH = 8 * STAGE_LENGTH;
    static final int STAGE_STRAIGHT = 1;
    
    
    static final int TORQUE_STATES = 5;
    static final int TORQUE_OFFSET = 1;
    /**
     * Rows of four: each row's first entry is the speed at which that row takes over (45, 67, 89
     * and 111 units), followed by the accelerations for the three throttle values RaceGame passes,
     * TORQUE_OFFSET to TORQUE_OFFSET + 2, in raw units per 1024 elapsed. Example: at speed 50000
     * with TORQUE_OFFSET + 2 the row at 4 applies and adds 9216 per 1024 elapsed.
     */
    private static final int[] torqueCurve = 
    {
        0, -22528, -12288, 12288, 46080,
        -23552, -13312, 9216, 68608,
        -24576, -16384, 6144, 91136,
        -25600, -19456, 3072, 113664,
        -26624, -20480, 1024
    };
    
    
    static boolean crashed;
    static int spinAngle;
    static int lapTime;


    int distance;
    int lateralSpeed;
    /**
     * Raw position across the road, kept negative: walls at -24 and -1 units on straights and at
     * -24 and -2.5 in corners; below -20 units counts as the road edge.
     */
    int lateralPos;
    int stage;
    int lap;
    int place;
    int totalDistance;


    static int wallBounce;
    static int drift;
    static int roll;
    
    int speed;
    int boost;
    
    /**
     * Speed changes only while racing, or for the player after the finish; while waiting the car
     * keeps its grid speed and rolls toward the line.
     */
    final void drive(int throttle, int elapsed)
    {
        // The loop steps range through 4, 8, 12 and 16 and falls back one row at the first
        // threshold above speed, or stays at 16 once speed reaches 113664. Example: speed 70000
        // passes 46080 and 68608, fails 91136 and settles on range 8.
        int range = TORQUE_OFFSET * 4;
        for (int count = TORQUE_STATES - 1; count > 0; count--)
        {
            if (speed < torqueCurve[range])
            {
                range -= TORQUE_OFFSET * 4;
                break;
            }
            if (range == torqueCurve.length - 4) break;
            range += TORQUE_OFFSET * 4;
        }
        
        if (RaceGame.state == RaceGame.STATE_RACING)
        {
            // Off-track reduction
            if ((speed >= 15 * SPEED_UNIT) && (lateralPos < -20 * SPEED_UNIT))
            {
                // Off the road edge above 15 units, speed loses 15 raw per elapsed on top of the
                // torque term.
                speed += -15 * SPEED_UNIT * elapsed >> 10;
                Vibrator.vibrate(256);
            }
            
            speed += 
                    (torqueCurve[range + throttle] + boost) * elapsed >> 10;
            
            if (speed < 0) speed = 0;
        }
        // Race finished.
        else if (RaceGame.state == RaceGame.STATE_FINISHED)
        {
            // After the finish only the player slows, using the coast entry, and only while at 30
            // units or more.
            if (this == RaceGame.player)
                if (speed >= 30 * SPEED_UNIT)
                    speed += (torqueCurve[range + 1] * elapsed) >> 10;
        }
        
        // Example: speed 46792 over 20 elapsed adds 913 raw.
        int deltaDistance = (speed * elapsed) >> 10;
        totalDistance += deltaDistance;
        distance += deltaDistance;
        
        if (distance >= TRACK_LENGTH)
        {
            // lap counts crossings of the line, so the first crossing from the grid makes it 1.
            distance = 0;
            lap++;
            
            if (this == RaceGame.player)
            {
                // Initial lap
                if (RaceGame.state == RaceGame.STATE_WAITING)
                {
                    // The grid sits before the line, so this first crossing starts the race and
                    // the clock; returning skips lap timing for it.
                    RaceGame.state = RaceGame.STATE_RACING;
                    Banner.show(Banner.START_INDEX, 1250);
                    lapTime = 0;
                    RaceGame.startTime = System.currentTimeMillis();
                    return;
                }

                // Current lap.
                if (RaceGame.state == RaceGame.STATE_RACING)
                {
                    // startTime restarts at every crossing and is shifted past pauses by RaceGame,
                    // so time covers this lap alone; lapTime sums these into the race total.
                    int time = (int)
                            (System.currentTimeMillis() - RaceGame.startTime);
                    lapTime += time;
                    if (time < MenuScreen.bestLap)
                    {
                        MenuScreen.bestLap = time;
                        MenuScreen.bestLapSuffix = Assets.randomInt(10);
                    }
                }

                // Final Lap
                if (RaceGame.state == RaceGame.STATE_RACING &&
                        lap == RaceGame.laps - 1)
                {
                    Banner.show(Banner.FINAL_LAP_INDEX, 1500);
                }

                // Race finished.
                if (RaceGame.state == RaceGame.STATE_RACING &&
                        lap == RaceGame.laps)
                {
                    RaceGame.state = RaceGame.STATE_FINISHED;
                    Banner.show(Banner.RACE_OVER_INDEX, 3000);
                    
                    // lapTime already includes the closing lap added above, so this compares the
                    // full race time.
                    if (lapTime < MenuScreen.bestTime)
                    {
                        MenuScreen.bestTime = lapTime;
                        MenuScreen.bestTimeSuffix = Assets.randomInt(10);
                    }
                }
                RaceGame.startTime = System.currentTimeMillis();
            }
        }

        // Fires once on the approach, 150 units before the line at 4000, while waiting;
        // introShown, cleared by resetRace, stops repeats.
        if (RaceGame.state == RaceGame.STATE_WAITING &&
                distance >> 10 >= 3850 && RaceGame.introShown == false)
        {
            Banner.show(Banner.READY_INDEX, 2500);
            RaceGame.introShown = true;
        }
    }
    
    /**
     * Stage bounds in units are 500, 800, 1200, 1500, 2500, 2800, 3200, 3500 and 4000, the same
     * ones RaceRenderer uses for its camera paths. When nothing from the current stage onward
     * matches, stage becomes 1 and the loop rescans, as after drive wraps distance from stage 9
     * back to 0. distance must lie in [0, TRACK_LENGTH), or no case matches.
     */
    final void updateStage()
    {
        while (true)
        {
            // Checks start at the current stage and fall through to the following ones.
            switch (stage)
            {
                case 1:
                    if (distance >= 0 && distance < STAGE_LENGTH)
                    {
                        stage = 1;
                        return;
                    }
                case 2:
                    if (distance >= STAGE_LENGTH && distance < STAGE_LENGTH + 3 * STAGE_LENGTH / 5)
                    {
                        stage = 2;
                        return;
                    }
                case 3:
                    if (distance >= STAGE_LENGTH + 3 * STAGE_LENGTH / 5 && 
                            distance < 2 * STAGE_LENGTH + 2 * STAGE_LENGTH / 5)
                    {
                        stage = 3;
                        return;
                    }
                case 4:
                    if (distance >= 2 * STAGE_LENGTH + 2 * STAGE_LENGTH / 5 && 
                            distance < 3 * STAGE_LENGTH)
                    {
                        stage = 4;
                        return;
                    }
                case 5:
                    if (distance >= 3 * STAGE_LENGTH && distance < 5 * STAGE_LENGTH)
                    {
                        stage = 5;
                        return;
                    }
                case 6:
                    if (distance >= 5 * STAGE_LENGTH && 
                            distance < 5 * STAGE_LENGTH + 3 * STAGE_LENGTH / 5)
                    {
                        stage = 6;
                        return;
                    }
                case 7:
                    if (distance >= 5 * STAGE_LENGTH + 3 * STAGE_LENGTH / 5 && 
                            distance < 6 * STAGE_LENGTH + 2 * STAGE_LENGTH / 5)
                    {
                        stage = 7;
                        return;
                    }
                case 8:
                    if (distance >= 6 * STAGE_LENGTH + 2 * STAGE_LENGTH / 5 &&
                            distance < 7 * STAGE_LENGTH)
                    {
                        stage = 8;
                        return;
                    }
                    break;
                case 9:
                    break;
                default:
                    continue;
            }
            if (distance >= 7 * STAGE_LENGTH && distance < TRACK_LENGTH)
            {
                stage = 9;
                return;
            }
            stage = 1;
        }
    }
    
    
    static final int TURN_STRAIGHT = 0;
    
    static final int ROLL_MAX = 8 * SPEED_UNIT;
    static final int ROLL_MIN =  -ROLL_MAX;
    
    static final int LATERAL_SPEED_MAX = 8 * SPEED_UNIT;
    static final int LATERAL_SPEED_MIN = -LATERAL_SPEED_MAX;
    
    
    /**
     * Only the sign of turn matters: lateralSpeed and roll move toward it at handSpeed per 1024
     * elapsed within plus or minus 8 units, or back to 0 when turn is 0, stopping at 0 rather than
     * crossing it.
     */
    final void steer(int turn, int elapsed)
    {
        // Crashed
        if (crashed)
        {
            // While crashed the spin grows 150 units per 1024 elapsed, so recovery comes after
            // about 1229 elapsed, at 180 units. render adds spinAngle >> 10 degrees to the
            // heading.
            spinAngle += 150 * SPEED_UNIT * elapsed >> 10;
            if (spinAngle >= 180 * SPEED_UNIT)
            {
                speed = 0;
                crashed = false;
                Banner.show(Banner.START_INDEX, 1250);
            }
        }
        
        // Handling speed
        int handSpeed = 7 * SPEED_UNIT;
        // Steering response drops from 7 to 6 units per 1024 elapsed; at elapsed 20, 7 units give
        // 140 raw per call.
        if (speed >= 100 * SPEED_UNIT)
            handSpeed = 6 * SPEED_UNIT;
        
        if (turn < TURN_STRAIGHT)
        {
            lateralSpeed -= (handSpeed * elapsed) >> 10;
            if (lateralSpeed < LATERAL_SPEED_MIN) lateralSpeed = LATERAL_SPEED_MIN;
        }
        else if (turn > TURN_STRAIGHT)
        {
            lateralSpeed += (handSpeed * elapsed) >> 10;
            if (lateralSpeed > LATERAL_SPEED_MAX) lateralSpeed = LATERAL_SPEED_MAX;
        }
        else if (lateralSpeed < 0)
        {
            lateralSpeed += ((handSpeed + 1) * elapsed) >> 10;
            if (lateralSpeed > 0) lateralSpeed = 0;
        }
        else if (lateralSpeed > 0)
        {
            lateralSpeed -= ((handSpeed + 1) * elapsed) >> 10;
            if (lateralSpeed < 0) lateralSpeed = 0;
        }
        
        // Roll.
        if (turn < TURN_STRAIGHT)
        {
            roll -= (handSpeed * elapsed) >> 10;
            if (roll < ROLL_MIN) roll = ROLL_MIN;
        }
        else if (turn > TURN_STRAIGHT)
        {
            roll += (handSpeed * elapsed) >> 10;
            if (roll > ROLL_MAX) roll = ROLL_MAX;
        }
        // Inertia
        else if (roll < 0)
        {
            roll += ((handSpeed + 1) * elapsed) >> 10;
            if (roll > 0) roll = 0;
        }
        else if (roll > 0)
        {
            roll -= ((handSpeed + 1) * elapsed) >> 10;
            if (roll < 0) roll = 0;
        }
        
        
        if (speed == 0) return;
        
        // Straight stage, car will stick to a lane.
        if ((stage & STAGE_STRAIGHT) != 0)
        {
            // drift builds up in corners; straights drop it.
            drift = 0;
            
            lateralPos += lateralSpeed * elapsed >> 10;
            
            // Car hits the left side.
            if (lateralPos < -24 * SPEED_UNIT)
            {
                // Hits put the car one raw unit inside the wall, reverse its lateral speed and set
                // a 10-unit bounce unless it is already spinning. crash() runs before speed loses
                // 30 units so it judges the impact speed, and a hit never leaves less than 5
                // units. Example: a hit at 40 units crashes and leaves 10; one at 25 leaves 5
                // without a crash.
                lateralPos = -24 * SPEED_UNIT + 1;
                if (!crashed) wallBounce = 10 * SPEED_UNIT;
                lateralSpeed = -lateralSpeed;
                crash();
                speed -= 30 * SPEED_UNIT;
                if (speed <= 0)
                    speed = 5 * SPEED_UNIT;
                Vibrator.vibrate(128);
                return;
            }
            else if (lateralPos > -SPEED_UNIT)
            {
                lateralPos = -SPEED_UNIT - 1;
                if (!crashed) wallBounce = -10 * SPEED_UNIT;
                lateralSpeed = -lateralSpeed;
                crash();
                speed -= 30 * SPEED_UNIT;
                if (speed <= 0)
                    speed = 5 * SPEED_UNIT;
                Vibrator.vibrate(128);
                return;
            }
            else if (wallBounce < 0)
            {
                // Bounce fades at 40 units per 1024 elapsed, so a 10-unit bounce lasts about 256
                // elapsed.
                wallBounce += (40 * SPEED_UNIT * elapsed) >> 10;
                if (wallBounce > 0)
                {
                    wallBounce = 0;
                    return;
                }
            }
            else if (wallBounce > 0)
            {
                wallBounce -= (40 * SPEED_UNIT * elapsed) >> 10;
                if (wallBounce < 0)
                {
                    wallBounce = 0;
                    return;
                }
            }
        }
        
        // Corners, car will tend to exit the lane.
        else
        {
            // In corners drift keeps growing on each call while speed stays in a band (67, 89 and
            // 111 units), pushing the car outward, and resets below 67; the sum with lateralSpeed
            // is capped only on the positive side.
            if (speed >= 111 * SPEED_UNIT) drift += (18 * SPEED_UNIT * elapsed) >> 10;
            else if (speed >= 89 * SPEED_UNIT) drift += (12 * SPEED_UNIT * elapsed) >> 10;
            else if (speed >= 67 * SPEED_UNIT) drift += (6 * SPEED_UNIT * elapsed) >> 10;
            else drift = 0;
            
            int lat = lateralSpeed + drift;
            if (lat > LATERAL_SPEED_MAX) lat = LATERAL_SPEED_MAX;
            lateralPos += lat * elapsed >> 10;
            
            // Hits left
            if (lateralPos < -24 * SPEED_UNIT)
            {
                lateralPos = -24 * SPEED_UNIT;
                wallBounce = 10 * SPEED_UNIT;
                lateralSpeed = -lateralSpeed;
                speed -= 30 * SPEED_UNIT;
                if (speed <= 0)
                    speed = 5 * SPEED_UNIT;
                Vibrator.vibrate(128);
                return;
            }
            // Hits right.
            else if (lateralPos > -2560)
            {
                // Corner hits slow the car as straights do but never call crash(), and the right
                // wall here is 1.5 units further in than on straights.
                lateralPos = -2560;
                wallBounce = -10 * SPEED_UNIT;
                lateralSpeed = -lateralSpeed;
                speed -= 30 * SPEED_UNIT;
                if (speed <= 0)
                    speed = 5 * SPEED_UNIT;
                Vibrator.vibrate(128);
                return;
            }
            // Bounce decays
            else if (wallBounce < 0)
            {
                wallBounce += (40 * SPEED_UNIT * elapsed) >> 10;
                if (wallBounce > 0)
                {
                    wallBounce = 0;
                    return;
                }
            }
            else if (wallBounce > 0)
            {
                wallBounce -= (40 * SPEED_UNIT * elapsed) >> 10;
                if (wallBounce < 0) wallBounce = 0;
            }
        }
    }
    
    
    /**
     * Whole units times 3600 over 1609: the grid speed 46792 gives 45 units and 3600 * 45 / 1609 =
     * 100.
     */
    final int getSpeedKmh()
    {
        return (3600 * (speed >> 10)) / KMH_DIVISOR;
    }

    /**
     * crashed is shared, so one crash blocks another until steer finishes the spin; it also moves
     * the player to -10000 raw across the road and shows the crash banner briefly.
     */
    final void crash()
    {
        // Only a fast enough hit crashes the car
        if (speed < 30 * SPEED_UNIT) return;
        if (crashed) return;
        
        crashed = true;
        spinAngle = 0;
        RaceGame.player.lateralPos = -10000;
        Banner.show(Banner.CRASH_INDEX, 250);
    }
}
