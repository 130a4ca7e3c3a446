package unnamed;

public class LabelSet
{
  public String         title;
  public String         subtitle;
  public String         label;
  /**
   * Only summary defaults to an empty string; the other fields start null.
   */
  public String         summary = "";
}
