/*
 * Stand-in for the phone's M3G (JSR 184), which no registry serves: only the members the game
 * calls. It keeps what it is handed and draws nothing.
 */
package javax.microedition.m3g;

public final class TriangleStripArray extends IndexBuffer
{
    private final int firstIndex;
    private final int[] stripLengths;

    public TriangleStripArray(int firstIndex, int[] stripLengths)
    {
        this.firstIndex = firstIndex;
        this.stripLengths = stripLengths;
    }
}
