package unnamed;

/**
 * The GLSL type of a ShaderVariable, parsed from its declaration; set calls check it before
 * sending a value to GL.
 */
class GLDataType
{
    public static int UNKNOWN = -1;
    public static int FLOAT = 0;
    public static int VEC2 = 1;
    public static int VEC3 = 2;
    public static int VEC4 = 3;
    public static int MAT3 = 4;
    public static int MAT4 = 5;
    public static int INT = 6;
    public static int SAMPLER2D = 7;
}
