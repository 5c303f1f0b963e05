/*
 * Maps each widget size and the element choice picked for it to a layout resource, and gives the
 * widget builders shared helpers: date formats, clock animation layouts, weather and battery
 * icons, text drawn into bitmaps, click intents, unit conversions and saving a resolved location.
 * An element choice moves from its label in getWidgetElementLabels, through toElementCode to a
 * short suffix, and then into getElementLayoutId. That method appends the suffix to the size name
 * and reads the layout at the same index of two parallel arrays. Theme images and fonts are read
 * from a themes folder under the app's external files path, and the bundled resources are used
 * when no theme folder is given or the file is missing. The instance field textOffset is set by
 * loadThemeTypeface and read by renderText, so the theme font should be loaded before text is
 * rendered with it.
 */
package com.jalretix.bestwidgets.utils;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.jalretix.bestwidgets.ActivityConfig;
import android.support.v4.content.FileProvider;
import com.jalretix.bestwidgets.R;
import com.jalretix.bestwidgets.widgets.Widget2x1;
import com.jalretix.bestwidgets.widgets.Widget4x1;
import com.jalretix.bestwidgets.widgets.Widget4x2;
import com.jalretix.bestwidgets.widgets.Widget4x4;
import com.jalretix.bestwidgets.widgets.Widget5x1;
import com.jalretix.bestwidgets.widgets.Widget5x2;
import com.jalretix.bestwidgets.widgets.Widget6x2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class WidgetHelper {

    public static boolean enabledByDefault = true;
    public static boolean disabledByDefault = false;

    /**
     * Builds the views of a widget of the given size (its class name, such as "Widget4x2") with that size's
     * builder: from the widget's row, or from settings for a preview. A size that matches none gives null.
     */
    public static RemoteViews buildWidgetViews(Context context, String widgetSize, Uri widgetUri, PreviewSettings settings) {
        switch (widgetSize) {
            case "Widget2x1": return Widget2x1.buildViews(context, widgetUri, settings);
            case "Widget4x1": return Widget4x1.buildViews(context, widgetUri, settings);
            case "Widget4x2": return Widget4x2.buildViews(context, widgetUri, settings);
            case "Widget4x4": return Widget4x4.buildRemoteViews(context, widgetUri, settings);
            case "Widget5x1": return Widget5x1.buildViews(context, widgetUri, settings);
            case "Widget5x2": return Widget5x2.buildViews(context, widgetUri, settings);
            case "Widget6x2": return Widget6x2.createViews(context, widgetUri, settings);
            default: return null;
        }
    }
    /**
     * Text sizes in dp that the widgets pass to renderText.
     */
    public int smallTextSize = 17;
    public int mediumTextSize = 18;
    public int largeTextSize = 48;
    // Horizontal padding taken from a theme font file name of the form "name-N.ttf"
    private int textOffset = 0;

    /**
     * Full layout keys, each a size name followed by an element code from toElementCode. This
     * array must stay in the same order and have the same length as widgetLayouts, because
     * getElementLayoutId finds a key's index here and reads the layout at that index there.
     */
    private final String[] widgetNames = {
            "Widget2x1b",
            "Widget2x1c",
            "Widget2x1cb",
            "Widget2x1cd",
            "Widget2x1cdw",
            "Widget2x1d1",
            "Widget2x1d2",
            "Widget2x1w",
            "Widget4x1cd1",
            "Widget4x1cd2",
            "Widget4x1cdb",
            "Widget4x1cdw1",
            "Widget4x1cdw2",
            "Widget4x1cwb",
            "Widget4x1w1",
            "Widget4x1w2",
            "Widget4x2cd",
            "Widget4x2cdb",
            "Widget4x2cdw1",
            "Widget4x2cdw2",
            "Widget4x2cdw3",
            "Widget4x2cdwb",
            "Widget4x2cw",
            "Widget4x2cwb",
            "Widget4x2w",
            "Widget4x4cd",
            "Widget4x4cdb",
            "Widget4x4cdw1",
            "Widget4x4cdw2",
            "Widget4x4cdw3",
            "Widget4x4cdwb",
            "Widget4x4cw",
            "Widget4x4cwb",
            "Widget4x4w",
            "Widget5x1cd1",
            "Widget5x1cd2",
            "Widget5x1cdb",
            "Widget5x1cdw1",
            "Widget5x1cdw2",
            "Widget5x1cwb",
            "Widget5x1w1",
            "Widget5x1w2",
            "Widget5x2cd",
            "Widget5x2cdb",
            "Widget5x2cdw1",
            "Widget5x2cdw2",
            "Widget5x2cdw3",
            "Widget5x2cdwb",
            "Widget5x2cw",
            "Widget5x2cwb",
            "Widget5x2w",
            "Widget6x2cdw1",
            "Widget6x2cdw2",
            "Widget6x2cdw3",
            "Widget6x2cdwb1",
            "Widget6x2cdwb2",
            "Widget6x2w1",
            "Widget6x2w2",
            "Widget6x2w3"
    };

    /**
     * Parallel to widgetNames: entry i is the layout for key i, so an entry added, removed or
     * moved in one array must be changed the same way in the other.
     */
    private final int[] widgetLayouts = {
            R.layout.widget2x1b,
            R.layout.widget2x1c,
            R.layout.widget2x1cb,
            R.layout.widget2x1cd,
            R.layout.widget2x1cdw,
            R.layout.widget2x1d1,
            R.layout.widget2x1d2,
            R.layout.widget2x1w,
            R.layout.widget4x1cd1,
            R.layout.widget4x1cd2,
            R.layout.widget4x1cdb,
            R.layout.widget4x1cdw1,
            R.layout.widget4x1cdw2,
            R.layout.widget4x1cwb,
            R.layout.widget4x1w1,
            R.layout.widget4x1w2,
            R.layout.widget4x2cd,
            R.layout.widget4x2cdb,
            R.layout.widget4x2cdw1,
            R.layout.widget4x2cdw2,
            R.layout.widget4x2cdw3,
            R.layout.widget4x2cdwb,
            R.layout.widget4x2cw,
            R.layout.widget4x2cwb,
            R.layout.widget4x2w,
            R.layout.widget4x4cd,
            R.layout.widget4x4cdb,
            R.layout.widget4x4cdw1,
            R.layout.widget4x4cdw2,
            R.layout.widget4x4cdw3,
            R.layout.widget4x4cdwb,
            R.layout.widget4x4cw,
            R.layout.widget4x4cwb,
            R.layout.widget4x4w,
            R.layout.widget5x1cd1,
            R.layout.widget5x1cd2,
            R.layout.widget5x1cdb,
            R.layout.widget5x1cdw1,
            R.layout.widget5x1cdw2,
            R.layout.widget5x1cwb,
            R.layout.widget5x1w1,
            R.layout.widget5x1w2,
            R.layout.widget5x2cd,
            R.layout.widget5x2cdb,
            R.layout.widget5x2cdw1,
            R.layout.widget5x2cdw2,
            R.layout.widget5x2cdw3,
            R.layout.widget5x2cdwb,
            R.layout.widget5x2cw,
            R.layout.widget5x2cwb,
            R.layout.widget5x2w,
            R.layout.widget6x2cdw1,
            R.layout.widget6x2cdw2,
            R.layout.widget6x2cdw3,
            R.layout.widget6x2cdwb1,
            R.layout.widget6x2cdwb2,
            R.layout.widget6x2w1,
            R.layout.widget6x2w2,
            R.layout.widget6x2w3
    };

    /**
     * Indexed by the clock animation setting. getClockAnimationName reads the name from
     * R.array.clock_animations with the same index, so both must list the animations in the same
     * order.
     */
    private final int[] clockAnimationLayouts = {
            R.layout.widget_clock_element_none,
            R.layout.widget_clock_element_slide,
            R.layout.widget_clock_element_slidereverse,
            R.layout.widget_clock_element_swap,
            R.layout.widget_clock_element_fade,
            R.layout.widget_clock_element_explode,
            R.layout.widget_clock_element_fliphor,
            R.layout.widget_clock_element_flipver

    };

    /**
     * Date patterns for SimpleDateFormat, indexed by the stored date setting. getDateFormat,
     * indexOfDateFormat and formatDates all use these positions, so formatDates(...)[i] is the
     * date written with getDateFormat(i).
     */
    private final String[] dateFormats = {
            "dd/MM/yyyy",
            "MM/dd/yyyy",
            "yyyy/MM/dd",
            "dd.MM.yyyy",
            "MMM dd, yyyy",
            "dd MMM, yyyy",
            "MMMM dd",
            "dd. MMMM",
            "EEEE, MMMM dd",
            "EEEE, dd MMMM",
            "EEE, MMM dd",
            "EEE, dd MMM"
    };

    /**
     * Returns the element labels that a size offers, or null for an unknown size. Each list is in
     * the same order as that size's keys in widgetNames: for Widget2x1, battery, clock,
     * clockbattery, and so on, line up with b, c, cb, and so on. Widget4x1 and Widget5x1 share one
     * list, and Widget4x2, Widget4x4 and Widget5x2 share another.
     */
    public String[] getWidgetElementLabels(String widgetName, Context context) {
        if (widgetName.contentEquals("Widget2x1"))
            return new String[]{
                    context.getString(R.string.battery),
                    context.getString(R.string.clock),
                    context.getString(R.string.clockbattery),
                    context.getString(R.string.clockdate),
                    context.getString(R.string.clockdateweather),
                    context.getString(R.string.date1),
                    context.getString(R.string.date2),
                    context.getString(R.string.weather)
            };
        else if (widgetName.contentEquals("Widget4x1") || widgetName.contentEquals("Widget5x1"))
            return new String[]{
                    context.getString(R.string.clockdate1),
                    context.getString(R.string.clockdate2),
                    context.getString(R.string.clockdatebattery),
                    context.getString(R.string.clockdateweather1),
                    context.getString(R.string.clockdateweather2),
                    context.getString(R.string.clockweatherbattery),
                    context.getString(R.string.weather1),
                    context.getString(R.string.weather2)
            };
        else if (widgetName.contentEquals("Widget4x2") || widgetName.contentEquals("Widget4x4") || widgetName.contentEquals("Widget5x2"))
            return new String[]{
                    context.getString(R.string.clockdate),
                    context.getString(R.string.clockdatebattery),
                    context.getString(R.string.clockdateweather1),
                    context.getString(R.string.clockdateweather2),
                    context.getString(R.string.clockdateweather3),
                    context.getString(R.string.clockdateweatherbattery),
                    context.getString(R.string.clockweather),
                    context.getString(R.string.clockweatherbattery),
                    context.getString(R.string.weather)
            };
        else if (widgetName.contentEquals("Widget6x2"))
            return new String[]{
                    context.getString(R.string.clockdateweather1),
                    context.getString(R.string.clockdateweather2),
                    context.getString(R.string.clockdateweather3),
                    context.getString(R.string.clockdateweatherbattery1),
                    context.getString(R.string.clockdateweatherbattery2),
                    context.getString(R.string.weather1),
                    context.getString(R.string.weather2),
                    context.getString(R.string.weather3),
            };
        else
            return null;
    }

    /**
     * Gives the label that a new widget of this size starts with. Each default is one of the
     * labels that getWidgetElementLabels returns for the same size, so it always resolves to a
     * layout.
     */
    public String getDefaultElementLabel(String widgetName, Context context) {
        if (widgetName.contentEquals("Widget2x1"))
            return context.getString(R.string.clockdateweather);
        else if (widgetName.contentEquals("Widget4x1") || widgetName.contentEquals("Widget5x1"))
            return context.getString(R.string.clockdateweather1);
        else if (widgetName.contentEquals("Widget4x2") || widgetName.contentEquals("Widget4x4") || widgetName.contentEquals("Widget5x2"))
            return context.getString(R.string.clockdateweather1);
        else if (widgetName.contentEquals("Widget6x2"))
            return context.getString(R.string.clockdateweather1);
        else
            return null;
    }

    /**
     * Counts labels until one matches by content. The result is the label's position in
     * getWidgetElementLabels, or the number of labels when none matches.
     */
    public int indexOfElement(String element, String widgetName, Context context) {
        int position = 0;
        for (String e : getWidgetElementLabels(widgetName, context)) {
            if (element.contentEquals(e))
                break;
            position++;
        }
        return position;
    }

    /**
     * Builds the layout key from the size and the element's code, for example "Widget4x2" plus
     * "cdw1" gives "Widget4x2cdw1". It then walks widgetNames to that key's index and returns the
     * layout at the same index of widgetLayouts.
     */
    public int getElementLayoutId(String element, String widgetName, Context context) {
        int index = 0;
        String widgetFile = widgetName + toElementCode(element, context);

        for (String s : widgetNames) {
            if (widgetFile.contentEquals(s))
                break;
            index++;
        }

        return widgetLayouts[index];
    }

    /**
     * Turns a localized label into the suffix used in the widgetNames keys by comparing it with
     * each string resource in turn. An unknown label gives "".
     */
    public String toElementCode(String element, Context context) {
        if (element.contentEquals(context.getString(R.string.battery))) return "b";
        else if (element.contentEquals(context.getString(R.string.clock))) return "c";
        else if (element.contentEquals(context.getString(R.string.clockbattery))) return "cb";
        else if (element.contentEquals(context.getString(R.string.clockweather))) return "cw";
        else if (element.contentEquals(context.getString(R.string.clockdatebattery))) return "cdb";
        else if (element.contentEquals(context.getString(R.string.clockweatherbattery))) return "cwb";
        else if (element.contentEquals(context.getString(R.string.clockdateweatherbattery)))
            return "cdwb";
        else if (element.contentEquals(context.getString(R.string.clockdateweatherbattery1)))
            return "cdwb1";
        else if (element.contentEquals(context.getString(R.string.clockdateweatherbattery2)))
            return "cdwb2";
        else if (element.contentEquals(context.getString(R.string.date1))) return "d1";
        else if (element.contentEquals(context.getString(R.string.date2))) return "d2";
        else if (element.contentEquals(context.getString(R.string.clockdate))) return "cd";
        else if (element.contentEquals(context.getString(R.string.clockdate1))) return "cd1";
        else if (element.contentEquals(context.getString(R.string.clockdate2))) return "cd2";
        else if (element.contentEquals(context.getString(R.string.clockdateweather))) return "cdw";
        else if (element.contentEquals(context.getString(R.string.clockdateweather1))) return "cdw1";
        else if (element.contentEquals(context.getString(R.string.clockdateweather2))) return "cdw2";
        else if (element.contentEquals(context.getString(R.string.clockdateweather3))) return "cdw3";
        else if (element.contentEquals(context.getString(R.string.weather))) return "w";
        else if (element.contentEquals(context.getString(R.string.weather1))) return "w1";
        else if (element.contentEquals(context.getString(R.string.weather2))) return "w2";
        else if (element.contentEquals(context.getString(R.string.weather3))) return "w3";
        else return "";
    }

    /**
     * Does the reverse of toElementCode: it returns the localized label for a suffix, or "" for an
     * unknown code. The two methods must stay in step, because a stored code is turned back into
     * the label that getWidgetElementLabels lists.
     */
    public String toElementLabel(String elementCode, Context context) {
        if (elementCode.contentEquals("b")) return context.getString(R.string.battery);
        else if (elementCode.contentEquals("c")) return context.getString(R.string.clock);
        else if (elementCode.contentEquals("cb")) return context.getString(R.string.clockbattery);
        else if (elementCode.contentEquals("cw")) return context.getString(R.string.clockweather);
        else if (elementCode.contentEquals("cdb"))
            return context.getString(R.string.clockdatebattery);
        else if (elementCode.contentEquals("cwb"))
            return context.getString(R.string.clockweatherbattery);
        else if (elementCode.contentEquals("cdwb"))
            return context.getString(R.string.clockdateweatherbattery);
        else if (elementCode.contentEquals("cdwb1"))
            return context.getString(R.string.clockdateweatherbattery1);
        else if (elementCode.contentEquals("cdwb2"))
            return context.getString(R.string.clockdateweatherbattery2);
        else if (elementCode.contentEquals("d1")) return context.getString(R.string.date1);
        else if (elementCode.contentEquals("d2")) return context.getString(R.string.date2);
        else if (elementCode.contentEquals("cd")) return context.getString(R.string.clockdate);
        else if (elementCode.contentEquals("cd1")) return context.getString(R.string.clockdate1);
        else if (elementCode.contentEquals("cd2")) return context.getString(R.string.clockdate2);
        else if (elementCode.contentEquals("cdw"))
            return context.getString(R.string.clockdateweather);
        else if (elementCode.contentEquals("cdw1"))
            return context.getString(R.string.clockdateweather1);
        else if (elementCode.contentEquals("cdw2"))
            return context.getString(R.string.clockdateweather2);
        else if (elementCode.contentEquals("cdw3"))
            return context.getString(R.string.clockdateweather3);
        else if (elementCode.contentEquals("w")) return context.getString(R.string.weather);
        else if (elementCode.contentEquals("w1")) return context.getString(R.string.weather1);
        else if (elementCode.contentEquals("w2")) return context.getString(R.string.weather2);
        else if (elementCode.contentEquals("w3")) return context.getString(R.string.weather3);
        else return "";
    }

    /**
     * The index must lie within dateFormats. Values stored by indexOfDateFormat do.
     */
    public String getDateFormat(int index) {
        return dateFormats[index];
    }

    /**
     * Returns the position of a pattern in dateFormats. A null pattern gives 0, and a pattern that
     * is not in the list gives 1, which is "MM/dd/yyyy".
     */
    public int indexOfDateFormat(String dateFormat) {
        int index = 0;
        if (dateFormat != null) {
            for (String s : dateFormats) {
                if (s.contentEquals(dateFormat))
                    return index;
                index++;
            }
            if (index == dateFormats.length)
                index = 1; // Set default MM/dd/yyyy
        }

        return index;
    }

    /**
     * Formats one moment with every pattern, in the default locale. The result is parallel to
     * dateFormats, so a list of sample dates lines up with the stored index.
     */
    public String[] formatDates(Calendar calendar) {
        String[] dates = new String[dateFormats.length];
        int i = 0;

        for (String format : dateFormats) {
            dates[i] = new SimpleDateFormat(format, Locale.getDefault()).format(calendar.getTime());
            i++;
        }
        return dates;
    }

    /**
     * The index is the stored animation setting and must be within clockAnimationLayouts.
     */
    public int getClockAnimationLayout(int clockAnimation) {
        return clockAnimationLayouts[clockAnimation];
    }

    public String getClockAnimationName(int clockAnimation, Context context) {
        return context.getResources().getStringArray(R.array.clock_animations)[clockAnimation];
    }

    /**
     * When a theme folder is given and it holds the matching PNG under themes/wth/, this method
     * returns a content URI for that file from the app's FileProvider. It uses the same file name
     * that getWeatherIconName builds. In every other case it returns an android.resource URI that
     * holds the numeric id of the bundled drawable.
     */
    public Uri getWeatherIconUri(Context context, final int weatherCode, String themeFolder, boolean isDay) {
        String packageName = context.getPackageName();

        if (!themeFolder.contentEquals("")) {

            String fileWithExtension = getWeatherIconName(weatherCode, isDay) + ".png";

            File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + packageName + "/files/themes/wth/" + themeFolder + "/" + fileWithExtension);

            if (file.exists()) {
                return FileProvider.getUriForFile(context, "com.jalretix.bestwidgets.provider", file);
            } else {
                return Uri.parse("android.resource://com.jalretix.bestwidgets/" + getWeatherDrawableId(weatherCode, isDay));
            }

        } else {
            return Uri.parse("android.resource://com.jalretix.bestwidgets/" + getWeatherDrawableId(weatherCode, isDay));

        }
    }

    /**
     * Follows the same choice as getWeatherIconUri but returns a Bitmap. A theme file is decoded
     * from disk, and otherwise the bundled drawable's bitmap is used. The bundled drawable must be
     * a BitmapDrawable because of the cast, and null comes back only when no drawable is found.
     */
    public Bitmap getWeatherIconBitmap(Context context, final int weatherCode, String themeFolder, boolean isDay) {
        String packageName = context.getPackageName();

        if (!themeFolder.contentEquals("")) {

            String fileWithExtension = getWeatherIconName(weatherCode, isDay) + ".png";

            // Themed weather icons live in the "wth" subfolder, as in getWeatherIconUri.
            File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + packageName + "/files/themes/wth/" + themeFolder + "/" + fileWithExtension);

            if (file.exists()) {
                return BitmapFactory.decodeFile(file.toString());
            } else {
                BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(context, getWeatherDrawableId(weatherCode, isDay));
                if (drawable != null)
                    return drawable.getBitmap();
            }
        } else {
            BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(context, getWeatherDrawableId(weatherCode, isDay));
            if (drawable != null)
                return drawable.getBitmap();
        }
        return null;
    }

    /**
     * Maps a weather code to a bundled drawable. Only codes 9 and 10 have separate night images,
     * and any code not listed falls to weather_severe_alert. The cases must match
     * getWeatherIconName, so that a theme file and its bundled fallback show the same condition.
     */
    private int getWeatherDrawableId(final int weatherCode, boolean isDay) {
        switch (weatherCode) {

            case 9:
                return isDay ?
                        R.drawable.weather_clear
                        : R.drawable.weather_clear_night;

            case 10:
                return isDay ?
                        R.drawable.weather_few_clouds
                        : R.drawable.weather_few_clouds_night;

            case 7:
            case 8:
                return R.drawable.weather_big_clouds;

            case 3:
            case 4:
            case 12:
                return R.drawable.weather_rain;

            case 1:
            case 11:
                return R.drawable.weather_storm;

            case 2:
            case 5:
            case 13:
                return R.drawable.weather_snow;

            case 6:
                return R.drawable.weather_smog;

            default:
                return R.drawable.weather_severe_alert;
        }
    }

    /**
     * Builds the file name, without extension, of the drawable that getWeatherDrawableId picks for
     * the same code and time of day. For example, code 10 at night gives
     * "weather_few_clouds_night", and an unlisted code gives "weather_severe_alert". Theme icon
     * files must use these names.
     */
    public String getWeatherIconName(final int weatherCode, boolean isDay) {
        StringBuilder drawableImage = new StringBuilder("weather_");

        switch (weatherCode) {

            case 9:
                return drawableImage.append(isDay ? "clear" : "clear_night").toString();

            case 10:
                return drawableImage.append(isDay ? "few_clouds" : "few_clouds_night").toString();

            case 7:
            case 8:
                return drawableImage.append("big_clouds").toString();

            case 3:
            case 4:
            case 12:
                return drawableImage.append("rain").toString();

            case 1:
            case 11:
                return drawableImage.append("storm").toString();

            case 2:
            case 5:
            case 13:
                return drawableImage.append("snow").toString();

            case 6:
                return drawableImage.append("smog").toString();

            default:
                return drawableImage.append("severe_alert").toString();
        }
    }

    /**
     * Shifts the current time by the gap between the given zone's offset and the device zone's
     * offset, then reads the hour of day in that zone. Java's TimeZone gives GMT for an unknown
     * ID, and a null zone leaves the device time unchanged. The test includes both ends, so a
     * range of 6 to 18 matches hour 18 but not 19.
     */
    public boolean isHourInRangeInZone(int hourFrom, int hourTo, String timeZone) {
        Calendar cal = Calendar.getInstance();
        if (timeZone != null)
            try {
                TimeZone tz = TimeZone.getTimeZone(timeZone);
                int offset = tz.getOffset(cal.getTimeInMillis()) - TimeZone.getDefault().getOffset(cal.getTimeInMillis());
                cal.add(Calendar.MILLISECOND, offset);
            } catch (Exception ignored) {
            }

        int currentHour = cal.get(Calendar.HOUR_OF_DAY);

        return currentHour >= hourFrom && currentHour <= hourTo;
    }

    public boolean isInRange(int value, int min, int max) {
        return value >= min && value <= max;
    }

    /**
     * Builds the path as themes/ + internalPath + themeFolder + "/" + imageName, with ".9.png" for
     * nine-patch images and ".png" otherwise. internalPath must therefore end with a slash, as
     * "bat/" does. When no theme folder is given or the file is missing, the method falls back to
     * the bundled drawable of the same name through an android.resource URI.
     */
    public Uri getThemeImageUri(Context context, String imageName, String themeFolder, String internalPath, boolean withPatch) {
        String packageName = context.getPackageName();

        if (!themeFolder.contentEquals("")) {
            String filePath = Environment.getExternalStorageDirectory() + "/Android/data/" + packageName + "/files/themes/" + internalPath + themeFolder + "/" + imageName;

            if (withPatch) {
                filePath += ".9.png";
            } else {
                filePath += ".png";
            }

            File file = new File(filePath);

            if (file.exists()) {
                return FileProvider.getUriForFile(context, "com.jalretix.bestwidgets.provider", file);
            } else {
                return Uri.parse("android.resource://com.jalretix.bestwidgets/drawable/" + imageName);
            }

        } else {
            return Uri.parse("android.resource://com.jalretix.bestwidgets/drawable/" + imageName);
        }
    }

    /**
     * Looks up a bundled drawable by name at run time. The drawable must be a BitmapDrawable
     * because of the cast, and null is returned when ContextCompat gives no drawable.
     */
    public Bitmap getDrawableBitmap(Context context, String imageName) {
        BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(context, context.getResources().getIdentifier(imageName, "drawable", context.getPackageName()));
        if (drawable != null)
            return drawable.getBitmap();
        else
            return null;
    }

    /**
     * Loads a .ttf font from themes/fnt/<themeFolder>. Any file name of the form "name-N.ttf" also
     * sets textOffset to N: "clock-6.ttf" splits into "clock-6" and "ttf", then into "clock" and
     * "6", giving 6. When the folder holds several .ttf files, the last one returned by listFiles
     * wins, and that order is not defined. A folder with files but no .ttf gives null. A missing
     * or empty folder, or no theme at all, gives the bundled Roboto-Regular asset.
     */
    public Typeface loadThemeTypeface(Context context, String themeFolder) {
        String packageName = context.getPackageName();
        Typeface tf;
        if (!themeFolder.contentEquals("")) {
            String filePath = Environment.getExternalStorageDirectory().toString() + "/Android/data/" + packageName + "/files/themes/fnt/" + themeFolder;

            File filesFolder = new File(filePath);

            File[] files = filesFolder.listFiles();

            if (files != null && files.length != 0) {
                tf = null;
                for (File file : files) {
                    // If the file name has no dot, nameArray holds just the whole name, and the
                    // match then needs the whole name to be "ttf".
                    String[] nameArray = file.getName().split("\\.");
                    if (nameArray[nameArray.length - 1].contentEquals("ttf")) {
                        tf = Typeface.createFromFile(file.toString());
                        try {
                            String[] arr = nameArray[0].split("-");
                            // A name without "-N" leaves textOffset unchanged, so a value from a
                            // font loaded earlier stays in place. A part after "-" that is not a
                            // number is ignored.
                            if (arr.length > 1)
                                textOffset = Integer.parseInt(arr[1]);
                        } catch (Exception ignored) {
                        }
                    }
                }
            } else {
                tf = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
            }
        } else {
            tf = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        }

        return tf;
    }

    /**
     * Draws one line of text into a bitmap, because these remote views take text as images here.
     * The size is turned from dp to pixels first. The bitmap is as wide as the measured text plus
     * textOffset on each side, and it is textSize / 0.75 tall. The baseline sits at y = textSize,
     * which leaves a quarter of the height below it. For example, 18 dp at density 2 gives 36 px,
     * a height of 48, and 12 px under the baseline for descenders.
     */
    public Bitmap renderText(Context context, String text, String textColor, int textSize, Typeface tf, boolean bold, boolean textShadow) {
        textSize = dpToPx(context, textSize);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(tf);
        // textColor must be a string that Color.parseColor accepts, such as "#RRGGBB", or the call
        // throws IllegalArgumentException.
        paint.setColor(Color.parseColor(textColor));
        paint.setTextSize(textSize);
        paint.setFakeBoldText(bold);
        if (textShadow)
            paint.setShadowLayer(2f, 0f, 0.5f, getThemeColor(context, R.color.black));

        int width = (int) (paint.measureText(text) + textOffset * 2);
        int height = (int) (textSize / 0.75);
        // ARGB_4444 keeps an alpha channel, so the area around the glyphs stays transparent over
        // the widget background.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, textOffset, textSize, paint);

        return bitmap;
    }

    /**
     * The result is truncated toward zero: 17 dp at density 1.5 is 25.5 px, which becomes 25.
     */
    public int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * ContextCompat.getColor is used from API 23 on, and the older Resources.getColor call is used
     * below that.
     */
    public int getThemeColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            //noinspection deprecation
            return context.getResources().getColor(id);
        }
    }

    /**
     * Sets the tap action of one view. The config activity is used when launchConfig is set or no
     * package is given; it carries the widget's data URI, and setting it marks configIntent. Any
     * other package gets its launch intent from PackageManager, and that is null when the package
     * has no launcher activity, in which case no action is set. All pending intents use request
     * code 0 with FLAG_UPDATE_CURRENT. Config intents for different widgets stay apart only
     * because Intent.filterEquals compares their data URIs.
     */
    public void setClickIntent(Context context, String packageName, int viewId, RemoteViews remoteViews, boolean launchConfig, Uri data, boolean cancelPendingIntent) {

        // Intent to open configActivity
        boolean configIntent = false;
        Intent intent;
        try {
            if (launchConfig || packageName.contentEquals("")) {
                intent = new Intent(context, ActivityConfig.class);
                intent.setData(data);
                configIntent = true;
            } else {
                PackageManager pm = context.getPackageManager();
                intent = pm.getLaunchIntentForPackage(packageName);
            }

            if (intent != null) {
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                if (pendingIntent != null) {
                    // With cancelPendingIntent set, the config pending intent that matches this
                    // data is cancelled and no new one is attached. A launch intent for another
                    // app is always attached.
                    if (cancelPendingIntent && configIntent) {
                        // Cancel the config intent instead of attaching it
                        pendingIntent.cancel();
                    } else {
                        remoteViews.setOnClickPendingIntent(viewId, pendingIntent);
                    }
                }
            }
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Reads the sticky ACTION_BATTERY_CHANGED broadcast by registering a null receiver, so no
     * receiver is left registered. With no broadcast the level stays 100, and a broadcast without
     * a level gives 0. The text shows the level with "%". The icon is chosen in steps of ten: 0 to
     * 14 gives battery_10, 45 to 54 gives battery_50 (47 does), 85 to 94 gives battery_90, and 95
     * or more gives battery_full. The icon is then looked up in the theme's "bat/" folder as a
     * plain PNG.
     */
    public void setBatteryTextAndIconUri(Context context, RemoteViews remoteViews, String theme, boolean batteryText, Typeface typeface, String fontColor, int fontSize, boolean textShadow) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        Integer batteryLevel = 100;
        if (batteryStatus != null)
            batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

        if (batteryText) {
            Bitmap textBattery = renderText(context, batteryLevel.toString() + "%", fontColor, fontSize, typeface, false, textShadow);
            remoteViews.setImageViewBitmap(R.id.batterytext, textBattery);
        }

        remoteViews.setImageViewUri(R.id.batteryicon, getThemeImageUri(context, (batteryLevel.intValue() > -1 && batteryLevel.intValue() < 15 ? "battery_" + "10" : (batteryLevel < 25 ? "battery_" + "20" : (batteryLevel < 35 ? "battery_" + "30" : (batteryLevel < 45 ? "battery_" + "40" : (batteryLevel < 55 ? "battery_" + "50" : (batteryLevel < 65 ? "battery_" + "60" : (batteryLevel < 75 ? "battery_" + "70" : (batteryLevel < 85 ? "battery_" + "80" : (batteryLevel < 95 ? "battery_" + "90" : "battery_" + "full"))))))))), theme, "bat/", false));
    }

    /**
     * Uses the same level reading and the same icon steps as setBatteryTextAndIconUri. The icon,
     * however, always comes from the bundled drawable as a bitmap, and the theme folder is never
     * consulted.
     */
    public void setBatteryViews(Context context, RemoteViews remoteViews, boolean batteryText, Typeface typeface, String fontColor, int fontSize, boolean textShadow) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        Integer batteryLevel = 100;
        if (batteryStatus != null)
            batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

        if (batteryText) {
            Bitmap textBattery = renderText(context, batteryLevel.toString() + "%", fontColor, fontSize, typeface, false, textShadow);
            remoteViews.setImageViewBitmap(R.id.batterytext, textBattery);
        }

        remoteViews.setImageViewBitmap(R.id.batteryicon, getDrawableBitmap(context, (batteryLevel.intValue() > -1 && batteryLevel.intValue() < 15 ? "battery_" + "10" : (batteryLevel < 25 ? "battery_" + "20" : (batteryLevel < 35 ? "battery_" + "30" : (batteryLevel < 45 ? "battery_" + "40" : (batteryLevel < 55 ? "battery_" + "50" : (batteryLevel < 65 ? "battery_" + "60" : (batteryLevel < 75 ? "battery_" + "70" : (batteryLevel < 85 ? "battery_" + "80" : (batteryLevel < 95 ? "battery_" + "90" : "battery_" + "full")))))))))));
    }

    /**
     * Integer division truncates toward zero. 50 gives (18 * 5) / 9 = 10, 33 gives 5 / 9 = 0, and
     * 0 gives -160 / 9 = -17.
     */
    public int fahrenheitToCelsius(int fahrenheit) {
        return ((fahrenheit - 32) * 5) / 9;
    }

    /**
     * Rounds to the nearest whole number: 100 gives 1.45, which rounds to 1, and 700 gives 10.15,
     * which rounds to 10.
     */
    public int kpaToPsi(int kpa) {
        return Math.round(kpa * 0.014503774f);
    }

    public float inchesToMillimeters(float inches) {
        return inches * 25.4f;
    }

    /**
     * Expects space-separated text whose first token is a whole number. Unit setting 1 multiplies
     * that number by 1.61 and setting 2 multiplies it by 0.45, then the number is rounded and
     * followed by the matching entry of R.array.wind_units. The third token, if there is one, is
     * kept. For example, "10 x NE" with setting 1 becomes "16 <units[1]> NE". Setting 0, any other
     * setting, or a first token that is not a number returns the text unchanged.
     */
    public String convertWindSpeedText(String text, int windUnits, Context context) {
        if (windUnits != 0) {
            try {
                String[] split = text.split(" ");
                int speed = Integer.parseInt(split[0].trim());

                if (windUnits == 1) {
                    text = Integer.toString(Math.round(speed * 1.61f)) + " " + context.getResources().getStringArray(R.array.wind_units)[1];
                    if (split.length >= 3)
                        text += " " + split[2].trim();
                } else if (windUnits == 2) {
                    text = Integer.toString(Math.round(speed * 0.45f)) + " " + context.getResources().getStringArray(R.array.wind_units)[2];
                    if (split.length >= 3)
                        text += " " + split[2].trim();
                }
            } catch (Exception ignored) {
            }
        }

        return text;
    }

    /**
     * Parses the leading number in the same way as convertWindSpeedText. Setting 0 returns the
     * number as parsed, settings 1 and 2 return it scaled and rounded, and any other setting or a
     * parse failure gives 0. For example, "20 x" with setting 2 gives round(9.0) = 9.
     */
    public int parseWindSpeed(String text, int windUnits) {
        int speed;

        try {
            String[] split = text.split(" ");
            speed = Integer.parseInt(split[0].trim());
            if (windUnits != 0) {
                if (windUnits == 1) {
                    speed = Math.round(speed * 1.61f);
                } else if (windUnits == 2) {
                    speed = Math.round(speed * 0.45f);
                } else
                    speed = 0;
            }
        } catch (Exception ignored) {
            speed = 0;
        }

        return speed;

    }

    /**
     * Returns the third space-separated token only when the text has exactly three tokens, and ""
     * in every other case.
     */
    public String getThirdToken(String text) {
        String thirdToken = "";
        try {
            String[] split = text.split(" ");
            if (split.length == 3)
                thirdToken = split[2];
        } catch (Exception ignored) {
        }

        return thirdToken;
    }

    /**
     * Looks up the address for a location. The result is kept only when the lookup gives a
     * locality and both coordinates are numbers. It then writes the coordinates, city, country
     * code (or "" if there is none) and the time zone found for the coordinates into the locations
     * row with id 0. If anything in that write throws, null is returned, so a non-null result
     * always means the row was updated.
     */
    public LocationInfo resolveCityLocation(Location location, Context context) {
        LocationInfo info = null;
        try {
            info = tryLocate(new LocationInfo(location, context));
        } catch (Exception ignored) {}

        if (info != null && info.locality != null && !Double.isNaN(info.latitude) && !Double.isNaN(info.longitude)) {
            String countryCode = "";
            String city = info.locality;
            if (info.countryCode != null)
                countryCode = info.countryCode;

            double latitude = info.latitude;
            double longitude = info.longitude;

            ContentValues contentValues = new ContentValues();

            try {
                contentValues.clear();
                contentValues.put("lat", latitude);
                contentValues.put("lon", longitude);
                contentValues.put("city", city);
                contentValues.put("country", countryCode);
                if (!Double.isNaN(latitude) && !Double.isNaN(longitude)) {
                    String timeZone = TimeZoneLookup.getTimeZoneId(latitude, longitude);
                    contentValues.put("time_zone", timeZone);
                }
                context.getContentResolver().update(ContentUris.withAppendedId(LocationsContract.CONTENT_URI, 0L), contentValues, null, null);
            } catch (Exception ignored) {
                info = null;
            }


        }
        return info;
    }

    /**
     * The loop condition allows a single pass, so this makes one attempt at the address lookup. It
     * returns the same object when lookupAddress does not throw, and null when it does.
     */
    private LocationInfo tryLocate(LocationInfo info) {
        LocationInfo retVal = null;
        int counter = 0;

        while (retVal == null && counter < 1) {
            try {
                info.lookupAddress();
                retVal = info;
            } catch (Exception ignored) {}
            counter++;
        }
        return retVal;
    }
}
