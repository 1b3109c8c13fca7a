/*
 * Builds an empty-state view entirely from its arguments. newInstance packs the texts, the icon,
 * the background colour, the flags and the button's intent into a Bundle, and onCreateView binds
 * the views with ButterKnife and applies each value. When the button is clicked, it reads the
 * intent from those same arguments and may also finish the host activity.
 */
package com.velrivel.android.consumer.fragments.noresults;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velrivel.android.consumer.R;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * The "nothing here" view of a screen: an icon, a message with a hint below it, and optionally a button that opens
 * the given screen, or the app's system settings when none is given.
 */
public class NoResultsFragment extends Fragment {
    /**
     * These views are set by ButterKnife.bind in onCreateView and are null before it.
     */
    @BindView(R.id.icon)
    ImageView icon;
    @BindView(R.id.message)
    TextView message;
    @BindView(R.id.hint)
    TextView hint;
    @BindView(R.id.button)
    Button button;

    /**
     * @param closeOnClick the button also closes the screen that shows this view
     */
    public static NoResultsFragment newInstance(String buttonText, String message, String hint, int icon, Intent buttonIntent,
                                                boolean showButton, boolean showIcon, boolean closeOnClick, int backgroundColor) {
        // The keys here must match the ones onCreateView reads.
        Bundle args = new Bundle();
        args.putString("button", buttonText);
        args.putString("message", message);
        args.putString("hint", hint);
        args.putInt("icon", icon);
        // A null intent is stored as null, which makes the button fall back to the settings
        // screen.
        args.putParcelable("intent", buttonIntent);
        args.putBoolean("show_button", showButton);
        args.putBoolean("show_icon", showIcon);
        args.putBoolean("close", closeOnClick);
        args.putInt("background", backgroundColor);
        NoResultsFragment fragment = new NoResultsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_results, container, false);
        ButterKnife.bind(this, view);
        Bundle args = requireArguments();
        // The background is a colour value, not a resource id.
        view.setBackgroundColor(args.getInt("background"));
        // The icon is a drawable resource id. It is set even when the icon is hidden.
        icon.setImageResource(args.getInt("icon"));
        icon.setVisibility(args.getBoolean("show_icon") ? View.VISIBLE : View.GONE);
        message.setText(args.getString("message"));
        hint.setText(args.getString("hint"));
        button.setText(args.getString("button"));
        button.setVisibility(args.getBoolean("show_button") ? View.VISIBLE : View.GONE);
        button.setOnClickListener(v -> {
            Intent intent = args.getParcelable("intent");
            // The fallback opens the app's details page in system settings, found through a
            // package URI built from this app's package name.
            startActivity(intent != null ? intent : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", requireContext().getPackageName(), null)));
            // The host activity finishes after starting the next screen, so the new screen takes
            // its place.
            if (args.getBoolean("close")) requireActivity().finish();
        });
        return view;
    }
}
