import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.IndexBuffer;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * Draws the computer cars in the 3D view: one textured quad, placed with a Transform a car.
 * place puts a Transform on the track path that RaceRenderer moves the camera along.
 */
final class Traffic
{
    /**
     * The corner centres, in the order the track turns about them: stages 2 and 3 turn about the
     * first, 4 and 5 the second, 6 and 7 the third, 8, 9 and 1 the fourth.
     */
    private static final float[] centreX = { 200.0f, -200.0f, -200.0f, 200.0f };
    private static final float[] centreY = { 500.0f, 500.0f, -500.0f, -500.0f };
    /**
     * Where each stage starts, in units; index 0 is never read.
     */
    private static final int[] stageStart = { 0, 0, 500, 800, 1200, 1500, 2500, 2800, 3200, 3500 };


    static IndexBuffer strip;

    private static VertexBuffer carQuad;
    private static Appearance carLook;
    private static Transform[] places;


    static final void init()
    {
        strip = new TriangleStripArray(0, new int[] { 4 });
        carQuad = quad(2.0f);
        VertexArray texCoords = new VertexArray(4, 2, 1);
        texCoords.set(0, 4, new byte[] { 0, 1, 1, 1, 0, 0, 1, 0 });
        carQuad.setTexCoords(0, texCoords, 1.0f, null);
        carLook = new Appearance();
        carLook.setPolygonMode(RaceRenderer.modeFlat);
        carLook.setTexture(0, RaceRenderer.loadTexture("/car.png"));
        places = new Transform[Opponents.CARS];
        for (int i = 0; i < Opponents.CARS; i++)
            places[i] = new Transform();
    }

    static final void release()
    {
        places = null;
        carLook = null;
        carQuad = null;
        strip = null;
    }

    static final void update()
    {
        for (int i = 0; i < Opponents.CARS; i++)
            place(places[i], Opponents.cars[i]);
    }

    static final void render(Graphics3D g3d)
    {
        for (int i = 0; i < Opponents.CARS; i++)
            g3d.render(carQuad, strip, carLook, places[i]);
    }

    /**
     * A square standing on the track, size units to each side of its centre and twice size high.
     */
    static final VertexBuffer quad(float size)
    {
        VertexArray corners = new VertexArray(4, 3, 1);
        corners.set(0, 4, new byte[] { -1, 0, 0, 1, 0, 0, -1, 0, 2, 1, 0, 2 });
        VertexBuffer vertices = new VertexBuffer();
        vertices.setPositions(corners, size, null);
        return vertices;
    }

    /**
     * Sets transform to the car's place: 190 + lateral units from the corner centre, as the
     * camera, turned to the stage's heading. Corners sweep 90 degrees over 300 units; straights
     * run from the last corner's exit. Stage 1 continues stage 9.
     */
    static final void place(Transform transform, Car car)
    {
        int stage = car.stage;
        float along = car.distance / 1024.0f - stageStart[stage];
        if (stage == 1)
        {
            stage = 9;
            along += 500.0f;
        }
        int turn = (stage - 2) >> 1;
        boolean corner = (stage & Car.STAGE_STRAIGHT) == 0;
        float heading = 90.0f * turn + (corner ? 90.0f * along / 300.0f : 90.0f);
        float offset = 190.0f + car.lateralPos / 1024.0f;
        float cos = (float)Math.cos(Math.toRadians(heading));
        float sin = (float)Math.sin(Math.toRadians(heading));
        float x = centreX[turn] + offset * cos;
        float y = centreY[turn] + offset * sin;
        if (!corner)
        {
            x -= along * sin;
            y += along * cos;
        }
        transform.setIdentity();
        transform.postTranslate(x, y, 0.0f);
        transform.postRotate(heading, 0.0f, 0.0f, 1.0f);
    }
}
