/*
 * Shows one race message image at a time. show picks a preloaded image, centres it on the
 * 240-pixel width and parks it one screen width to the right. update then slides it left into
 * place, holds it for the given time, slides it off the left edge and clears currentImage. render
 * draws it at y 160 while currentImage is set, so RaceGame can test that field to learn a banner
 * has finished. load must run before show, because show reads the images array.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Banner 
{
    private static final String[] imagePaths = 
    {
        "/ready.png",
        "/start.png",
        "/final_lap.png",
        "/race_over.png",
        "/crash.png"
    };
    
    
    static Image currentImage;
    
    private static Image[] images;
    private static int phase;
    private static int imageWidth;
    private static int imageX;
    private static int startX;
    private static int displayTime;


    static final void load()
    {
        currentImage = null;
        images = new Image[imagePaths.length];
        for (int index = 0; index < images.length; index++)
            images[index] = Assets.loadImage(imagePaths[index]);
    }

    static final void unload()
    {
        images = null;
        currentImage = null;
    }

    static final void show(int index, int time)
    {
        currentImage = images[index];
        // Example: a 100-pixel image gives startX 70 and an entry position of 310.
        startX = (240 - (imageWidth = currentImage.getWidth())) >> 1;
        imageX = startX + 240;
        displayTime = time;
        phase = 0;
    }

    static final void update(int elapsed)
    {
        if (currentImage != null)
        {
            switch (phase)
            {
                // Slide in
                case 0:
                    // Moves elapsed/2 pixels per call, so 240 pixels take about 480 elapsed; any
                    // overshoot past startX is clamped.
                    if ((imageX -= 512 * elapsed >> 10) 
                            < startX)
                    {
                        imageX = startX;
                        phase = 1;
                        return;
                    }
                    break;
                case 1:
                    if ((displayTime -= elapsed) <= 0)
                    {
                        phase = 2;
                        return;
                    }
                    break;
                // Slide out
                case 2:
                    if ((imageX -= 512 * elapsed >> 10) 
                            < -imageWidth)
                        currentImage = null;
                    break;
            }
        }
    }

    static final void render(Graphics graphics)
    {
        if (currentImage != null)
            graphics.drawImage(currentImage, imageX, 160, Graphics.TOP | Graphics.LEFT);
    }

    
    static final int READY_INDEX = 0;
    static final int START_INDEX = 1;
    static final int FINAL_LAP_INDEX = 2;
    static final int RACE_OVER_INDEX = 3;
    static final int CRASH_INDEX = 4;
}
