/*
 * Stand-in for the phone's M3G (JSR 184), which no registry serves: only the members the game
 * calls. It keeps what it is handed and draws nothing.
 */
package javax.microedition.m3g;

public final class VertexBuffer
{
    private VertexArray positions;
    private float positionScale;
    private VertexArray texCoords;

    public void setPositions(VertexArray positions, float scale, float[] bias)
    {
        this.positions = positions;
        positionScale = scale;
    }

    public void setTexCoords(int index, VertexArray texCoords, float scale, float[] bias)
    {
        this.texCoords = texCoords;
    }
}
