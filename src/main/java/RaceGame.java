/*
 * Runs one race session. initRace loads renderer, banner and opponent data and creates the player
 * car. resetRace puts the car on the grid in the waiting state. update, called with elapsed time,
 * reads Input, drives and steers the player and advances opponents, renderer and banners; it
 * returns to the menu on Back while paused or once the finish banner has gone. Car.drive moves
 * state from waiting to racing to finished, and render draws the scene plus either the pause
 * overlay or the banner.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class RaceGame 
{
    static final int STATE_WAITING = 0;
    static final int STATE_RACING = 1;
    static final int STATE_FINISHED = 2;
    
    static final int HUD_LAP_INDEX_X = 13;
    static final int HUD_LAPS_X = 33;
    static final int HUD_Y = 294;
    
    static final int HUD_SPEED_X = 208;
    static final int HUD_POS_INDEX_X = 50;
    static final int HUD_POS_Y = 9;
    
    static final int HUD_LAPTIME_X = 102;
    static final int HUD_LAPTIME_Y = 6;
    
    
    static int laps;
    
    
    static volatile int state;
    static volatile boolean paused;

    static long startTime;
    static int elapsedTime;
    static Car player;
    static boolean introShown;

    
    private static Image pauseImage;
    private static Image menuImage;
    private static int pauseX;
    private static int pauseY;
    private static int menuY;
    private static long pauseStart;


    static final void initRace()
    {
        // Car.drive compares lap with this for the final-lap banner and the finish.
        laps = 10;


        RaceRenderer.init();
        Banner.load();
        Opponents.init();

        player = new Car();
        pauseImage = Assets.loadImage("/pause.png");
        menuImage = Assets.loadImage("/game_menu.png");
        // Centres the pause image on the 240x320 screen and places the menu strip on the bottom
        // edge.
        pauseX = (240 - pauseImage.getWidth()) >> 1;
        pauseY = (320 - pauseImage.getHeight()) >> 1;
        menuY = 320 - menuImage.getHeight();
    }

    static final void releaseRace()
    {
        menuImage = null;
        pauseImage = null;
        player = null;
        Opponents.release();
        Banner.unload();
        RaceRenderer.release();
    }

    static final void resetRace()
    {
        // Slot 7 puts the player behind the line in the waiting state, so the car rolls into the
        // Ready and Start banners.
        setupRace(player, 7);
        Opponents.reset();
        introShown = false;
        paused = false;
        state = STATE_WAITING;
    }

    
    static final void update(int elapsed)
    {
        // While paused, Back leaves to the menu and any other press resumes.
        if (paused)
        {
            // Back to menu
            if (Input.back != 0)
            {
                FrameLock.screen = 0;
                MenuScreen.loadAssets();
                FrameLock.screen = 1;
                FrameLock.releaseFrame();
                return;
            }
            
            if (Input.pressed)
            {
                paused = false;
                // Shifts the lap clock by the pause length so that paused time is not counted.
                startTime += System.currentTimeMillis() - pauseStart;
                Input.clear();
            }
        }
        else
        {
            // Back to menu
            if (state == STATE_FINISHED && Banner.currentImage == null)
            {
                // Once the finish banner has slid off, the menu gets the player's place and state
                // 3.
                FrameLock.screen = 0;
                MenuScreen.loadAssets();
                MenuScreen.placePlayer(player.place);
                MenuScreen.state = 3;
                FrameLock.screen = 1;
                FrameLock.releaseFrame();
                Input.clear();
                return;
            }
            
            if (Input.back != 0)
            {
                paused = true;
                pauseStart = System.currentTimeMillis();
                Input.clear();
            }
            else
            {
                if (state != STATE_RACING)
                {
                    // Outside racing, drive ignores the throttle argument, steering is skipped and
                    // the HUD clock shows 0.
                    player.drive(Car.TORQUE_OFFSET + 1, elapsed);
                    player.updateStage();
                    elapsedTime = 0;
                }
                else
                {
                    // Bit 1 gives full throttle and bit 2 gives TORQUE_OFFSET, which wins when
                    // both are held; bits 4 and 8 steer opposite ways and cancel out together.
                    int keys = Input.keys;

                    // Throttle states.
                    int throttle = Car.TORQUE_OFFSET + 1;
                    if ((keys & 1) != 0)
                        throttle = Car.TORQUE_OFFSET + 2;
                    if ((keys & 2) != 0)
                        throttle = Car.TORQUE_OFFSET;
                    player.drive(throttle, elapsed);
                    player.updateStage();

                    // Steer states.
                    int steer = Car.TURN_STRAIGHT;
                    if ((keys & 4) != 0) steer--;
                    if ((keys & 8) != 0) steer++;
                    player.steer(steer, elapsed);
                    elapsedTime = (int)(System.currentTimeMillis() - startTime);
                }

                // Runs in every unpaused state, so opponents and banners keep moving before the
                // start and after the finish.
                Opponents.update(elapsed);
                Opponents.rankPlayer();
                RaceRenderer.update(elapsed);
                Banner.update(elapsed);
            }
        }
        // Reached on every path except the two that switch to the menu.
        FrameLock.waitFrame();
    }
    
    
    static final void render(Graphics graphics, boolean clear)
    {
        RaceRenderer.render(graphics, clear);
        // Paused
        if (paused)
        {
            graphics.drawImage(pauseImage, pauseX, pauseY, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(menuImage, 0, menuY, Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            Banner.render(graphics);
        }
    }
    
    
    static final void setupRace(Car car, int slot)
    {
        // 46792 raw is 45 whole units, which getSpeedKmh shows as 100; stage 9 matches the grid
        // distance before the line.
        car.speed = 46792;
        car.boost = 0;
        // Bits 1 to 3 of slot - 1 pick a row 20 units apart; parity picks the lane. For 7: (6
        // & 14) >> 1 = 3, giving 3600 - 60 = 3540 units and lane -16.
        car.distance = (3600 - (((slot - 1) & 14) >> 1) * 20) << 10;
        car.lateralSpeed = 0;
        car.lateralPos = ((slot & 1) == 0 ? -6 : -16) << 10;
        car.stage = 9;
        car.place = slot;
        car.lap = 0;
        car.totalDistance = 0;
    }
}
