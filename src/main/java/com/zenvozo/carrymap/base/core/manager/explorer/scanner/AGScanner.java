/*
 * Lists one ArcGIS REST services directory. scanSource trims the directory address, fetches it as
 * JSON and turns each entry of "folders" into an ARC_GIS Place. Each MapServer or ImageServer
 * entry of "services" becomes an item built by the factory. Child addresses start from the
 * services root, not the directory, since both lists are read as paths below that root. The two
 * lists are sorted by name separately and placed in one block, folders first. The root scan gives
 * no blocks.
 */
package com.zenvozo.carrymap.base.core.manager.explorer.scanner;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvozo.ade.core.util.code.Reduction;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Block;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Folder;
import com.zenvozo.carrymap.base.core.manager.explorer.item.Place;
import com.zenvozo.carrymap.base.core.manager.explorer.source.AGSource;
import com.zenvozo.carrymap.controls.core.explorer2.ItemFactory;
import com.zenvozo.carrymap.controls.core.explorer2.item.Item;
import com.zenvozo.carrymap.controls.core.explorer2.source.Source;
import com.zenvozo.web_utils.exception.ConnectionException;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Scanner of an ArcGIS server directory. It reads the directory from the server's REST answer: its
 * folders become places to browse further, its map and image services items to open.
 */
public class AGScanner extends Scanner {

    private static final long serialVersionUID = 8203914462516302017L;

    private static final String SERVICES_ROOT = "/rest/services";
    private static final int TIMEOUT = 15000;

    public AGScanner(ItemFactory itemFactory) {
        super(itemFactory);
    }

    /** A server directory has no root of its own. */
    @Override
    protected List<Block> scanRootFolder() {
        // With no blocks at the root, only scanSource on a given directory yields anything.
        return Collections.emptyList();
    }

    @Override
    protected List<Block> scanSource(Source source) throws Exception {
        String directory = trim(source.getPointer());
        JsonObject content = load(directory);
        // Example: for ".../arcgis/rest/services/Maps" the root is ".../arcgis/rest/services".
        String root = servicesRoot(directory);

        List<Item> folders = new ArrayList<>();
        List<Item> services = new ArrayList<>();
        // A missing or non-array "folders" counts as empty, so a directory with only services
        // still scans.
        JsonArray folderNames = content.has("folders") && content.get("folders").isJsonArray()
                ? content.getAsJsonArray("folders") : new JsonArray();
        for (JsonElement element : folderNames) {
            Reduction.assertThreadInterrupted();
            String folder = element.getAsString();
            String url = root + "/" + folder;
            // Example: folder "Utilities/Water" gets url root + "/Utilities/Water" and the name
            // "Water". A name without a slash is kept whole, since lastIndexOf gives -1.
            String name = folder.substring(folder.lastIndexOf('/') + 1);
            folders.add(new Place(new AGSource(url, AGSource.FOLDER_TYPE), Place.Type.ARC_GIS, name, url));
        }
        JsonArray serviceList = content.has("services") && content.get("services").isJsonArray()
                ? content.getAsJsonArray("services") : new JsonArray();
        for (JsonElement element : serviceList) {
            Reduction.assertThreadInterrupted();
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject service = element.getAsJsonObject();
            // A missing name or type gives null, and the check below skips that entry.
            String name = service.has("name") ? service.get("name").getAsString() : null;
            String type = service.has("type") ? service.get("type").getAsString() : null;
            // Only services that draw maps can be opened as layers.
            if (name == null || !("MapServer".equals(type) || "ImageServer".equals(type))) {
                continue;
            }
            // Example: name "Utilities/Water" with type "MapServer" gives root +
            // "/Utilities/Water/MapServer" with source type "ags". If the factory returns null,
            // the service is left out.
            Item item = itemFactory.build(new AGSource(root + "/" + name + "/" + type, "ags"));
            if (item != null) {
                services.add(item);
            }
        }
        // Sorting the two lists apart keeps every folder ahead of every service in the block.
        Collections.sort(folders, new Item.NameComparator());
        Collections.sort(services, new Item.NameComparator());

        // With no folder, the block's source is made from the block name, here the scanned
        // source's name.
        Block block = new Block(source.getName(), null, Folder.Type.UNKNOWN);
        block.addAll(folders);
        block.addAll(services);
        return Collections.singletonList(block);
    }

    private static String trim(String url) {
        // The query is cut first, then any number of trailing slashes, so "?f=json" can be
        // appended cleanly later.
        int query = url.indexOf('?');
        String result = query < 0 ? url : url.substring(0, query);
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    /** The address folders and services are named from: the directory up to "/rest/services". */
    private static String servicesRoot(String directory) {
        // The search runs on a lowercased copy, so "/REST/Services" matches too, but the cut is
        // made on the original and keeps its case. A directory without the marker is its own root.
        int index = directory.toLowerCase(Locale.ROOT).indexOf(SERVICES_ROOT);
        return index < 0 ? directory : directory.substring(0, index + SERVICES_ROOT.length());
    }

    private static JsonObject load(String directory) throws ConnectionException {
        HttpURLConnection connection = null;
        try {
            // "?f=json" asks the REST endpoint for JSON; trim has already removed any query the
            // address carried.
            connection = (HttpURLConnection) new URL(directory + "?f=json").openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any status other than 200 counts as a failed connection.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new ConnectionException();
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                JsonElement answer = JsonParser.parseReader(reader);
                // An array or a single value at the top also counts as a failed answer.
                if (!answer.isJsonObject()) {
                    throw new ConnectionException();
                }
                return answer.getAsJsonObject();
            }
        } catch (ConnectionException e) {
            // A ConnectionException thrown above passes through as it is.
            throw e;
        } catch (Exception e) {
            // Any other failure, such as a malformed address, an I/O error or unparsable JSON,
            // reaches callers as a ConnectionException.
            throw new ConnectionException();
        } finally {
            // Runs on success and on every failure, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
