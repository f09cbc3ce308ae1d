/*
 * Stand-in for the phone's M3G (JSR 184), which no registry serves: only the members the game
 * calls. It keeps what it is handed and draws nothing.
 */
package javax.microedition.m3g;

public final class VertexArray
{
    private final byte[] values;
    private final int components;

    public VertexArray(int numVertices, int numComponents, int componentSize)
    {
        values = new byte[numVertices * numComponents];
        components = numComponents;
    }

    public void set(int firstVertex, int numVertices, byte[] values)
    {
        System.arraycopy(values, 0, this.values, firstVertex * components,
                numVertices * components);
    }
}
