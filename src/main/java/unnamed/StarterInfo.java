package unnamed;

/**
 * One row of CreateCharacterScreen.starterTable: a starter line for one gender, with the look the
 * preview character takes for it.
 */
public class StarterInfo {
    public final byte starter;
    public final String line, gender, item, region, typeName;
    public final int hairStyle, bodyType, faceType, shirtType, pantsType;

    /** starter is also the hair style, gender "Nam" gives body 0 and any other 1; no face is given. */
    public StarterInfo(byte starter, String line, String gender, String item, String region, String typeName,
            int shirtType, int pantsType) {
        this.starter = starter;
        this.line = line;
        this.gender = gender;
        this.item = item;
        this.region = region;
        this.typeName = typeName;
        this.hairStyle = starter;
        this.bodyType = "Nam".equals(gender) ? 0 : 1;
        this.faceType = 0;
        this.shirtType = shirtType;
        this.pantsType = pantsType;
    }
}
