/*
 * Stand-in for the phone's MediaStore provider (authority "media"), which Robolectric lacks: the
 * external images and video tables with the columns the app reads. Runs and tests register it and
 * insert a row per photo or video file they make.
 */
package standin;

public class MediaStoreProvider extends TableProvider {
    private static final String COMMON = "_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, "
            + "mime_type TEXT, datetaken INTEGER, date_added INTEGER, _size INTEGER, width INTEGER, height INTEGER";

    @Override
    protected String[] schema() {
        return new String[]{
                "CREATE TABLE images (" + COMMON + ", latitude REAL, longitude REAL, orientation INTEGER DEFAULT 0)",
                "CREATE TABLE video (" + COMMON + ", duration INTEGER, latitude REAL, longitude REAL)"};
    }

    @Override
    protected String table(String path) {
        switch (path) {
            case "external/images/media":
                return "images";
            case "external/video/media":
                return "video";
            default:
                return null;
        }
    }
}
