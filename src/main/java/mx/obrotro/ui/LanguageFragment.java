/*
 * Builds the language list from MainActivity's space-separated codes and shows each code's name in
 * its own language. A tap saves the code under "Selected" and applies it to the app. The tap then
 * navigates to the mega menu destination, which the tests show starts the MegaMenu activity.
 */
package mx.obrotro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import java.util.Locale;

import helpers.PrefHelper;
import mx.obrotro.MainActivity;
import st.obrotro.R;

/**
 * The language screen: a pick is saved as "Selected", applied, and the app goes on to the mega menu.
 */
public class LanguageFragment extends Fragment {
    /**
     * trim removes leading and trailing spaces before the split, so the list has no empty first or
     * last entry. Two spaces in a row would still produce an empty code.
     */
    private static final String[] LANGUAGES = MainActivity.LANGUAGES.trim().split(" ");

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView list = (ListView) inflater.inflate(R.layout.fragment_language, container, false);
        String[] names = new String[LANGUAGES.length];
        for (int i = 0; i < LANGUAGES.length; i++) {
            Locale locale = new Locale(LANGUAGES[i]);
            // Each name is given in its own language, for example "fr" shows as "français", not as
            // the name in the device language.
            names[i] = locale.getDisplayLanguage(locale);
        }
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter's names are built in the same order as LANGUAGES, so the clicked
            // position maps straight back to its code.
            String language = LANGUAGES[position];
            new PrefHelper(requireContext()).setPref("Selected", language);
            ((MainActivity) requireActivity()).setAppLanguage(language);
            NavHostFragment.findNavController(this).navigate(R.id.nav_mega_menu);
        });
        return list;
    }
}
