package unnamed;

/** Material template: display name and icon (see GameData.material). */
public class Material {
    public String name = "";
    public short iconId = -1;
}
