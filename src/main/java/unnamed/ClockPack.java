/*
 * Holds one pack's price, unlock and selection state, plugin source, and date placement settings.
 */
package unnamed;

public class ClockPack {
	public String packName;
	public String price = "$1.00";
	public boolean unlocked = false;
	public boolean selected = false;
	public String pluginPackage = "";

	public float dateOffset = 0.5f;
	public boolean dateInverse = false;
}
