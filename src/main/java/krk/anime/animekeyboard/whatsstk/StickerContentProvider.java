/*
 * Serves sticker pack data to another app as a content provider and reads everything from disk on
 * each call. query and openAssetFile match the URI with MATCHER. They find packs through
 * loadAllPacks or findPack, which parse each folder's contents.json through loadFromDirectory. The
 * answer is MatrixCursor rows or a read-only file descriptor. No pack list is kept, so each answer
 * reflects the folders at that moment and each lookup reparses every pack, while insert, delete
 * and update reject every call.
 */
package krk.anime.animekeyboard.whatsstk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import stickerpack.StickerPack;
import stickerpack.StickerPackUtils;

/**
 * Hands this app's sticker packs to WhatsApp. A pack is a folder with a contents.json (WhatsApp's
 * pack description) and a sub folder named after the pack identifier that holds the tray icon and
 * the stickers. The packs are the user's own pack (AppConfig.getStickerPackDir()) and the
 * downloaded packs under AppConfig.getStickersDir().
 */
public class StickerContentProvider extends ContentProvider {
    /**
     * Used by the screens to read a pack folder; reading needs no provider state.
     */
    public static final StickerContentProvider INSTANCE = new StickerContentProvider();

    public static final int METADATA = 1;
    public static final int METADATA_SINGLE = 2;
    public static final int STICKERS = 3;
    public static final int STICKER_FILE = 4;
    /**
     * With NO_MATCH, any unregistered path returns -1, which query rejects and getType answers
     * with null.
     */
    public static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = StickerPackUtils.AUTHORITY;
        MATCHER.addURI(authority, "metadata", METADATA);
        MATCHER.addURI(authority, "metadata/*", METADATA_SINGLE);
        MATCHER.addURI(authority, "stickers/*", STICKERS);
        // Two wildcards, the pack identifier and then the file name, which openAssetFile reads as
        // path segments 1 and 2.
        MATCHER.addURI(authority, "stickers_asset/*/*", STICKER_FILE);
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up, since every request reads the files again.
        return true;
    }

    /**
     * Reads the first pack described by dir/contents.json.
     */
    public StickerPack loadFromDirectory(String dir) throws IOException, JSONException {
        File directory = new File(dir);
        // Throws IOException when contents.json is missing or unreadable, and JSONException when
        // it is malformed or has no sticker_packs entry.
        JSONObject contents = new JSONObject(org.apache.commons.io.FileUtils.readFileToString(new File(directory, "contents.json"), "UTF-8"));
        // Only index 0 is read; any further packs in the same file are ignored.
        JSONObject json = contents.getJSONArray("sticker_packs").getJSONObject(0);
        StickerPack pack = new StickerPack();
        pack.directory = directory;
        pack.identifier = json.getString("identifier");
        pack.name = json.getString("name");
        // optString returns "" for absent fields, so missing optional fields become empty strings
        // rather than null.
        pack.publisher = json.optString("publisher");
        pack.trayImageFile = json.optString("tray_image_file");
        pack.publisherEmail = json.optString("publisher_email");
        pack.publisherWebsite = json.optString("publisher_website");
        pack.privacyPolicyWebsite = json.optString("privacy_policy_website");
        pack.licenseAgreementWebsite = json.optString("license_agreement_website");
        // An absent version defaults to "1".
        pack.imageDataVersion = json.optString("image_data_version", "1");
        pack.avoidCache = json.optBoolean("avoid_cache", false);
        pack.animatedStickerPack = json.optBoolean("animated_sticker_pack", false);
        JSONArray stickers = json.optJSONArray("stickers");
        // A pack without a stickers array loads with no stickers instead of failing.
        for (int i = 0; stickers != null && i < stickers.length(); i++) {
            JSONObject item = stickers.getJSONObject(i);
            StickerPack.Sticker sticker = new StickerPack.Sticker();
            // image_file is required, so one sticker without it fails the whole pack.
            sticker.imageFileName = item.getString("image_file");
            JSONArray emojis = item.optJSONArray("emojis");
            for (int j = 0; emojis != null && j < emojis.length(); j++) {
                sticker.emojis.add(emojis.getString(j));
            }
            pack.stickers.add(sticker);
        }
        return pack;
    }

    /**
     * Every pack that can be read; unreadable folders are skipped.
     */
    public List<StickerPack> loadAllPacks() {
        List<File> dirs = new ArrayList<>();
        // The user's own pack folder is tried first, so when readable it leads the list.
        dirs.add(new File(AppConfig.getStickerPackDir()));
        // listFiles returns null when the folder is missing or cannot be listed; then only the
        // user's pack folder is tried.
        File[] downloaded = new File(AppConfig.getStickersDir()).listFiles();
        if (downloaded != null) {
            for (File f : downloaded) {
                if (f.isDirectory()) dirs.add(f);
            }
        }
        List<StickerPack> packs = new ArrayList<>();
        for (File dir : dirs) {
            // A failure on one folder only drops that pack, so the rest are still returned.
            try {
                packs.add(loadFromDirectory(dir.getPath()));
            } catch (Exception ignored) {
            }
        }
        return packs;
    }

    public StickerPack findPack(String identifier) {
        // A linear scan over freshly loaded packs where the first match wins, so with duplicate
        // identifiers the user's own pack is found first; returns null when none match.
        for (StickerPack pack : loadAllPacks()) {
            if (pack.identifier.equals(identifier)) return pack;
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case METADATA:
                return packCursor(loadAllPacks());
            case METADATA_SINGLE: {
                List<StickerPack> packs = new ArrayList<>();
                // The last path segment is the identifier; an unknown one yields an empty cursor,
                // not an error.
                StickerPack pack = findPack(uri.getLastPathSegment());
                if (pack != null) packs.add(pack);
                return packCursor(packs);
            }
            case STICKERS: {
                MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_file_name", "sticker_emoji"});
                StickerPack pack = findPack(uri.getLastPathSegment());
                if (pack != null) {
                    for (StickerPack.Sticker sticker : pack.stickers) {
                        // Emojis are joined with commas, so ["a","b"] gives "a,b" and an empty
                        // list gives "".
                        cursor.addRow(new Object[]{sticker.imageFileName, android.text.TextUtils.join(",", sticker.emojis)});
                    }
                }
                return cursor;
            }
            default:
                // Any URI MATCHER does not know, including the sticker file path, is rejected
                // here.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    public Cursor packCursor(List<StickerPack> packs) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"sticker_pack_identifier", "sticker_pack_name",
                "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link",
                "sticker_pack_publisher_email", "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website",
                "sticker_pack_license_agreement_website", "image_data_version", "whatsapp_will_not_cache_stickers",
                "animated_sticker_pack"});
        for (StickerPack pack : packs) {
            // The two store link columns are always empty strings, and the two booleans become the
            // integers 1 or 0.
            cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, pack.trayImageFile, "", "",
                    pack.publisherEmail, pack.publisherWebsite, pack.privacyPolicyWebsite, pack.licenseAgreementWebsite,
                    pack.imageDataVersion, pack.avoidCache ? 1 : 0, pack.animatedStickerPack ? 1 : 0});
        }
        return cursor;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        // Checked before the segments are read, so a shorter path never reaches the index reads
        // below.
        if (MATCHER.match(uri) != STICKER_FILE) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        // Segment 0 is "stickers_asset", 1 the pack identifier and 2 the file name.
        StickerPack pack = findPack(segments.get(1));
        if (pack == null) {
            throw new FileNotFoundException("No pack " + segments.get(1));
        }
        // Only a name without a path, so nothing outside the pack folder can be read.
        File file = new File(pack.getFilesDir(), new File(segments.get(2)).getName());
        // The file is opened read-only and whole from offset 0; ParcelFileDescriptor.open throws
        // FileNotFoundException when the file does not exist.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
                AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA:
                return "vnd.android.cursor.dir/vnd." + StickerPackUtils.AUTHORITY + ".metadata";
            case METADATA_SINGLE:
                return "vnd.android.cursor.item/vnd." + StickerPackUtils.AUTHORITY + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + StickerPackUtils.AUTHORITY + ".stickers";
            case STICKER_FILE:
                // The type goes by extension: a name ending in ".png" is image/png and anything
                // else is image/webp.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Packs change only through their folders on disk, so this provider takes no writes.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
