/*
 * Checks the "sticker_update" run of DownloadService against the content server. The cats and dogs
 * packs are installed from their zips, and snapshots of files that must not change are taken. The
 * service is then started and the test waits until cats' parsed package.json reports version 2.
 * Afterwards cats' package.json and new sticker 2 must match the served files byte for byte. Cats'
 * sticker 1 and dogs' package.json must be unchanged, and the stickers dir must still hold just
 * the two pack folders.
 */
package krk.anime.animekeyboard.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.prefs.StickerManager;
import archive.ZipUtils;
import config.AppConfig;
import krk.anime.animekeyboard.ContentServerRule;
import krk.anime.animekeyboard.NewProcessRule;
import krk.anime.animekeyboard.TestSupport;

/** The sticker update that the local sticker tab asks for each time it opens. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();
    @Rule
    public final ContentServerRule server = new ContentServerRule();

    @Test
    public void theServerSaysWhichInstalledPackChangedAndOnlyItsChangedStickerIsFetched() throws Exception {
        FileUtils.deleteDirectory(new File(AppConfig.getStickersDir())); // external files outlive a test: only these two packs
        for (String pack : new String[]{"cats", "dogs"}) {
            ZipUtils.extract("stubs/server/content/Sticker/" + pack + ".zip", AppConfig.getStickersDir(), "");
        }
        File cats = new File(AppConfig.getStickersDir(), "cats"), dogs = new File(AppConfig.getStickersDir(), "dogs");
        // These bytes are read before the update, so the comparisons at the end can prove the
        // files were left alone.
        byte[] dogsBefore = FileUtils.readFileToByteArray(new File(dogs, "package.json"));
        byte[] catsOne = FileUtils.readFileToByteArray(new File(cats, "stickers/1.webp"));

        Intent update = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class).putExtra("type", "sticker_update");
        Robolectric.buildService(DownloadService.class, update).create().startCommand(0, 1);
        // parseStickerInfo is null-checked before its version is read. The wait ends once the
        // version is 2, or gives up after 10000 ms.
        TestSupport.idleUntil(() -> StickerManager.parseStickerInfo(cats) != null && StickerManager.parseStickerInfo(cats).getInfo().getVersion() == 2, 10000);

        // the installed packs are version 1; the served cats/package.json is version 2 (dogs' is still 1)
        assertArrayEquals(FileUtils.readFileToByteArray(new File("stubs/server/content/Sticker/cats/package.json")),
                FileUtils.readFileToByteArray(new File(cats, "package.json")));
        // The new sticker must equal the served cats/v2/2.webp.
        assertArrayEquals(FileUtils.readFileToByteArray(new File("stubs/server/content/Sticker/cats/v2/2.webp")),
                FileUtils.readFileToByteArray(new File(cats, "stickers/2.webp")));
        assertArrayEquals(catsOne, FileUtils.readFileToByteArray(new File(cats, "stickers/1.webp")));
        assertArrayEquals(dogsBefore, FileUtils.readFileToByteArray(new File(dogs, "package.json")));
        // Exactly two entries: the update adds nothing beside the two packs.
        assertEquals(2, new File(AppConfig.getStickersDir()).list().length);
    }
}
