/*
 * Builds the list of font names handed to FontListAdapter2: "Default" first, then one name for
 * each further entry of AppConstants.fontAssetPaths. So row i of the list matches path index i.
 */
package keypad.settings.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;

import krk.anime.animekeyboard.AppConstants;
import torneza.adapter.FontListAdapter2;

/** The keyboard font: the bundled fonts, each shown in itself; a tap makes it the key font. */
public class FontSettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ArrayList<String> names = new ArrayList<>();
        names.add("Default");
        // Starts at 1 because index 0 is shown as "Default", not by its file name.
        for (int i = 1; i < AppConstants.fontAssetPaths.length; i++) {
            final String file = new File(AppConstants.fontAssetPaths[i]).getName();
            // Drops only the last extension, so fonts/Comic.Sans.ttf gives Comic.Sans. A name
            // without a dot is kept whole.
            names.add(file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file);
        }
        final ListView list = new ListView(requireContext());
        list.setAdapter(new FontListAdapter2(requireContext(), names));
        return list;
    }
}
