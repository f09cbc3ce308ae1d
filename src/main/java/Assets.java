import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Image;

/**
 * Images and streams from the jar's resources, and the game's random numbers.
 */
final class Assets
{
    private static final Random generator = new Random();


    static final Image loadImage(String path)
    {
        try
        {
            return Image.createImage(path);
        }
        catch (IOException e)
        {
            throw new RuntimeException("Cannot load " + path);
        }
    }

    static final InputStream openStream(String path)
    {
        return Assets.class.getResourceAsStream(path);
    }

    /**
     * 0 to n - 1.
     */
    static final int randomInt(int n)
    {
        return generator.nextInt(n);
    }

    /**
     * -n to n.
     */
    static final int randomOffset(int n)
    {
        return generator.nextInt(2 * n + 1) - n;
    }
}
