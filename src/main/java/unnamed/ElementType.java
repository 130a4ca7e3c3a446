/*
 * Integer tags that tell ShaderVariable whether to query an attribute or a uniform location.
 */
package unnamed;

class ElementType
{
    public static int ATTRIBUTE = 0;
    public static int UNIFORM = 1;
}
