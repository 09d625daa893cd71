/*
 * Lists each entry of the dictionary folder by name in a ListView built in code. The File objects
 * in folders are kept at the same positions as the adapter's rows. A confirmed long press deletes
 * the entry recursively and then rebuilds both lists from the disk.
 */
package com.android.inputmethod.dictionarypack;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.prefs.DictionaryPaths;

/** The dictionaries on the device, one per language folder; a long press deletes one. */
public class DictionarySettingsActivity extends Activity {
    private final List<File> folders = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Dictionaries");
        final ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            // When the folder is empty, the only row is the placeholder text, which has no File,
            // so its long press is left unhandled.
            if (position >= folders.size()) return false;
            final File folder = folders.get(position);
            new AlertDialog.Builder(this).setMessage("Delete the " + folder.getName() + " dictionary?")
                    .setPositiveButton("Delete", (d, w) -> {
                        delete(folder);
                        reload();
                    }).setNegativeButton("Cancel", null).show();
            return true;
        });
        setContentView(list);
        reload();
    }

    private void reload() {
        // Both lists are cleared together so that row positions keep matching the folders list.
        folders.clear();
        adapter.clear();
        // listFiles returns null when the folder is missing or unreadable, and that case ends the
        // same as an empty folder, with the placeholder row.
        final File[] files = new File(DictionaryPaths.getDictionaryDir(this)).listFiles();
        if (files != null) {
            for (File f : files) {
                folders.add(f);
                adapter.add(f.getName());
            }
        }
        if (folders.isEmpty()) adapter.add("No dictionary downloaded yet");
    }

    private static void delete(File file) {
        final File[] children = file.listFiles();
        // Children are deleted first because File.delete removes only an empty folder. A failed
        // deletion is not reported and simply shows up again on reload.
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
