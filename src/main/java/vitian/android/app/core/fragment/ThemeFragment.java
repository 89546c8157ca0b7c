/*
 * The layout root must be a ViewGroup whose first five children are the buttons, in order for
 * colors 1 to 5. Theme 5 also gets the d_bg background.
 */
package vitian.android.app.core.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import edu.gallavo.vtop.androidapp.R;

/** Five theme buttons; a pick is saved as "color" (1..5) and the activity is recreated in it. */
public final class ThemeFragment extends Fragment {
    public ThemeFragment() {
        super(R.layout.fragment_theme);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        SharedPreferences prefs = requireContext().getSharedPreferences("VITianAnd", Context.MODE_PRIVATE);
        if (prefs.getInt("color", 0) == 5) {
            view.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.d_bg));
        }
        for (int i = 0; i < 5; i++) {
            // Copied on each pass so every lambda keeps its own value: child 0 saves 1 and child 4
            // saves 5.
            int color = i + 1;
            ((ViewGroup) view).getChildAt(i).setOnClickListener(v -> {
                // apply updates the in-memory prefs at once, so the recreated activity already
                // reads the new color.
                prefs.edit().putInt("color", color).apply();
                requireActivity().recreate();
            });
        }
    }
}
