/*
 * Shows a dialog with a GIF's details. newInstance stores the GifInfo in the fragment's argument
 * Bundle, and onCreateView reads it back to fill four TextViews in R.layout.dialog_gif_info.
 * Because the value lives in the arguments rather than a field, it is still there when the system
 * recreates the fragment.
 */
package com.lordavia.gifemoji.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavia.gifemoji.R;
import com.lordavia.gifemoji.bean.GifInfo;

/**
 * Shows a GIF's path, duration, pixel size and file size.
 */
public class GifInfoDialogFragment extends DialogFragment {

    private static final String ARG_GIF_INFO = "gif_info";

    public static GifInfoDialogFragment newInstance(GifInfo gifInfo) {
        GifInfoDialogFragment fragment = new GifInfoDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_GIF_INFO, gifInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gif_info, container, false);
        // The fragment must be created through newInstance, because the argument is read here with
        // no null check. Pixel size shows as width x height, for example "320 x 240", and the file
        // size is formatted as a localized size string.
        GifInfo gifInfo = (GifInfo) getArguments().getSerializable(ARG_GIF_INFO);
        ((TextView) view.findViewById(R.id.tv_path)).setText(gifInfo.getPath());
        ((TextView) view.findViewById(R.id.tv_duration)).setText(gifInfo.getDuration() + " ms");
        ((TextView) view.findViewById(R.id.tv_size))
                .setText(gifInfo.getWidth() + " x " + gifInfo.getHeight());
        ((TextView) view.findViewById(R.id.tv_file_size))
                .setText(Formatter.formatFileSize(getContext(), gifInfo.getFileSize()));
        return view;
    }
}
