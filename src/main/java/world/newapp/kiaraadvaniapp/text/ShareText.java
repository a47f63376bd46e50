/*
 * Constant strings that are attached to shared images: the app's name and its store page.
 */
package world.newapp.kiaraadvaniapp.text;

/**
 * The app's name and its store page address, sent along with every shared image.
 */
public class ShareText {
    public static String appName = "Photo Editor";
    public static String appUrl = "https://play.google.com/store/apps/details?id=world.newapp.kiaraadvaniapp";
}
