/*
 * Checks FbbFileSystem.initialize when both storage permissions are granted and the initialized
 * flag is already stored through Logger.putBoolean. The callback's onInitializeResult must then
 * arrive exactly once, with shouldRestartSticker false and shouldContinueInitializingSticker true.
 */
package com.cyrirex.boilerplate.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.Logger;
import krk.anime.animekeyboard.NewProcessRule;

/** The editor's file system set-up, once it has been done. */
@RunWith(RobolectricTestRunner.class)
public class FbbFileSystemTest {
    @Rule
    public final NewProcessRule process = new NewProcessRule();

    @Test
    public void aSetUpFileSystemAnswersEachCallOnceToGoOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The stored flag is what makes this the already-set-up case.
        Logger.putBoolean(app, FbbFileSystem.FILE_SYSTEM_INITIALIZED_KEY, true);
        // A list rather than a single value, so a second or repeated call shows up as an extra
        // entry and fails the equality check.
        List<String> results = new ArrayList<>();
        FbbFileSystem.initialize(app, new FbbFileSystem.FileSystemInitCallback() {
            @Override
            public void onInitializeResult(boolean shouldRestartSticker, boolean shouldContinueInitializingSticker) {
                results.add(shouldRestartSticker + ", " + shouldContinueInitializingSticker);
            }

            @Override
            public void onInitializeStart() {
            }
        });
        // Checked right after initialize returns with no looper idling, so the result must be
        // delivered on the calling thread before the call returns.
        assertEquals(Collections.singletonList("false, true"), results);
    }
}
