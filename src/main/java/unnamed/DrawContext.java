/*
 * Derives per-draw matrices from a camera by copying its transform and multiplying the camera's
 * current projection by the model matrix taken from its rotation.
 */
package unnamed;

public class DrawContext
{
    public Matrix4 mvpMatrix;
    public Matrix4 modelMatrix;
    public Matrix3 rotationMatrix;
    public Transform2D modelTransform;
    private Camera camera;

    public void setCamera( Camera camera )
    {
        this.camera = camera;
        modelTransform = camera.duplicate();
        rotationMatrix = modelTransform.getRotation();
        modelMatrix = rotationMatrix.toMatrix4();
        mvpMatrix = this.camera.getProjection().multiply( modelMatrix );
    }
}
