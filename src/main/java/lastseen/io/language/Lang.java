package lastseen.io.language;

/**
 * A language offered on the language screen: its code, native and English names, and flag asset.
 */
public class Lang {
    private final int id;
    private final String code;
    private final String nativeName;
    private final String name;
    private final String flag;

    public Lang(int id, String code, String nativeName, String name, String flag) {
        this.id = id;
        this.code = code;
        this.nativeName = nativeName;
        this.name = name;
        this.flag = flag;
    }

    public String getCode() {
        return code;
    }

    public String getNativeName() {
        return nativeName;
    }

    public String getName() {
        return name;
    }

    public String getFlag() {
        return flag;
    }
}
