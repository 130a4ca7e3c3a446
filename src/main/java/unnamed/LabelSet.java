package unnamed;

public class LabelSet
{
  public String         imageUrl;
  public String         packageId;
  public String         title;
  /**
   * Only price defaults to an empty string; the other fields start null.
   */
  public String         price = "";
}
