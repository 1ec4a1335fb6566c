package misadex.ira.music;

public class LocaleController {

    private static final LocaleController Instance = new LocaleController();

    public static LocaleController getInstance() {
        return Instance;
    }

    /**
     * The key names the string for a language pack; with none installed the resource's own text is
     * used.
     */
    public String getString(String key, int resId) {
        return Application.context.getString(resId);
    }
}
