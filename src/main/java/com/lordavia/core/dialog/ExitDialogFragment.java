/*
 * Bottom-anchored exit dialog that either offers to rate the app or confirms leaving it, with an
 * optional native ad. The factory methods put the ad unit id, and the ad name only when it is
 * non-empty, into the arguments. onViewCreated reads them back, wires the two buttons by
 * RateHelper.isRateAvailable and, in the exit-confirm case, loads a native ad into the ad
 * container. onStart stretches the window across the bottom, and onDestroy releases any ad created
 * in onViewCreated.
 */
package com.lordavia.core.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.adapter.NativeAdView;
import com.lordavia.core.R;
import com.lordavia.core.market.MarketHelper;
import com.lordavia.core.rate.RateHelper;

/**
 * A fancy bottom fixed action sheet dialog fragment.
 */
public class ExitDialogFragment extends DialogFragment {

	public static DialogFragment newInstance(String adUnitId) {
		// A null ad name leaves the key out of the arguments, so onViewCreated picks the name from
		// the channel.
		return newInstanceWithAdName(adUnitId, null);
	}

	public static DialogFragment newInstanceWithAdName(String adUnitId, String adName) {
		DialogFragment fragment = new ExitDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("adUnitId", adUnitId);
		// Empty names are not stored; getString then returns null and the fallback in
		// onViewCreated applies.
		if (!TextUtils.isEmpty(adName))
			bundle.putString("adName", adName);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getTheme() {
		return R.style.ActionSheetDialogStyle;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// A window feature has to be requested before content is set on the window, so this runs
		// in onCreateDialog; the null check covers a dialog that has no window.
		if (dialog.getWindow() != null)
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_bottom_exit, container, false);
	}

	@Override
	public void onDestroy() {
		// adAdapter stays null when onViewCreated returned before creating it or the creation call
		// threw.
		if (adAdapter != null)
			adAdapter.release();
		super.onDestroy();
	}

	private NativeAdView adAdapter;

	@SuppressWarnings("deprecation")
	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();

		if (dialog != null) {
			Window window = dialog.getWindow();

			if (window != null) {
				window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				// Full width with WRAP_CONTENT height makes the sheet span the screen and only as
				// tall as its layout.
				window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			}
		}
	}

	protected ViewGroup adContainer;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		setStyle(STYLE_NO_FRAME, R.style.ActionSheetDialogStyle);
		Button btnSure = view.findViewById(R.id.btn_sure);
		Button btnCancel = view.findViewById(R.id.btn_cancel);
		adContainer = view.findViewById(R.id.ad_container);
		// When isRateAvailable is true, sure rates the app and cancel dismisses and finishes the
		// activity. The early return means no native ad is loaded.
		if (RateHelper.isRateAvailable(getActivity())) {
			btnSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RateHelper.rateApp(getActivity());
					ExitDialogFragment.this.dismiss();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ExitDialogFragment.this.dismiss();
					getActivity().finish();
				}
			});
			return;
		} else {
			// The buttons are relabelled: sure now finishes the activity, cancel only dismisses,
			// and the rate prompt area is hidden.
			btnSure.setText(R.string.sure_exit_app);
			btnCancel.setText(android.R.string.cancel);
			btnSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ExitDialogFragment.this.dismiss();
					getActivity().finish();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ExitDialogFragment.this.dismiss();
				}
			});
			View layout = view.findViewById(R.id.rate_prompt_layout);
			layout.setVisibility(View.GONE);
		}

		// An empty ad unit id leaves the container without an ad.
		String adUnitId = getArguments().getString("adUnitId");
		if (TextUtils.isEmpty(adUnitId))
			return;
		String adName = getArguments().getString("adName");
		// Without a stored name, AdManager's default source is used unless one of the MarketHelper
		// checks matches; they are tried in order and the first match sets a fixed name.
		if (TextUtils.isEmpty(adName)) {
			adName = AdManager.getInstance().getDefaultSource();
			MarketHelper helper = MarketHelper.getInstance();
			if (helper.isFacebook())
				adName = "facebook";
			else if (helper.isXiaomi())
				adName = "xiaomi";
			else if (helper.isTencentChannel())
				adName = "qq";
		}
		// Any exception while creating or attaching the ad is printed and ignored, so the dialog
		// still works without an ad.
		try {
			adAdapter = AdManager.getInstance().createNativeAdForView(adName, getActivity(), adUnitId);
			adAdapter.setPlacement("exit_menu");
			adAdapter.attachTo(adContainer);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
