/*
 * Draws the race screen: a 2D sky band with a balloon and a passing plane, a 3D view in the
 * 240x211 area from y 28 rendered through M3G with the camera at the player's track position, then
 * the cockpit art, wheel sprites and HUD digits. init loads the images, polygon modes, degree
 * tables and digit fonts and starts Traffic and Particles; release drops them in reverse. update
 * only counts down the plane delay and advances Traffic and Particles; all camera math and drawing
 * happen in render, which reads the player car and RaceGame state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;

final class RaceRenderer 
{
    private static Graphics3D graphics3D;
    private static Background background;
    private static Camera camera;
    private static Transform cameraTransform;
    private static Image topImage;
    private static Image skyImage;
    private static Image bottomImage;
    private static Image wheelImage;
    private static Image fontImage;
    private static Image bigFontImage;
    private static Image leftWheels;
    private static Image rightWheels;
    private static Image leftWheelsReflect;
    private static Image rightWheelsReflect;
    private static Image balloonImage;
    private static Image planeImage;
    
    
    private static DigitFont smallDigits;
    private static DigitFont largeDigits;
    
    
    static PolygonMode modePerspective;
    static PolygonMode modeFlat;
    static PolygonMode modeBack;
    
    static short[] meshIndices;
    
    static float[] cosTable;
    static float[] sinTable;
    
    
    static final void init() 
    {
        // getInstance returns the shared Graphics3D; release drops only this reference.
        graphics3D = Graphics3D.getInstance();
        background = new Background();
        
        //<editor-fold defaultstate="collapsed" desc="Init","Camera">
        camera = new Camera();
        // The aspect 240/211 matches the 3D area clipped in render; near and far planes are 1 and
        // 1000 units.
        camera.setPerspective(60.0f, 240.0f / 211.0f, 1.0f, 1000.0f);
        cameraTransform = new Transform();
        //</editor-fold>
        
        topImage = Assets.loadImage("/game_top.png");
        skyImage = Assets.loadImage("/sky.png");
        bottomImage = Assets.loadImage("/game_bottom.png");
        wheelImage = Assets.loadImage("/driving_wheel.png");
        fontImage = Assets.loadImage("/game_font.png");
        bigFontImage = Assets.loadImage("/big_game_font.png");
        
        leftWheels = Assets.loadImage("/left_wheels.png");
        rightWheels = Assets.loadImage("/right_wheels.png");
        leftWheelsReflect = Assets.loadImage("/left_wheels_reflect.png");
        rightWheelsReflect = Assets.loadImage("/right_wheels_reflect.png");
        

        balloonImage = Assets.loadImage("/balloon.png");
        planeImage = Assets.loadImage("/plane.png");
        
        
        //<editor-fold defaultstate="collapsed" desc="Polygon Mode","Init">
        modePerspective = new PolygonMode();
        // All three modes are flat shaded; this one and modeFlat draw both faces and differ only
        // in perspective correction, while modeBack culls front faces.
        modePerspective.setShading(PolygonMode.SHADE_FLAT);
        modePerspective.setCulling(PolygonMode.CULL_NONE);
        modePerspective.setPerspectiveCorrectionEnable(true);
        
        modeFlat = new PolygonMode();
        modeFlat.setShading(PolygonMode.SHADE_FLAT);
        modeFlat.setCulling(PolygonMode.CULL_NONE);
        modeFlat.setPerspectiveCorrectionEnable(false);
        
        modeBack = new PolygonMode();
        modeBack.setShading(PolygonMode.SHADE_FLAT);
        modeBack.setCulling(PolygonMode.CULL_FRONT);
        
        //</editor-fold>
        
        
        meshIndices = new short[96];
        
        
        //<editor-fold defaultstate="collapsed" desc="Trigonometric","Precalc">
        cosTable = new float[360];
        sinTable = new float[360];
        
        // Indexed by whole degree 0 to 359; render uses (int)heading on corners, which stays below
        // 360, and (int)-bank, which stays in 0 to 15.
        for (int i = 0; i < 360; i++)
        {
            cosTable[i] = (float)Math.cos(Math.PI / 180.0 * i);
            sinTable[i] = (float)Math.sin(Math.PI / 180.0 * i);
        }
        //</editor-fold>
        
        
        
        //<editor-fold defaultstate="collapsed" desc="Font","Init">
        smallDigits = new DigitFont(fontImage, 7, 9);
        largeDigits = new DigitFont(bigFontImage, 14, 14);
        //</editor-fold>
        
        
        balloonWidth = balloonImage.getWidth();
        // The plane first appears only after this delay has run down in update.
        planeTimer = randomPlaneDelay();
        
        Traffic.init();
        Particles.init();
    }

    static final void release()
    {
        Particles.release();
        Traffic.release();
        smallDigits = null;
        largeDigits = null;
        
        sinTable = null;
        cosTable = null;
        
        meshIndices = null;
        
        modeBack = null;
        modeFlat = null;
        modePerspective = null;
        
        
        planeImage = null;
        balloonImage = null;
        
        rightWheelsReflect = null;
        leftWheelsReflect = null;
        rightWheels = null;
        leftWheels = null;
        
        
        wheelImage = null;
        bottomImage = null;
        skyImage = null;
        topImage = null;
        
        cameraTransform = null;
        camera = null;
        background = null;
        graphics3D = null;
    }

    static final void update(int elapsed)
    {
        // Counts the plane's delay down by race time; when it runs out the plane starts at the
        // right edge.
        if (planeTimer > 0 && (planeTimer -= elapsed) <= 0)
        {
            planeTimer = 0;
            planeX = 240;
        }
        Traffic.update();
        Particles.update(elapsed);
    }
    
    
    static final void render(Graphics graphics, boolean clear)
    {
        //<editor-fold defaultstate="collapsed" desc="Background","Render">
        
        graphics.drawImage(skyImage, skyX, 28, Graphics.TOP | Graphics.LEFT);
        // A second copy 256 pixels to the left repeats the strip as skyX grows. skyX and balloonX
        // are computed further down, so this frame draws them from the previous frame's heading.
        graphics.drawImage(skyImage, skyX - 256, 28, Graphics.TOP | Graphics.LEFT);

        graphics.drawImage(balloonImage, balloonX, 44, Graphics.TOP | Graphics.LEFT);
        
        if (planeTimer == 0)
        {
            // Moves 2 pixels per render call rather than by elapsed time, and rearms its delay
            // once 200 pixels past the left edge.
            planeX -= 2;
            if (planeX <= -200)
                planeTimer = randomPlaneDelay();
            else graphics.drawImage(planeImage, planeX, 60, Graphics.TOP | Graphics.LEFT);
        }

        // Limits the 3D drawing to rows 28 to 238.
        graphics.setClip(0, 28, 240, 211);
        
        //</editor-fold>
        
        
        //<editor-fold defaultstate="collapsed" desc="3D Scene","Render">
        Graphics3D g3d = graphics3D;
        // Bound without a depth buffer, so later draws by Traffic and Particles cover earlier
        // ones; clear decides whether the Background wipes the previous frame first.
        g3d.bindTarget(graphics, false, 0);
        if (clear) g3d.clear(background);
        
        
        //<editor-fold defaultstate="collapsed" desc="Camera","Micro-Update">
        
        float distance = RaceGame.player.distance / 1024.0f;
        float lateral = RaceGame.player.lateralPos / 1024.0f;
        float cx, cy; // positions.
        float heading; // rotations.
        float bank = 0.0f;
        float pitch = 90.0f;
        
        // Camera height.
        float height = 1.0f;
        
        // Local.
        float along;
        
        // radius is the car's distance from a corner centre; lateral runs about -24 to -1, giving
        // 166 to 189.
        float radius = 190.0f + lateral;
        
        //<editor-fold defaultstate="collapsed">
        switch (RaceGame.player.stage)
        {
            
            // The track is a rounded rectangle: straights at x = plus or minus (200 + radius) and
            // y = plus or minus (500 + radius), joined by quarter circles centred on (plus or
            // minus 200, plus or minus 500). Neighbouring stages meet: stage 1 ends at (200 +
            // radius, 500), where stage 2 starts at heading 0.
            case 1:
                heading = 0.0f;
                cx = 200.0f + radius;
                cy = distance;
                break;
            

            case 2:
                // Sweeps 0 to 90 degrees over the 300 units of the corner; an along of 150 gives
                // 45.
                heading = 90.0f * 
                        (along = distance - 500.0f) / 300.0f;
                
                cx = 200.0f + radius * 
                        cosTable[(int)heading];
                
                cy = 500.0f + radius *
                        sinTable[(int)heading];
                
                // Bank ramps to -15 degrees over the first 100 units, holds, then ramps back over
                // the last 100, where height also gains 0.5. The added sin(-bank) * lever, that is
                // radius - 170, is positive only when lateral is above -20. Example: bank -15 and
                // radius 185 add about 3.9.
                if (lateral > -20.0f)
                {
                    float lever = radius - 170.0f;
                    

                    if (along < 100.0f)
                    {
                        bank = -(15.0f * along) / 100.0f;
                    }
                    else if (along > 200.0f)
                    {
                        bank = -(15.0f * (300.0f - along)) / 100.0f;
                        height += 0.5f;
                    }
                    else bank = -15.0f;
                    
                    height += sinTable[(int)-bank] * lever;
                }
                
                break;
            

            case 3:
                heading = 90.0f;
                // Runs toward -x, from 200 to -200, as distance goes from 800 to 1200.
                cx = 200.0f - (distance - 800.0f);
                cy = 500.0f + radius;
                break;
            

            case 4:
                heading = 90.0f + 90.0f * 
                        (along = distance - 1200.0f) / 300.0f;
                
                cx = -200.0f + radius * 
                        cosTable[(int)heading];
                
                cy = 500.0f + radius *
                        sinTable[(int)heading];
                
                if (lateral > -20.0f)
                {
                    float lever = radius - 170.0f;

                    if (along < 100.0f)
                    {
                        bank = -(15.0f * along) / 100.0f;
                    }
                    else if (along > 200.0f)
                    {
                        bank = -(15.0f * 
                                (300.0f - along))
                                / 100.0f;
                        height += 0.5f;
                    }
                    else bank = -15.0f;
                    
                    height += sinTable[(int)-bank] * lever;
                }
                
                break;
            

            case 5:
                heading = 180.0f;
                cx = -(200.0f + radius);
                cy = 500.0f - (distance - 1500.0f);
                break;
            

            case 6:
                heading = 180.0f + 90.0f * 
                        (along = distance - 2500.0f) / 300.0f;
                
                cx = -200.0f + radius * 
                        cosTable[(int)heading];
                
                cy = -500.0f + radius *
                        sinTable[(int)heading];
                
                if (lateral > -20.0f)
                {
                    float lever = radius - 170.0f;
                    

                    if (along < 100.0f)
                    {
                        bank = -(15.0f * along) / 100.0f;
                    }
                    else if (along > 200.0f)
                    {
                        bank = -(15.0f * 
                                (300.0f - along))
                                / 100.0f;
                        height += 0.5f;
                    }
                    else bank = -15.0f;
                    
                    height += sinTable[(int)-bank] * lever;
                }
                
                break;
            

            case 7:
                heading = 270.0f;
                cx = (distance - 2800.0f) - 200.0f;
                cy = -(500.0f + radius);
                break;
            

            case 8:
                heading = 270.0f + 90.0f * 
                        (along = distance - 3200.0f) / 300.0f;
                
                cx = 200.0f + radius * 
                        cosTable[(int)heading];
                
                cy = -500.0f + radius *
                        sinTable[(int)heading];
                
                if (lateral > -20.0f)
                {
                    float lever = radius - 170.0f;
                    
                    if (along < 100.0f)
                    {
                        bank = -(15.0f * along) / 100.0f;
                    }
                    else if (along > 200.0f)
                    {
                        bank = -(15.0f * 
                                (300.0f - along))
                                / 100.0f;
                        height += 0.5f;
                    }
                    else bank = -15.0f;
                    
                    height += sinTable[(int)-bank] * lever;
                }
                
                break;
            

            case 9:
            default:
                heading = 0.0f;
                cx = 200.0f + radius;
                // Runs from y -500 up to 0 as distance goes from 3500 to 4000, meeting stage 1 at
                // the line.
                cy = (distance - 3500.0f) - 500.0f;
                break;
            
        }
        //</editor-fold>
        
        // Shake near the road edge
        if (lateral < -20.0f)
        {
            // Fresh jitter each frame, scaled to tenths of a degree of bank and hundredths of a
            // unit of height.
            bank += Assets.randomOffset(1) / 10.0f;
            height += Assets.randomOffset(9) / 100.0f;
        }
        
        // Bounce.
        if (Car.wallBounce != 0)
        {
            // A 10-unit wallBounce tilts the view 10 degrees, fading as steer decays it.
            bank += Car.wallBounce / 1024.0f;
        }

        Transform xform = cameraTransform;
        xform.setIdentity();
        // height is the camera z above the track.
        xform.postTranslate(cx, cy, height);
        
        if (Car.crashed)
            heading += Car.spinAngle >> 10;
        
        // Rotations apply in the camera's own frame after the move: heading about z, bank about y,
        // then pitch 90 about x, which turns the default -z view onto +y. So at heading 0 the
        // camera looks along +y, the way distance grows on stage 1, with z up.
        xform.postRotate(heading, 0.0f, 0.0f, 1.0f);
        xform.postRotate(bank, 0.0f, 1.0f, 0.0f);
        xform.postRotate(pitch, 1.0f, 0.0f, 0.0f);
        
        g3d.setCamera(camera, xform);
        
        //</editor-fold>
        
        
        
        skyX = ((int)heading << 8) / 360;
        
        // skyX maps heading degrees onto 256 pixels, so 90 degrees gives 64. The balloon sits at
        // the heading in pixels and wraps to a negative x once it would pass 360 minus its width;
        // for a 40-pixel balloon, heading 350 gives -10.
        int headingDegrees = (int)heading;
        if (headingDegrees > 360 - balloonWidth)
            balloonX = -(360 - headingDegrees);
        else balloonX = headingDegrees;
        

        Traffic.render(g3d);
        Particles.render(g3d);


        
        // Must come before further 2D drawing on graphics.
        g3d.releaseTarget();
        graphics.setClip(0, 0, 240, 320);
        
        //</editor-fold>
        
        
        //<editor-fold defaultstate="collapsed" desc="User Interface","Render">
        
        graphics.drawImage(topImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(bottomImage, 0, 226, Graphics.TOP | Graphics.LEFT);
        
        //<editor-fold defaultstate="collapsed" desc="Wheels","Render">
        
        if (RaceGame.player.speed > 0)
            wheelFrame = (wheelFrame + 1) % 3;
        
        // roll in whole units picks the wheel pose and a wheel frame: below -3 gives 0, or 1 from
        // 67 units of speed; -3 and -2 give 1; -1 and 0 give 2; 1 to 3 give 3; above 3 gives 4, or
        // 3 when fast. The wheel strip is shifted so its 76-pixel window at x 82 shows one pose.
        int roll = Car.roll >> 10;
        int frame = 0;
        graphics.setClip(82, 255, 76, 65);
        if (roll < -3)
        {
            graphics.drawImage(wheelImage, 6, 255, Graphics.TOP | Graphics.LEFT);
            if (RaceGame.player.speed < 67 * Car.SPEED_UNIT)
                frame = 0;
            else frame = 1;
        }
        else if (roll < -1)
        {
            graphics.drawImage(wheelImage, 82, 255, Graphics.TOP | Graphics.LEFT);
            frame = 1;
        }
        else if (roll < 1)
        {
            frame = 2;
        }
        else if (roll <= 3)
        {
            graphics.drawImage(wheelImage, -70, 255, Graphics.TOP | Graphics.LEFT);
            frame = 3;
        }
        else if (roll > 3)
        {
            graphics.drawImage(wheelImage, -146, 255, Graphics.TOP | Graphics.LEFT);
            if (RaceGame.player.speed < 67 * Car.SPEED_UNIT)
                frame = 4;
            else frame = 3;
        }
        
        graphics.setClip(0, 232, 54, 65);
        // Frames are 54 pixels wide side by side, so frame 2 draws the image at -108.
        graphics.drawImage(leftWheels, -54 * frame, 232, 
                Graphics.TOP | Graphics.LEFT);
        
        graphics.setClip(187, 232, 53, 65);
        // Frames are 53 wide; the image is placed so the slice for the frame lands in the window
        // at x 187, with frame 0 drawn at x 187 itself.
        graphics.drawImage(rightWheels, 240 - 53 * (frame + 1), 232, 
                Graphics.TOP | Graphics.LEFT);
        
        if (RaceGame.paused == false)
        {
            
            // Reflection frames differ in width and are packed side by side, so leftOffsets and
            // rightOffsets are running sums of frontWidths and rightWidths. Rows are 33 pixels
            // tall, and wheelFrame, cycling 0 to 2 while the car moves, picks the row; reflections
            // are skipped while paused.
            graphics.setClip(0, 232, frontWidths[frame], 33);
            graphics.drawImage(leftWheelsReflect, 
                    -leftOffsets[frame], 
                    232 - 33 * wheelFrame, 
                    Graphics.TOP | Graphics.LEFT);

            graphics.setClip(240 - rightWidths[frame], 232, 
                    rightWidths[frame], 33);
            graphics.drawImage(rightWheelsReflect, 
                    240 - rightWidths[frame] - rightOffsets[frame], 
                    232 - 33 * wheelFrame, 
                    Graphics.TOP | Graphics.LEFT);

        }
        //</editor-fold>
        
        
        //<editor-fold defaultstate="collapsed" desc="User Interface","Render">
        int remainder;


        
        int lap;
        // lap is 0 until the first crossing of the line and is shown as 1.
        if ((lap = RaceGame.player.lap) == 0)
            lap = 1;
        smallDigits.draw(graphics, RaceGame.HUD_LAP_INDEX_X, RaceGame.HUD_Y, 2, lap);
        smallDigits.draw(graphics, RaceGame.HUD_LAPS_X, RaceGame.HUD_Y, 2, RaceGame.laps);

        smallDigits.draw(graphics, RaceGame.HUD_SPEED_X, 288, 3, RaceGame.player.getSpeedKmh());
        

        smallDigits.draw(graphics, RaceGame.HUD_POS_INDEX_X, 
                RaceGame.HUD_POS_Y, 1, RaceGame.player.place + 1);

        
        // elapsedTime is in milliseconds. 83456 draws 01 and 23, then 456 with a fourth digit that
        // is random while racing and 0 otherwise.
        largeDigits.draw(graphics, RaceGame.HUD_LAPTIME_X, RaceGame.HUD_LAPTIME_Y, 2, RaceGame.elapsedTime / 60000);
        remainder = RaceGame.elapsedTime % 60000;
        largeDigits.draw(graphics, RaceGame.HUD_LAPTIME_X + 34, RaceGame.HUD_LAPTIME_Y, 2, remainder / 1000);
        remainder = remainder % 1000 * 10;
        if (RaceGame.state == RaceGame.STATE_RACING &&
                RaceGame.paused == false)
            remainder += Assets.randomInt(10);
        largeDigits.draw(graphics, RaceGame.HUD_LAPTIME_X + 70, RaceGame.HUD_LAPTIME_Y, 4, remainder);
        

        
        //</editor-fold>
        
        

        graphics.setClip(0, 0, 240, 320);
        
        //</editor-fold>
    }

    
    /**
     * Builds an RGB Image2D from the loaded image; FUNC_REPLACE makes the texture colour replace
     * the surface colour.
     */
    static final Texture2D loadTexture(String path)
    {
        Texture2D texture = 
                new Texture2D(new Image2D(Image2D.RGB, Assets.loadImage(path)));
        texture.setBlending(Texture2D.FUNC_REPLACE);
        return texture;
    }
    
    
    //<editor-fold defaultstate="collapsed" desc="User Interface","Data">

    private static int skyX;
    private static int wheelFrame;
    /**
     * One entry per wheel frame 0 to 4, indexed by the frame render picks from roll.
     */
    private static final int[] frontWidths 
            = { 39, 28, 28, 42, 40 };
    private static final int[] leftOffsets 
            = { 0, 39, 67, 95, 137 };
    private static final int[] rightWidths 
            = { 40, 42, 28, 28, 39 };
    private static final int[] rightOffsets 
            = { 0, 40, 82, 110, 138 };
    
    private static int planeX;
    /**
     * Delay left before the plane appears; 0 means it is flying, and render sets a new delay once
     * it has passed.
     */
    private static int planeTimer;
    private static int balloonWidth;
    private static int balloonX;
    
    
    //<editor-fold defaultstate="collapsed" desc="Data","Function">
    private static int randomPlaneDelay()
    {
        // 60000 plus a random part from Assets.randomInt(1000), counted down by elapsed in update.
        return 60000 + Assets.randomInt(1000);
    }
    //</editor-fold>
    
    //</editor-fold>
    
}
