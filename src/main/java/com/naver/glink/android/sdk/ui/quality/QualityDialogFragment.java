/*
 * Bottom-sheet dialog where the user picks a height and a resolution value from two radio groups,
 * then reports the pair to a listener as a QualityOption. Callers create it with newInstance and
 * set the listener before showing it. The listener lives only in a field, so a recreated dialog
 * closes itself. The window is made untitled, fullscreen and transparent in onCreateDialog, then
 * placed at the bottom at full width in onStart. The upload button checks for write-storage
 * permission first, and only when it is granted is the listener told.
 */
package com.naver.glink.android.sdk.ui.quality;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.bishopsoft.Presto.SDK.Presto;
import com.naver.glink.android.sdk.ui.write.PermissionHelper;

public class QualityDialogFragment extends DialogFragment {
    /**
     * Not saved in the instance state, which is why onViewStateRestored dismisses a restored copy.
     */
    private OnQualitySelectedListener listener;

    public interface OnQualitySelectedListener {
        void onQualitySelected(QualityOption qualityOption);
    }

    public static QualityDialogFragment newInstance() {
        // The arguments bundle is empty; the dialog carries no settings, only the listener.
        Bundle args = new Bundle();
        QualityDialogFragment fragment = new QualityDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(OnQualitySelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // No title, hardware accelerated, fullscreen, transparent background
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Presto.getNS("802D8646481C98A75C41DC6E7EC3D5C8"), container, false);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A restored dialog has lost its listener, so close it
        if (savedInstanceState != null && this.listener == null) {
            dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // A full-width bottom sheet. The window exists only by onStart, so this cannot move to
        // onCreateDialog.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(layoutParams);
        getDialog().getWindow().setWindowAnimations(Presto.getNS("260E0F0D558B1189BD302113CDE51C03"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View uploadButton = view.findViewById(Presto.getNS("262D114B47CE29A954605960301B07A3"));
        View closeButton = view.findViewById(Presto.getNS("D605DFE426BC5D551E975F99E8F44008"));
        final RadioGroup resolutionGroup = (RadioGroup) view.findViewById(Presto.getNS("610AA3EE954C428B321D0CB193A76E2C"));
        final RadioGroup heightGroup = (RadioGroup) view.findViewById(Presto.getNS("A3F91C9A07B9853AB0D42D88F3AE5E06"));
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission, the dialog requests it with code 8090 and closes without
                // calling the listener, so no choice is reported on this tap.
                if (!PermissionHelper.hasPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                    PermissionHelper.requestPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE", getString(Presto.getNS("C865A6C1C8B61C9B9AF18F362FF251F2")), 8090);
                    dismiss();
                    return;
                }
                // With no listener set, the tap only closes the dialog.
                if (listener != null) {
                    QualityOption qualityOption = new QualityOption(getHeightFromGroup(heightGroup), getResolutionFromGroup(resolutionGroup));
                    listener.onQualitySelected(qualityOption);
                }
                dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The three known button ids map to 360, 480 and 720. Any other id, including -1 when nothing
     * is checked, keeps 2200000.
     */
    private int getHeightFromGroup(RadioGroup heightGroup) {
        int checkedId = heightGroup.getCheckedRadioButtonId();
        int height = 2200000;
        if (checkedId == Presto.getNS("B12E1F755BB9659E6382CB51C7DFDCBE")) {
            height = 360;
        } else if (checkedId == Presto.getNS("2DDFF060DBAB5852BDDD36F9F1B3A5F8")) {
            height = 480;
        } else if (checkedId == Presto.getNS("136415439790AB5731093667B04F74F0")) {
            height = 720;
        }
        return height;
    }

    /**
     * The first id gives 900000 and the last gives 4000000. The id tested with != keeps 2200000,
     * as does any other id or no checked button.
     */
    private int getResolutionFromGroup(RadioGroup resolutionGroup) {
        int checkedId = resolutionGroup.getCheckedRadioButtonId();
        int resolution = 2200000;
        if (checkedId == Presto.getNS("8BA5944E2CD431899068C63C1C439915")) {
            resolution = 900000;
        } else if (checkedId != Presto.getNS("2D27B8A3F1C345AB5165F34A8FCBC54B")
                && checkedId == Presto.getNS("4D16E889AD2EF564A0D65186C65A9CF1")) {
            resolution = 4000000;
        }
        return resolution;
    }
}
