/*
 * Dialog that shows its content as a bottom sheet. Each setContentView variant wraps the given
 * layout or view in the design library's bottom-sheet container before passing it to the dialog. A
 * BottomSheetBehavior callback dismisses the dialog when the sheet is dragged to hidden. Taps
 * around the sheet cancel it when the theme allows closing on outside touch. The window is
 * stretched to full screen on create, and a zero theme resolves to the theme's bottom-sheet dialog
 * theme or to a light default.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AppCompatDialog;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.meltera.idpauthenticator_zt.R;

public class SheetDialog extends AppCompatDialog {  //have behavior = view go up from the bottom

    /**
     * The same callback is attached to each wrapped sheet; onSlide does nothing.
     */
    private BottomSheetBehavior.BottomSheetCallback behaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Hiding the sheet by a swipe calls dismiss rather than cancel, so a cancel listener
            // does not run on this path.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }
    };

    public SheetDialog(Context context, int theme) {
        // The theme has to be known before super runs, which is why it is resolved by a static
        // helper inside the call.
        super(context, resolveTheme(context, theme));
        // We hide the title bar for any style configuration.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(wrapInBottomSheet(layoutResId, null, null));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen window lets the container and its outside-touch area cover the whole
        // screen around the sheet.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(wrapInBottomSheet(0, view, null));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(wrapInBottomSheet(0, view, params));
    }


    /**
     * Callers pass either a layout id or a view; the id is inflated into the sheet only when view
     * is null.
     */
    private View wrapInBottomSheet(int layoutResId, View view, ViewGroup.LayoutParams params) {
        final FrameLayout container =
                (FrameLayout) View.inflate(getContext(), R.layout.design_bottom_sheet_dialog, null);
        if (layoutResId != 0 && view == null) {
            view = getLayoutInflater().inflate(layoutResId, container, false);
        }
        FrameLayout bottomSheet = (FrameLayout) container.findViewById(R.id.design_bottom_sheet);
        // Each call to setContentView builds a fresh container, so the callback is registered on
        // that new sheet.
        BottomSheetBehavior.from(bottomSheet).setBottomSheetCallback(behaviorCallback);
        if (params == null) {
            bottomSheet.addView(view);
        } else {
            bottomSheet.addView(view, params);
        }
        // We treat the CoordinatorLayout as outside the dialog though it is technically inside
        if (shouldCancelOnTouchOutside()) {
            // The touch_outside view covers the area around the sheet. cancel runs only while the
            // dialog is showing, and it also triggers any cancel listener.
            container.findViewById(R.id.touch_outside).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isShowing()) {
                        cancel();
                    }
                }
            });
        }
        return container;
    }

    /**
     * Reads windowCloseOnTouchOutside from the dialog's theme and returns false when the attribute
     * cannot be resolved. Before Honeycomb the attribute is not read, and outside taps always
     * cancel.
     */
    private boolean shouldCancelOnTouchOutside() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            TypedValue value = new TypedValue();
            if (getContext().getTheme()
                    .resolveAttribute(android.R.attr.windowCloseOnTouchOutside, value, true)) {
                return value.data != 0;
            }
            return false;
        }
        return true;
    }

    /**
     * With theme 0, an app theme that defines bottomSheetDialogTheme yields that style's id. Any
     * nonzero theme is returned unchanged.
     */
    private static int resolveTheme(Context context, int theme) {
        if (theme == 0) {
            // If the provided theme is 0, then retrieve the dialogTheme from our theme
            TypedValue outValue = new TypedValue();
            if (context.getTheme().resolveAttribute(R.attr.bottomSheetDialogTheme, outValue, true)) {
                theme = outValue.resourceId;
            } else {
                // bottomSheetDialogTheme is not provided; we default to our light theme
                theme = R.style.Theme_Design_Light_BottomSheetDialog;
            }
        }
        return theme;
    }

}
