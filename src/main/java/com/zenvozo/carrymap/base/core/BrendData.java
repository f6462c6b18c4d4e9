/*
 * Describes one brand as a fixed bundle of small nested holder objects, which create assembles
 * from the app's own strings, colours, drawables and raw resources. Callers read each part through
 * a getter; create leaves the first-session library tab null and sets the deep link base to null
 * when its string is not a valid URL. Some nested types also act on their data. Help starts
 * PDFActivity with the asset name under TemplateActivity's parameter key, and ImagesSet maps a
 * stored resource name back to one of its own ids. Author builds and checks author suffixes for
 * file names, and DefaultGPKG picks a template layer by geometry.
 */
package com.zenvozo.carrymap.base.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.Toast;

import com.zenvozo.ade.core.validation.validator.Result;
import com.zenvozo.ade.core.validation.validator.Validator;
import com.zenvozo.carrymap.R;
import com.zenvozo.carrymap.base.TemplateActivity;
import com.zenvozo.carrymap.base.ui.screen.explorer.CatalogType;
import com.zenvozo.carrymap.base.ui.screen.pdf.PDFActivity;
import com.zenvozo.carrymap.sdk.geometry.Geometry;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What one brand of the app is made of: its name, pictures, colours, links and the data it ships.
 * Parts a brand does not offer are null.
 */
public class BrendData {

    /**
     * create passes this same value again as gpxCreatorName, so the two match in the built brand.
     */
    private final String appName;
    private final Help help;
    private final MapPurchase mapPurchase;
    /**
     * A string resource id, not the text itself; create passes R.string.msg_file_imported.
     */
    private final int importFileTextRID;
    /**
     * create passes null here, so callers must handle a missing tab.
     */
    private final CatalogType libraryTabForFirstSession;
    private final Gallery gallery;
    private final Settings settings;
    /**
     * create builds this set with DrawData(48.0, 48.0); myLocationIcons gets null DrawData and so
     * uses the default placement.
     */
    private final ImagesSet markerImages;
    private final ImagesSet myLocationIcons;
    private final Style style;
    private final ResourcesToCopy resourcesToCopy;
    private final Catalog catalog;
    /**
     * Null when the deep_link_base string does not parse as a URL; see the catch in create.
     */
    private final URL deepLinkBase;
    private final String gpxCreatorName;

    /**
     * Stores each argument as given, with no checks and no copies; any part may be null, and the
     * nested objects are shared with the caller.
     */
    public BrendData(String appName, Help help, MapPurchase mapPurchase, int importFileTextRID,
                     CatalogType libraryTabForFirstSession, Gallery gallery, Settings settings,
                     ImagesSet markerImages, ImagesSet myLocationIcons, Style style,
                     ResourcesToCopy resourcesToCopy, Catalog catalog, URL deepLinkBase,
                     String gpxCreatorName) {
        this.appName = appName;
        this.help = help;
        this.mapPurchase = mapPurchase;
        this.importFileTextRID = importFileTextRID;
        this.libraryTabForFirstSession = libraryTabForFirstSession;
        this.gallery = gallery;
        this.settings = settings;
        this.markerImages = markerImages;
        this.myLocationIcons = myLocationIcons;
        this.style = style;
        this.resourcesToCopy = resourcesToCopy;
        this.catalog = catalog;
        this.deepLinkBase = deepLinkBase;
        this.gpxCreatorName = gpxCreatorName;
    }

    /**
     * The brand built from this app's own resources: the default GeoPackage, the deep link base,
     * the gallery address, the map shop (orders page and purchase list) and the author setting are
     * resources, the help document an asset.
     */
    public static BrendData create(Context context) {
        String appName = context.getString(R.string.app_name);
        // Seven pushpin images. Order matters, because getBitmap and getRid fall back to the first
        // entry, img_pushpin_marker_01, when a stored name does not match.
        ImagesSet markers = new ImagesSet(Arrays.asList(
                R.drawable.img_pushpin_marker_01, R.drawable.img_pushpin_marker_02,
                R.drawable.img_pushpin_marker_03, R.drawable.img_pushpin_marker_04,
                R.drawable.img_pushpin_marker_05, R.drawable.img_pushpin_marker_06,
                R.drawable.img_pushpin_marker_07),
                new ImagesSet.DrawData(48.0, 48.0));
        // Fifteen location icons with null DrawData, so getDrawData on this set returns null.
        ImagesSet myLocation = new ImagesSet(Arrays.asList(
                R.drawable.img_my_location_01, R.drawable.img_my_location_02,
                R.drawable.img_my_location_03, R.drawable.img_my_location_04,
                R.drawable.img_my_location_05, R.drawable.img_my_location_06,
                R.drawable.img_my_location_07, R.drawable.img_my_location_08,
                R.drawable.img_my_location_09, R.drawable.img_my_location_10,
                R.drawable.img_my_location_11, R.drawable.img_my_location_12,
                R.drawable.img_my_location_13, R.drawable.img_my_location_14,
                R.drawable.img_my_location_15),
                null);
        // The foreground palette comes first, then the background palette; Palette arguments are
        // control, marked, attention and disabled. In the background palette, control and disabled
        // both take bg_btn_map, so a disabled button keeps the plain button colour and only its
        // icon tint changes.
        Style style = new Style(new Style.Colors(
                new Style.Palette(context.getColor(R.color.color_action_icon),
                        context.getColor(R.color.color_white),
                        context.getColor(R.color.color_white),
                        context.getColor(R.color.color_grey_light)),
                new Style.Palette(context.getColor(R.color.bg_btn_map),
                        context.getColor(R.color.color_accent),
                        context.getColor(R.color.color_error),
                        context.getColor(R.color.bg_btn_map))));
        URL deepLinkBase;
        try {
            // A malformed deep_link_base does not stop the brand from being built. The exception
            // is caught and the base becomes null, which getDeepLinkBase then returns.
            deepLinkBase = new URL(context.getString(R.string.deep_link_base));
        } catch (MalformedURLException e) {
            deepLinkBase = null;
        }
        // The icon drawable is loaded once here and shared by everything that reads the purchase
        // part.
        MapPurchase purchase = new MapPurchase(context.getString(R.string.my_orders_url),
                R.raw.purchases, context.getDrawable(R.drawable.img_action_open_as));
        // Arguments follow the constructor's order. The help asset is help.pdf, the first-session
        // tab is null, and appName appears twice, as the name and as the GPX creator. DefaultGPKG
        // gets the layer names for points, lines, polygons and tracks in that order.
        return new BrendData(appName, new Help("help.pdf"), purchase, R.string.msg_file_imported,
                null, new Gallery(context.getString(R.string.gallery_url)),
                new Settings(new Settings.Author(context.getString(R.string.settings_section_author_title),
                        context.getString(R.string.settings_author_field))), markers, myLocation, style,
                new ResourcesToCopy(new DefaultGPKG(R.raw.default_gpkg, "Default.gpkg",
                        "Points", "Lines", "Polygons", "Tracks")),
                new Catalog(R.drawable.img_catalog_file_layer, R.drawable.img_catalog_directory),
                deepLinkBase, appName);
    }

    public String getAppName() {
        return appName;
    }

    public Help getHelp() {
        return help;
    }

    public MapPurchase getMapPurchase() {
        return mapPurchase;
    }

    public int getImportFileTextRID() {
        return importFileTextRID;
    }

    /**
     * May be null; the brand from create has no first-session tab.
     */
    public CatalogType getLibraryTabForFirstSession() {
        return libraryTabForFirstSession;
    }

    public Gallery getGallery() {
        return gallery;
    }

    public Settings getSettings() {
        return settings;
    }

    public ImagesSet getMarkerImages() {
        return markerImages;
    }

    public ImagesSet getMyLocationIcons() {
        return myLocationIcons;
    }

    public Style getStyle() {
        return style;
    }

    public ResourcesToCopy getResourcesToCopy() {
        return resourcesToCopy;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    /**
     * Null when deep_link_base was not a valid URL.
     */
    public URL getDeepLinkBase() {
        return deepLinkBase;
    }

    public String getGpxCreatorName() {
        return gpxCreatorName;
    }

    /**
     * The brand's help document, a PDF among the app's assets, shown in {@link PDFActivity}.
     */
    public static class Help {
        /**
         * A null asset name makes presentFrom show a message instead of opening anything.
         */
        private final String assetName;

        public Help(String assetName) {
            this.assetName = assetName;
        }

        /**
         * With no asset name, this shows msg_url_not_specified as a short toast and returns.
         * Otherwise it starts PDFActivity with an ASSET parameters object under
         * KEY_INTENT_PARAMETERS, which TemplateActivity reads back in onPostFindViews and hands to
         * onParametersDidLoad.
         */
        public void presentFrom(Activity activity) {
            if (assetName == null) {
                Toast.makeText(activity, R.string.msg_url_not_specified, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(activity, PDFActivity.class);
            intent.putExtra(TemplateActivity.KEY_INTENT_PARAMETERS, new PDFActivity.Parameters.ASSET(assetName));
            activity.startActivity(intent);
        }
    }

    /**
     * Address of the brand's map gallery catalogue.
     */
    public static class Gallery {
        /**
         * Kept exactly as given; create reads gallery_url without parsing it, unlike the deep link
         * base, so a bad value shows up only where it is used.
         */
        private final String url;

        public Gallery(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * The settings sections the brand adds; only the author section is held.
     */
    public static class Settings {
        private final Author author;

        public Settings(Author author) {
            this.author = author;
        }

        /**
         * Null when the brand has no author setting.
         */
        public Author getAuthor() {
            return author;
        }

        /**
         * The author written into created features and shared file names.
         *
         * @param title title of the settings section
         * @param field name of the feature field that holds the author
         */
        public static class Author {
            private final String title;
            private final String field;

            public Author(String title, String field) {
                this.title = title;
                this.field = field;
            }

            public String getTitle() {
                return title;
            }

            public String getField() {
                return field;
            }

            /**
             * "name" with an author becomes "name_author"; a blank author leaves the name as is.
             */
            public static String getFileName(String name, String author) {
                // Example: name "track" with author "  walker " gives "track_walker", because the
                // author is trimmed first. A null, empty or whitespace-only author returns the
                // name unchanged.
                if (author == null || author.trim().isEmpty()) return name;
                return name + "_" + author.trim();
            }

            /**
             * An author is valid when it is not blank and holds no character a file name can't.
             */
            public static class AuthorValidator implements Validator<String> {
                /**
                 * The characters refused in an author are backslash, slash, colon, asterisk,
                 * question mark, double quote, the two angle brackets and pipe.
                 */
                private static final String FORBIDDEN = "\\/:*?\"<>|";

                @Override
                public Result validate(String value) {
                    // Null, empty and whitespace-only values are invalid before any character is
                    // looked at.
                    if (value == null || value.trim().isEmpty()) return Result.invalid();
                    // Every character of the untrimmed value is checked, so a control character
                    // such as a tab or newline fails anywhere. Spaces pass: "a b" is valid, while
                    // "a/b" is not.
                    for (int i = 0; i < value.length(); i++) {
                        char c = value.charAt(i);
                        if (FORBIDDEN.indexOf(c) >= 0 || Character.isISOControl(c)) return Result.invalid();
                    }
                    return Result.valid();
                }
            }
        }
    }

    /**
     * A set of drawable images the user picks one from, stored by resource name.
     */
    public static class ImagesSet {
        /**
         * A read-only copy of the ids passed in, so later changes to the caller's list do not
         * reach it. An empty list makes get(0) in getBitmap and getRid throw
         * IndexOutOfBoundsException.
         */
        public final List<Integer> rids;
        private final DrawData drawData;

        public ImagesSet(List<Integer> rids, DrawData drawData) {
            this.rids = Collections.unmodifiableList(new ArrayList<>(rids));
            this.drawData = drawData;
        }

        /**
         * How the image is placed on the map, or null for the default placement.
         */
        public DrawData getDrawData() {
            return drawData;
        }

        /**
         * The image stored under the full resource name; the first image when the name is
         * unknown or null.
         */
        public Bitmap getBitmap(String resourceName) {
            // Starts from the first id and switches only when the name resolves to an id in this
            // set. With null type and package, getIdentifier needs the full
            // "package:drawable/name" form and returns 0 when nothing matches; 0 is never a
            // resource id, so the first image is used.
            int rid = rids.get(0);
            if (resourceName != null) {
                Context context = com.zenvozo.ade.core.ADE.getContext();
                int id = context.getResources().getIdentifier(resourceName, null, null);
                if (rids.contains(id)) rid = id;
            }
            // SVGUtils.getBitmap draws a new bitmap at the drawable's own size on each call;
            // nothing is cached here.
            return SVGUtils.getBitmap(rid);
        }

        /**
         * Uses the same name-to-id lookup and first-id fallback as getBitmap, but returns the id
         * instead of drawing a bitmap.
         */
        public int getRid(String resourceName) {
            if (resourceName != null) {
                Context context = com.zenvozo.ade.core.ADE.getContext();
                int id = context.getResources().getIdentifier(resourceName, null, null);
                if (rids.contains(id)) return id;
            }
            return rids.get(0);
        }

        public static class DrawData {
            private final double size;
            private final double yOffset;

            public DrawData(double size, double yOffset) {
                this.size = size;
                this.yOffset = yOffset;
            }

            public double getSize() {
                return size;
            }

            public double getYOffset() {
                return yOffset;
            }
        }
    }

    /**
     * How the target bar shows the way to a target.
     */
    public static class Target {
        private final boolean needsAzimuth;

        public Target(boolean needsAzimuth) {
            this.needsAzimuth = needsAzimuth;
        }

        public boolean getNeedsAzimuth() {
            return needsAzimuth;
        }
    }

    public static class Style {
        private final Colors colors;

        public Style(Colors colors) {
            this.colors = colors;
        }

        public Colors getColors() {
            return colors;
        }

        public static class Colors {
            /**
             * IconImages uses the foreground palette to tint icons and the background palette to
             * fill the button under them.
             */
            private final Palette foreground;
            private final Palette background;

            public Colors(Palette foreground, Palette background) {
                this.foreground = foreground;
                this.background = background;
            }

            public Palette getForeground() {
                return foreground;
            }

            public Palette getBackground() {
                return background;
            }
        }

        /**
         * One colour for each icon style.
         */
        public static class Palette {
            /**
             * ARGB colour ints as returned by Context.getColor in create, one for each icon style.
             */
            private final int control;
            private final int marked;
            private final int attention;
            private final int disabled;

            public Palette(int control, int marked, int attention, int disabled) {
                this.control = control;
                this.marked = marked;
                this.attention = attention;
                this.disabled = disabled;
            }

            public int getControl() {
                return control;
            }

            /**
             * Same as control; named for the plain background of buttons.
             */
            public int getBase() {
                return control;
            }

            public int getMarked() {
                return marked;
            }

            public int getAttention() {
                return attention;
            }

            public int getDisabled() {
                return disabled;
            }
        }
    }

    /**
     * Data copied out of the app's resources on first start.
     */
    public static class ResourcesToCopy {
        private final DefaultGPKG defaultGPKG;

        public ResourcesToCopy(DefaultGPKG defaultGPKG) {
            this.defaultGPKG = defaultGPKG;
        }

        public DefaultGPKG getDefaultGPKG() {
            return defaultGPKG;
        }
    }

    /**
     * The GeoPackage the user's own features go into, with its template layers by geometry.
     */
    public static class DefaultGPKG {
        private final int rid;
        private final String fileName;
        private final String pointLayer;
        private final String lineLayer;
        private final String polygonLayer;
        private final String trackLayer;

        public DefaultGPKG(int rid, String fileName, String pointLayer, String lineLayer,
                           String polygonLayer, String trackLayer) {
            this.rid = rid;
            this.fileName = fileName;
            this.pointLayer = pointLayer;
            this.lineLayer = lineLayer;
            this.polygonLayer = polygonLayer;
            this.trackLayer = trackLayer;
        }

        public int getRid() {
            return rid;
        }

        public String getFileName() {
            return fileName;
        }

        /**
         * The track flag wins over the geometry: with create's brand, getLayerName(POLYLINE, true)
         * returns "Tracks". Otherwise POINT gives pointLayer, POLYLINE gives lineLayer, and every
         * other type gives polygonLayer. A null type with isTrack false throws
         * NullPointerException in the switch.
         */
        public String getLayerName(Geometry.Type type, boolean isTrack) {
            if (isTrack) return trackLayer;
            switch (type) {
                case POINT:
                    return pointLayer;
                case POLYLINE:
                    return lineLayer;
                default:
                    return polygonLayer;
            }
        }
    }

    /**
     * Pictures shown for catalogue items that have no preview of their own.
     */
    public static class Catalog {
        /**
         * create passes img_catalog_file_layer for cmfRID and img_catalog_directory for
         * projectRID.
         */
        private final int cmfRID;
        private final int projectRID;

        public Catalog(int cmfRID, int projectRID) {
            this.cmfRID = cmfRID;
            this.projectRID = projectRID;
        }

        public int getCmfRID() {
            return cmfRID;
        }

        public int getProjectRID() {
            return projectRID;
        }
    }
}
