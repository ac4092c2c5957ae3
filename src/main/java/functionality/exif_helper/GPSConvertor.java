package functionality.exif_helper;

public class GPSConvertor {
    /**
     * This single builder is shared by every call, so convert holds the class lock while it uses
     * it.
     */
    private static StringBuilder builder = new StringBuilder(20);

    /**
     * Returns a string that represents the value of the double
     * that has been passed to this method. The string
     * will be formatted to follow:
     * (degrees)/1,(minutes)/1,(seconds*1000)/1000,
     *
     * @return formatted String representing double
     */
    public final static String convert(double latitude) {
        synchronized (GPSConvertor.class) {
            builder.setLength(0);

            latitude = Math.abs(latitude);
            int degree = (int) latitude;

            latitude *= 60;
            latitude -= (degree * 60.0d);
            int minute = (int) latitude;

            latitude *= 60;
            latitude -= (minute * 60.0d);
            int second = (int) (latitude * 1000.0d);

            builder.append(degree);
            builder.append("/1,");
            builder.append(minute);
            builder.append("/1,");
            builder.append(second);
            // Unlike dec2DMS, the output ends with a trailing comma. For example, 121.5 gives
            // "121/1,30/1,0/1000,".
            builder.append("/1000,");

            return builder.toString();
        }
    }

    /**
     * Zero counts as north here, and as east in longitudeRef.
     */
    public static String latitudeRef(double latitude){
        return latitude<0.0d?"S":"N";
    }

    public static String longitudeRef(double longitude){
        return longitude<0.0d?"W":"E";
    }
}
