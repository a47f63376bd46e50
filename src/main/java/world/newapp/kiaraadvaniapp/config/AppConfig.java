package world.newapp.kiaraadvaniapp.config;

/**
 * Ad settings.
 */
public class AppConfig {
    /** Placement id of the banner on the editor and the creations screen. */
    public static String feedPostId = "photo_editor_banner";
}
