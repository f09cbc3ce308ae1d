import javax.microedition.lcdui.Canvas;

/**
 * Key state, fed by FrameLock's key events. keys holds the driving keys while they are down: 1 up
 * or 2, 2 down or 8, 4 left or 4, 8 right or 6. up, down, fire (FIRE or 5) and back (the soft
 * keys) are set to 1 by a press and pressed to true by any press, until clear drops them.
 */
final class Input
{
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;


    static volatile int keys;
    static volatile int up;
    static volatile int down;
    static volatile int fire;
    static volatile int back;
    static volatile boolean pressed;


    static final void press(int keyCode, int action)
    {
        int key = drivingKey(keyCode, action);
        keys |= key;
        if (key == 1)
            up = 1;
        if (key == 2)
            down = 1;
        if (action == Canvas.FIRE || keyCode == Canvas.KEY_NUM5)
            fire = 1;
        if (keyCode == SOFT_LEFT || keyCode == SOFT_RIGHT)
            back = 1;
        pressed = true;
    }

    static final void release(int keyCode, int action)
    {
        keys &= ~drivingKey(keyCode, action);
    }

    /**
     * Drops the one-shot values; the held keys stay.
     */
    static final void clear()
    {
        up = down = fire = back = 0;
        pressed = false;
    }

    private static int drivingKey(int keyCode, int action)
    {
        if (action == Canvas.UP || keyCode == Canvas.KEY_NUM2)
            return 1;
        if (action == Canvas.DOWN || keyCode == Canvas.KEY_NUM8)
            return 2;
        if (action == Canvas.LEFT || keyCode == Canvas.KEY_NUM4)
            return 4;
        if (action == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6)
            return 8;
        return 0;
    }
}
